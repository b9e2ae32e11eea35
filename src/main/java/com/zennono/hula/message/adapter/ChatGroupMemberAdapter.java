/*
 * Lists a group's members as avatar-and-name cells, followed by an add cell and, when verify is
 * set, a remove cell, and opens the matching screen on tap. initData loads members from the member
 * database and resolves each one through the user cache. Members missing from the cache are marked
 * temp, and their uids are collected for the caller. refreshList, refreshItem and updateItem later
 * fill those members in and re-sort. search switches the adapter to a filtered list until
 * clearSearch is called. None of these methods notify the view, so callers must do it.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 群成员相关适配器
 */
public class ChatGroupMemberAdapter extends RecyclerView.Adapter<ChatGroupMemberAdapter.GroupMemberViewHolder> {

    /**
     * Sentinel uids for the add and remove cells. bind and onClick switch on the uid to tell them
     * apart from real members, so a real member id equal to either value would be drawn as that
     * cell.
     */
    private static final int ADDITION = -1;
    private static final int SUBTRACTION = -2;

    private List<MemberItem> mDataList;
    private List<MemberItem> mSearchList;
    /**
     * Non-null while a search is active; getItem and getItemCount then read mSearchList instead of
     * mDataList.
     */
    private String mKeyword;
    /**
     * Uids whose profiles were not in the user cache at the last load or refresh.
     */
    private List<Integer> mUserList;
    private String mGroupId;
    private Context mContext;

    public ChatGroupMemberAdapter(Context context) {
        mContext = context;
        mSearchList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mUserList = new ArrayList<>();
    }

    public void initData(String gid, boolean verify) {
        mGroupId = gid;
        mUserList.clear();
        mDataList.clear();
        List<ChatMember> list = IMMemberDBManager.getInstance().getList(AppData.getUid(), gid);
        // With no members, no add or remove cell is added either, so the list stays empty.
        if (!list.isEmpty()) {
            for (ChatMember member : list) {
                MemberItem item = new MemberItem();
                item.setUid(member.getMid());
                // A member missing from the cache keeps only its uid and is sorted to the end.
                if (!setUserItem(item, gid)) {
                    item.setTemp(true);
                    mUserList.add(member.getMid());
                }
                mDataList.add(item);
            }
            //添加指示
            mDataList.add(new MemberItem(ADDITION));
            if (verify) {
                //移除指示
                mDataList.add(new MemberItem(SUBTRACTION));
            }
            // The add and remove cells are sorted along with the members, so the comparator
            // decides where they end up.
            sortList();
        }
    }

    public boolean search(String keyword) {
        mSearchList.clear();
        this.mKeyword = keyword;
        //匹配类型为 大小写不敏感
        Pattern pattern = Pattern.compile("(" + Pattern.quote(keyword) + ")", Pattern.CASE_INSENSITIVE);
        for (MemberItem item : mDataList) {
            if (StringUtils.matcher(pattern,item.getName())) {
                mSearchList.add(item);
            }
        }
        return mSearchList.size() > 0;
    }

    public void clearSearch() {
        mSearchList.clear();
        mKeyword = null;
    }

    /**
     * Name precedence is the viewer's friend remark, then the member's alias in this group, then
     * the profile nickname. For example, no remark and a group alias of "Lee" gives "Lee".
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
            if (item1.isTemp() != item2.isTemp()) {
                // Cached members come first and temp ones last; within each group, items are
                // ordered by name.
                return item1.isTemp() ? 1 : -1;
            }
            return StringUtils.compare(item1.getName(), item2.getName());
        });
    }

    public List<Integer> getUserList() {
        return mUserList;
    }

    public void refreshList(String gid) {
        mUserList.clear();
        for (MemberItem item : mDataList) {
            // setUserItem runs only for temp items, and the ones still missing are collected
            // again, so mUserList is rebuilt from scratch.
            if (item.isTemp() && !setUserItem(item, gid)) {
                mUserList.add(item.getUid());
            }
        }
        sortList();
    }

    public void refreshItem(String gid, Integer id) {
        for (MemberItem item : mDataList) {
            if (item.isTemp() && id == item.getUid()) {
                setUserItem(item, gid);
                // id is an Integer, so this calls List.remove(Object) and removes the uid value,
                // not the element at index id.
                mUserList.remove(id);
                break;
            }
        }
        sortList();
    }

    /**
     * Unlike refreshItem, this also matches items that are already cached, so a changed remark or
     * avatar can be applied to a member already on screen.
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
     * Returns false and leaves the item unchanged when the user cache has no entry. On success it
     * fills in the name, avatar and index letter and clears the temp flag; the letter falls back
     * to "#" when PinyinUtils gives none.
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

    private MemberItem getItem(int position) {
        if (mKeyword == null) {
            return mDataList.get(position);
        }
        return mSearchList.get(position);
    }

    @NonNull
    @Override
    public GroupMemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_group_member_layout, parent, false);
        return new GroupMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMemberViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        if (mKeyword == null) {
            return mDataList.size();
        }
        return mSearchList.size();
    }

    public class GroupMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv;

        GroupMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            icon_iv = itemView.findViewById(R.id.chat_member_item_icon_iv);
            name_tv = itemView.findViewById(R.id.chat_member_item_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(MemberItem item) {
            switch (item.getUid()) {
                case ADDITION:
                    name_tv.setVisibility(View.INVISIBLE);
                    ImageLoader.loadRes(mContext, R.drawable.common_circle_plus, icon_iv);
                    break;
                case SUBTRACTION:
                    name_tv.setVisibility(View.INVISIBLE);
                    ImageLoader.loadRes(mContext, R.drawable.common_circle_minus, icon_iv);
                    break;
                default:
                    name_tv.setVisibility(View.VISIBLE);
                    ImageLoader.loadNormal(mContext, item.getAvatar(), icon_iv);
                    name_tv.setText(item.getName());
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps during layout changes have no position and are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // getItem reads the search list while a search is active, which matches what is
            // displayed.
            MemberItem item = getItem(position);
            switch (item.getUid()) {
                case ADDITION:
                    // Fetches the group's current member ids from the database and hands them to
                    // the contact picker.
                    ArrayList<Integer> list = IMMemberDBManager.getInstance().getArrayList(AppData.getUid(), mGroupId);
                    // mContext is cast to BaseActivity here and in the other branches, so the
                    // adapter must be created with one.
                    Navigation.startSelectContactsActivity((BaseActivity) mContext, mGroupId, list, 129);
                    break;
                case SUBTRACTION:
                    Navigation.startChatGroupRemoveMemberActivity((BaseActivity) mContext, mGroupId, 149);
                    break;
                default:
                    Navigation.startHomePageActivity((BaseActivity) mContext, 118, item.getUid());
                    break;
            }
        }
    }
}
