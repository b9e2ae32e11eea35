/*
 * Lists the members of a group, other than the viewer, for choosing one to hand the group over to.
 * A case-insensitive name filter highlights the matched text, and taps are reported by position to
 * a listener. initData builds MemberItem rows from the member database and resolves names and
 * avatars through the user cache. Uncached members are marked temp, sorted last and their uids
 * kept in mTempList for the caller; refreshList, refreshItem and updateItem later fill them in.
 * getPosition maps an index letter to a row. No method here notifies the view.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群转移给适配器
 */
public class ChatGroupTransferAdapter extends RecyclerView.Adapter<ChatGroupTransferAdapter.ChatGroupTransferViewHolder> {

    private Context mContext;
    private List<MemberItem> mDataList;
    private List<MemberItem> mSearchList;
    /**
     * Uids not yet in the user cache; the caller reads them through getTempList.
     */
    private List<Integer> mTempList;
    private SimpleOnItemClickListener mListener;
    private String mKeyword;
    /**
     * Kept from the last search so bind can highlight the same match; null when no search is
     * active.
     */
    private Pattern mPattern;
    /**
     * Highlight color, resolved once in the constructor.
     */
    private int mLightColor;

    public ChatGroupTransferAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mSearchList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mTempList = new ArrayList<>();
        mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
    }

    public void initData(String gid) {
        mDataList.clear();
        List<ChatMember> list = IMMemberDBManager.getInstance().getMemberList(AppData.getUid(), gid);
        if (!list.isEmpty()) {
            for (ChatMember member : list) {
                // The viewer is skipped, so they never appear as a transfer target.
                if (member.getMid() != AppData.getUid()) {
                    MemberItem item = new MemberItem();
                    item.setUid(member.getMid());
                    if (!setUserItem(item, gid)) {
                        item.setTemp(true);
                        mTempList.add(member.getMid());
                    }
                    mDataList.add(item);
                }
            }
            sortList();
        }
    }

    public boolean search(String keyword) {
        mSearchList.clear();
        mKeyword = keyword;
        // The quoted keyword matches literally and case-insensitively, and the compiled pattern is
        // stored for highlighting.
        mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")", Pattern.CASE_INSENSITIVE);
        for (MemberItem item : mDataList) {
            if (StringUtils.matcher(mPattern, item.getName())) {
                mSearchList.add(item);
            }
        }
        return mSearchList.size() > 0;
    }

    public void clearSearch() {
        mSearchList.clear();
        mKeyword = null;
        mPattern = null;
    }

    /**
     * Tries the friend remark first, then the group alias from the member database, then the
     * profile nickname.
     */
    private String getAlias(UserObject object, String gid) {
        String alias = FriendDBManager.getInstance().getRemark(AppData.getUid(), object.getUid());
        if (!StringUtils.isEmpty(alias)) {
            return alias;
        }
        alias = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), gid, object.getUid());
        if (!StringUtils.isEmpty(alias)) {
            return alias;
        }
        return object.getNickName();
    }

    private void sortList() {
        Collections.sort(mDataList, (item1, item2) -> {
            // Cached members sort before temp ones, then by name.
            if (item1.isTemp() != item2.isTemp()) {
                return item1.isTemp() ? 1 : -1;
            }
            return StringUtils.compare(item1.getName(), item2.getName());
        });
    }

    public List<Integer> getTempList() {
        return mTempList;
    }

    public void refreshList(String gid) {
        mTempList.clear();
        for (MemberItem item : mDataList) {
            if (item.isTemp() && !setUserItem(item, gid)) {
                mTempList.add(item.getUid());
            }
        }
        sortList();
    }

    public void refreshItem(String gid, Integer id) {
        for (MemberItem item : mDataList) {
            if (item.isTemp() && id == item.getUid()) {
                setUserItem(item, gid);
                // id is an Integer, so this is List.remove(Object), which removes the uid value
                // rather than the element at that index.
                mTempList.remove(id);
                break;
            }
        }
        sortList();
    }

    /**
     * Refreshes a member whether or not it is temp, for example after a remark change, then
     * re-sorts.
     */
    public void updateItem(String gid, int id) {
        for (MemberItem item : mDataList) {
            if (id == item.getUid()) {
                setUserItem(item, gid);
                break;
            }
        }
        sortList();
    }

    /**
     * On a cache miss it returns false and leaves the item as it was. Otherwise it sets the name,
     * the avatar and the pinyin first letter (or "#"), and clears the temp flag.
     */
    private boolean setUserItem(MemberItem item, String gid) {
        UserObject object = Cache.getUserRepository().get(item.getUid());
        if (object != null) {
            item.setName(getAlias(object, gid));
            item.setAvatar(object.getAvatarUrl());
            String letter = PinyinUtils.getFirstLetter(item.getName());
            item.setLetter(StringUtils.isEmpty(letter) ? "#" : letter);
            item.setTemp(false);
            return true;
        }
        return false;
    }

    /**
     * Returns the first non-temp row whose letter equals the given one, or -1 if there is none.
     * The index is into mDataList even while a search is active.
     */
    public int getPosition(String letter) {
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            MemberItem item = mDataList.get(i);
            if (!item.isTemp() && item.getLetter() != null && item.getLetter().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads from the search list while a keyword is set, so positions match what is shown.
     */
    public MemberItem getItem(int position) {
        if (mKeyword == null) {
            return mDataList.get(position);
        }
        return mSearchList.get(position);
    }

    @NonNull
    @Override
    public ChatGroupTransferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_transfer_member_layout, parent, false);
        return new ChatGroupTransferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatGroupTransferViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mKeyword == null) {
            return mDataList.size();
        }
        return mSearchList.size();
    }

    public class ChatGroupTransferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv;

        ChatGroupTransferViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon_iv = itemView.findViewById(R.id.chat_group_transfer_member_icon_iv);
            name_tv = itemView.findViewById(R.id.chat_group_transfer_member_name_tv);
        }

        public void bind(MemberItem item) {
            ImageLoader.loadNormal(mContext, item.getAvatar(), icon_iv);
            name_tv.setText(getLightText(item.getName()));
        }

        private CharSequence getLightText(String text) {
            // Highlights only the first match. With keyword "an" and name "Ann", find() matches
            // offsets 0 to 2 and colors "An"; text without a match is returned plain.
            if (mKeyword != null && mPattern != null && text != null) {
                Matcher matcher = mPattern.matcher(text);
                if (matcher.find()) {
                    SpannableString spanString = new SpannableString(text);
                    ForegroundColorSpan span = new ForegroundColorSpan(mLightColor);
                    spanString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return spanString;
                }
            }
            return text;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // Passes the raw adapter position; while searching, getItem resolves it against
                // the search list.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
