/*
 * Lists a chat group's members sorted by display name, with unresolved members last, and supports
 * keyword search and jumps by letter. initData loads member ids from the member database and fills
 * each item from the user cache through setUserItem. Ids missing from the cache become temp items
 * and are collected in mTempList, which callers read through getTempList and resolve later with
 * refreshList, refreshItem or updateItem, each of which re-sorts. search builds a filtered list
 * and a case-insensitive pattern that getItem, getItemCount and the row holder all read;
 * clearSearch returns to the full list. Tapping a row opens a screen for that member.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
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
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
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

public class ChatRecordMemberAdapter extends RecyclerView.Adapter<ChatRecordMemberAdapter.ChatRecordMemberViewHolder> {

    private Context mContext;
    private String mGroupId;
    /**
     * Ids of members whose user was not in the cache at the last attempt.
     */
    private List<Integer> mTempList;
    private List<MemberItem> mDataList, mSearchList;

    private String mKeyword;
    private Pattern mPattern;
    private int mLightColor;

    public ChatRecordMemberAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
        mSearchList = new ArrayList<>();
        mTempList = new ArrayList<>();

        mLightColor = CompatUtils.getColor(context, R.color.colorLightText);
    }

    /**
     * Sorts only when there are members. Temp items hold only their uid, so their name, avatar and
     * letter stay unset until a later refresh resolves them.
     */
    public void initData(String groupId) {
        mGroupId = groupId;
        mDataList.clear();
        List<ChatMember> members = IMMemberDBManager.getInstance().getList(AppData.getUid(), groupId);
        if (!members.isEmpty()) {
            for (ChatMember item : members) {
                MemberItem member = new MemberItem();
                member.setUid(item.getMid());
                if (!setUserItem(member, groupId)) {
                    member.setTemp(true);
                    mTempList.add(item.getMid());
                }
                mDataList.add(member);
            }
            sortList();
        }
    }

    /**
     * Returns whether anything matched. An empty keyword still counts as a search, because getItem
     * and getItemCount test mKeyword for null, not for empty.
     */
    public boolean search(String keyword) {
        mSearchList.clear();
        mKeyword = keyword;
        mPattern = Pattern.compile("(" + Pattern.quote(mKeyword) + ")", Pattern.CASE_INSENSITIVE);
        for (MemberItem member : mDataList) {
            if (StringUtils.matcher(mPattern, member.getName())) {
                mSearchList.add(member);
            }
        }
        return mSearchList.size() > 0;
    }

    public void clearSearch() {
        mSearchList.clear();
        mKeyword = null;
        mPattern = null;
    }

    private String getAlias(UserObject user, String groupId) {
        // 先判断有无备注名
        String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), user.getUid());
        if (!StringUtils.isEmpty(remark)) {
            return remark;
        }
        // 再判断有无群昵称
        String alias = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), groupId, user.getUid());
        if (!StringUtils.isEmpty(alias)) {
            return alias;
        }
        // 最后使用用户昵称
        return user.getNickName();
    }

    private void sortList() {
        // Resolved members sort before temp ones; within each group StringUtils.compare orders
        // them by name.
        Collections.sort(mDataList, (o1, o2) -> {
            if (o1.isTemp() != o2.isTemp()) {
                return o1.isTemp() ? 1 : -1;
            }
            return StringUtils.compare(o1.getName(), o2.getName());
        });
    }

    public List<Integer> getTempList() {
        return mTempList;
    }

    /**
     * Retries only the temp items, and rebuilds mTempList to hold those still missing from the
     * cache.
     */
    public void refreshList(String groupId) {
        mTempList.clear();
        for (MemberItem item : mDataList) {
            if (item.isTemp()) {
                if (!setUserItem(item, groupId)) {
                    mTempList.add(item.getUid());
                }
            }
        }
        sortList();
    }

    /**
     * Fills only the first temp item with this uid. The uid is removed from mTempList even if the
     * cache still lacks the user, and because uid is an Integer, remove takes it as an element,
     * not as an index.
     */
    public void refreshItem(String groupId, Integer uid) {
        for (MemberItem item : mDataList) {
            if (item.isTemp() && uid == item.getUid()) {
                setUserItem(item, groupId);
                mTempList.remove(uid);
                break;
            }
        }
        sortList();
    }

    /**
     * Refreshes the first item with this uid, temp or not; a cache miss leaves that item as it
     * was.
     */
    public void updateItem(String groupId, int uid) {
        for (MemberItem item : mDataList) {
            if (uid == item.getUid()) {
                setUserItem(item, groupId);
                break;
            }
        }
        sortList();
    }

    private boolean setUserItem(MemberItem member, String groupId) {
        UserObject user = Cache.getUserRepository().get(member.getUid());
        if (user != null) {
            member.setName(getAlias(user, groupId));
            member.setAvatar(user.getAvatarUrl());
            String letter = PinyinUtils.getFirstLetter(member.getName());
            // Members whose name yields no first letter are grouped under #.
            member.setLetter(StringUtils.isEmpty(letter) ? "#" : letter);
            member.setTemp(false);
            return true;
        }
        return false;
    }

    /**
     * Returns the index of the first resolved member under the letter, or -1. The index is in the
     * full list, not in the search results.
     */
    public int getPosition(String letter) {
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            MemberItem member = mDataList.get(i);
            if (!member.isTemp() && member.getLetter() != null && member.getLetter().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null keyword, not an empty one, picks the full list; getItemCount uses the same test.
     */
    private MemberItem getItem(int position) {
        return mKeyword == null ? mDataList.get(position) : mSearchList.get(position);
    }

    @Override
    public ChatRecordMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_record_member_layout, parent, false);
        return new ChatRecordMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatRecordMemberViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mKeyword == null ? mDataList.size() : mSearchList.size();
    }

    public class ChatRecordMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView member_icon_iv;
        private TextView member_name_tv;
        private MemberItem mItem;

        ChatRecordMemberViewHolder(View itemView) {
            super(itemView);
            member_icon_iv = (ImageView) itemView.findViewById(R.id.chat_record_member_icon_iv);
            member_name_tv = (TextView) itemView.findViewById(R.id.chat_record_member_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(MemberItem member) {
            mItem = member;
            ImageLoader.loadNormal(mContext, member.getAvatar(), member_icon_iv);
            member_name_tv.setText(getLightText(member.getName()));
        }

        /**
         * Case-insensitive, so keyword ab colours AB in xABy over characters 1 to 3; only the
         * first match is coloured.
         */
        private CharSequence getLightText(String content) {
            if(mKeyword != null && mPattern != null && content != null) {
                Matcher matcher = mPattern.matcher(content);
                if (matcher.find()) {
                    SpannableString spanText = new SpannableString(content);
                    spanText.setSpan(
                            new ForegroundColorSpan(mLightColor),
                            matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return spanText;
                }
            }
            return content;
        }

        @Override
        public void onClick(View view) {
            // Casts the adapter's context, so that context must be a BaseActivity; request code
            // 109, the group id and the tapped member's uid are passed on.
            Navigation.startChatRecordMemberRecordActivity((BaseActivity)mContext, 109, mGroupId, mItem.getUid());
        }
    }
}
