package com.zennono.hula.smilies.factory;

import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Default emoji, written into text as "[name]" tokens and drawn from drawables. Pages are type 1,
 * 13 emoji and the delete key in 7 columns.
 */
class EmojiSmilies implements Smilies {

    private static final int PAGE_SIZE = 13;
    private static final int PAGE_COLUMNS = 7;

    private static final Pattern PATTERN = Pattern.compile("\\[[a-z]+\\]");

    private final Map<String, Integer> mMap = new LinkedHashMap<>();

    EmojiSmilies() {
        initData();
    }

    @Override
    public void initData() {
        mMap.put("[smile]", R.drawable.s_smile);
        mMap.put("[laugh]", R.drawable.s_laugh);
        mMap.put("[wink]", R.drawable.s_wink);
        mMap.put("[love]", R.drawable.s_love);
        mMap.put("[cool]", R.drawable.s_cool);
        mMap.put("[shy]", R.drawable.s_shy);
        mMap.put("[cry]", R.drawable.s_cry);
        mMap.put("[angry]", R.drawable.s_angry);
        mMap.put("[surprise]", R.drawable.s_surprise);
        mMap.put("[sleep]", R.drawable.s_sleep);
        mMap.put("[like]", R.drawable.s_like);
        mMap.put("[heart]", R.drawable.s_heart);
        mMap.put("[gift]", R.drawable.s_gift);
    }

    @Override
    public void getPageList(List<SmiliesPage> list) {
        for (int index = 0; index < getPages(); index++) {
            SmiliesPage page = new SmiliesPage();
            page.setPageColumns(PAGE_COLUMNS);
            page.setPageIndex(index);
            page.setPageType(1);
            list.add(page);
        }
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public int getPages() {
        return (mMap.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public Pattern getPattern() {
        return PATTERN;
    }

    @Override
    public boolean contains(String input) {
        return mMap.containsKey(input);
    }

    @Override
    public String getSmilie(String id) {
        Integer res = mMap.get(id);
        return res == null ? null : String.valueOf(res);
    }

    @Override
    public List<SmiliesItem> getItemList(int page) {
        List<SmiliesItem> list = new ArrayList<>();
        List<String> keys = new ArrayList<>(mMap.keySet());
        int end = Math.min(keys.size(), (page + 1) * PAGE_SIZE);
        for (int i = page * PAGE_SIZE; i < end; i++) {
            SmiliesItem item = new SmiliesItem();
            item.setId(keys.get(i));
            item.setIcon(getSmilie(keys.get(i)));
            list.add(item);
        }
        // the last cell of every page deletes
        SmiliesItem delete = new SmiliesItem();
        delete.setId("s_btn_delete");
        delete.setIcon(String.valueOf(R.drawable.s_btn_delete));
        list.add(delete);
        return list;
    }
}
