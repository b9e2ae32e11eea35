package com.zennono.hula.search.target;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.search.result.SearchGameResult;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.result.SearchUserResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Local search over friends, group chats, text messages and games. Friends and groups are kept in
 * memory (init*List), messages and games are read from the database on each search.
 * Rows are ViewData of the view types below (see SearchListAdapter).
 */
public class Searcher {

    public static final int TYPE_USER = 2;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_RECORD = 4;
    public static final int TYPE_GAME = 5;
    /** one message of a chat (searchChatRecord) */
    public static final int TYPE_CHAT_RECORD = 14;

    private final List<SearchUserTarget> mUserList = new ArrayList<>();
    private final List<SearchGroupTarget> mGroupList = new ArrayList<>();
    /** friends not cached yet */
    private final List<Integer> mTempList = new ArrayList<>();
    private int mLightColor = Color.RED;

    public void setLightColor(int color) {
        mLightColor = color;
    }

    public void initContactList() {
        mUserList.clear();
        mTempList.clear();
        for (int uid : FriendDBManager.getInstance().getFriendList(AppData.getUid())) {
            if (uid > 0 && uid != AppData.getUid()) {
                addUserItem(uid);
            }
        }
        checkUserList();
    }

    public void initGroupList() {
        mGroupList.clear();
        for (String gid : IMChatDBManager.getInstance().getGroupList(AppData.getUid())) {
            updateOrAddGroupItem(gid);
        }
    }

    /**
     * Adds the friend from the user cache, or keeps it for checkUserList when not cached.
     */
    public void addUserItem(int uid) {
        UserObject user = Cache.getUserRepository().get(uid);
        if (user == null) {
            if (!mTempList.contains(uid)) {
                mTempList.add(uid);
            }
            return;
        }
        SearchUserTarget target = new SearchUserTarget();
        target.setUid(uid);
        target.setAvatar(user.getAvatarUrl());
        target.setTitle(Users.getName(user));
        target.setTitleX(PinyinUtils.getPinYin(target.getTitle()));
        target.setContent(user.getNickName());
        target.setContentX(PinyinUtils.getPinYin(target.getContent()));
        mUserList.add(target);
    }

    public void removeUserItem(int uid) {
        mTempList.remove(Integer.valueOf(uid));
        for (Iterator<SearchUserTarget> it = mUserList.iterator(); it.hasNext(); ) {
            if (it.next().getUid() == uid) {
                it.remove();
            }
        }
    }

    /**
     * A friend's profile changed or arrived in the cache: its target is built again.
     */
    public void updateUserItem(int uid) {
        boolean known = mTempList.contains(uid);
        for (SearchUserTarget target : mUserList) {
            known |= target.getUid() == uid;
        }
        if (known) {
            removeUserItem(uid);
            addUserItem(uid);
        }
    }

    public void updateOrAddGroupItem(String gid) {
        ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), gid);
        if (group == null) {
            return;
        }
        for (Iterator<SearchGroupTarget> it = mGroupList.iterator(); it.hasNext(); ) {
            if (StringUtils.equals(it.next().getGid(), gid)) {
                it.remove();
            }
        }
        SearchGroupTarget target = new SearchGroupTarget();
        target.setGid(gid);
        target.setAvatar(group.getGroupIcon());
        target.setTitle(group.getGroupName());
        target.setPinyin(PinyinUtils.getPinYin(target.getTitle()));
        mGroupList.add(target);
    }

    /**
     * Asks the cache for the friends not cached yet; they are added when they arrive.
     */
    public void checkUserList() {
        final List<Integer> temp = new ArrayList<>(mTempList);
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                for (int uid : temp) {
                    updateUserItem(uid);
                }
            }
        }, temp);
    }

    /**
     * Name first, then nick; a substring match highlights the keyword, a pinyin prefix match
     * (letters only) highlights the one character it starts at. One row per friend.
     */
    public List<ViewData> searchUser(String keyword, boolean isLetter) {
        List<ViewData> list = new ArrayList<>();
        Pattern pattern = pattern(keyword);
        for (SearchUserTarget target : mUserList) {
            SearchUserResult result = new SearchUserResult();
            result.setUid(target.getUid());
            result.setAvatar(target.getAvatar());
            CharSequence title = light(target.getTitle(), target.getTitleX(), pattern, keyword, isLetter);
            if (title != null) {
                result.setTitle(title);
            } else {
                CharSequence content = light(target.getContent(), target.getContentX(), pattern, keyword, isLetter);
                if (content == null) {
                    continue;
                }
                result.setTitle(target.getTitle());
                result.setContent(content);
            }
            list.add(new ViewData(result, TYPE_USER, ""));
        }
        return list;
    }

    public List<ViewData> searchGroup(String keyword, boolean isLetter) {
        List<ViewData> list = new ArrayList<>();
        Pattern pattern = pattern(keyword);
        for (SearchGroupTarget target : mGroupList) {
            CharSequence title = light(target.getTitle(), target.getPinyin(), pattern, keyword, isLetter);
            if (title != null) {
                SearchGroupResult result = new SearchGroupResult();
                result.setGid(target.getGid());
                result.setAvatar(target.getAvatar());
                result.setTitle(title);
                list.add(new ViewData(result, TYPE_GROUP, ""));
            }
        }
        return list;
    }

    /**
     * One row per chat with matching text messages, holding the newest match and their count.
     */
    public List<ViewData> searchRecord(String keyword) {
        int uid = AppData.getUid();
        Pattern pattern = pattern(keyword);
        Map<String, SearchRecordResult> chats = new LinkedHashMap<>();
        for (IMMessage message : IMMessageDBManager.getInstance().searchText(uid, keyword)) {
            SearchRecordResult result = chats.get(message.getChatId());
            if (result == null) {
                result = record(message, pattern, keyword);
                result.setChatType(IMChatDBManager.getInstance().getChatType(uid, message.getChatId()));
                chats.put(message.getChatId(), result);
            }
            result.setCount(result.getCount() + 1);
        }
        List<ViewData> list = new ArrayList<>();
        for (SearchRecordResult result : chats.values()) {
            list.add(new ViewData(result, TYPE_RECORD, ""));
        }
        return list;
    }

    public List<ViewData> searchChatRecord(String chatId, String keyword) {
        int uid = AppData.getUid();
        int chatType = IMChatDBManager.getInstance().getChatType(uid, chatId);
        Pattern pattern = pattern(keyword);
        List<ViewData> list = new ArrayList<>();
        for (IMMessage message : IMMessageDBManager.getInstance().searchText(uid, chatId, keyword)) {
            SearchRecordResult result = record(message, pattern, keyword);
            result.setChatType(chatType);
            result.setCount(1);
            list.add(new ViewData(result, TYPE_CHAT_RECORD, ""));
        }
        return list;
    }

    /**
     * Games match on their shown (translated) name.
     */
    public List<ViewData> searchGame(String keyword) {
        List<ViewData> list = new ArrayList<>();
        Pattern pattern = pattern(keyword);
        for (Game game : GameDBManager.getInstance().getList()) {
            String name = LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName());
            CharSequence title = light(name, null, pattern, keyword, false);
            if (title != null) {
                SearchGameResult result = new SearchGameResult();
                result.setGameId(game.getGameId());
                result.setIcon(game.getIcon() == null ? null : game.getIcon().getIcon());
                result.setTitle(title);
                list.add(new ViewData(result, TYPE_GAME, ""));
            }
        }
        return list;
    }

    private SearchRecordResult record(IMMessage message, Pattern pattern, String keyword) {
        SearchRecordResult result = new SearchRecordResult();
        result.setChatId(message.getChatId());
        result.setMoId(message.getMoid());
        result.setFrom(message.getFrom());
        CharSequence content = light(message.getContent(), null, pattern, keyword, false);
        result.setContent(content == null ? message.getContent() : content);
        return result;
    }

    private static Pattern pattern(String keyword) {
        return Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
    }

    /**
     * text with the match highlighted, or null when it doesn't match.
     */
    private CharSequence light(String text, String[] pinyin, Pattern pattern, String keyword, boolean isLetter) {
        if (text == null) {
            return null;
        }
        int index = StringUtils.indexOf(pattern, text);
        int length = keyword.length();
        if (index < 0 && isLetter && pinyin != null) {
            index = StringUtils.startsWith(pinyin, keyword.toUpperCase());
            length = 1;
        }
        if (index < 0) {
            return null;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(mLightColor), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
