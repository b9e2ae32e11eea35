/*
 * Builds the member tiles for a chat. A single chat gets the other user's id plus an add tile; a
 * group gets up to MAX_SIZE stored members, then add and delete tiles depending on group type and
 * ownership, sorted with the owner first. Add and delete tiles are ChatMember entries with the
 * negative ids MEMBER_ADD and MEMBER_DEL, which getView draws as plus and minus icons instead of
 * user data. Real members come from the user cache, and getName resolves their names. initData
 * fills the list and updateOwner re-sorts it after an ownership change; callers refresh the view
 * themselves.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.ChatMember;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChatMemberAdapter extends BaseAdapter {

    /**
     * Caps how many group members initData reads from the database.
     */
    public static final int MAX_SIZE = 50;

    /**
     * Negative ids mark the action tiles; for single chats initData adds a real id only when it is
     * above zero.
     */
    public static final int MEMBER_ADD = -1;

    public static final int MEMBER_DEL = -2;

    private List<ChatMember> mDataList;

    private Context mContext;

    public ChatMemberAdapter(Context context) {
        this.mContext = context;
        this.mDataList = new ArrayList<>();
    }

    // chatType 1: single chat, 2: group chat
    public void initData(String chatId, int chatType) {
        // Clearing first makes a repeated call rebuild the list rather than append to it.
        mDataList.clear();
        if (chatType == 1) {
            mDataList.add(new ChatMember(MEMBER_ADD));

            int mid = StringUtils.parseInt(chatId);
            if (mid > 0) {
                // Inserted at index 0 so the other user comes before the add tile, since single
                // chats are never sorted; a chatId that does not parse to a positive number leaves
                // only the add tile.
                mDataList.add(0, new ChatMember(mid));
            }
        } else if (chatType == 2) {
            List<ChatMember> list = IMMemberDBManager.getInstance().getList(AppData.getUid(), chatId, MAX_SIZE);
            if (!list.isEmpty()) {
                mDataList.addAll(0, list);
            }

            int owner = IMGroupDBManager.getInstance().getOwner(AppData.getUid(), chatId);

            int type = IMGroupDBManager.getInstance().getGroupType(AppData.getUid(), chatId);
            // The add tile appears only when the group type is 1 or lower; other types list
            // members only.
            if (type <= 1) {
                mDataList.add(new ChatMember(MEMBER_ADD));

                // The size includes the add tile, so a size above 2 means at least two members;
                // the delete tile needs that and the current user as owner.
                if (owner == AppData.getUid() && mDataList.size() > 2) {
                    mDataList.add(new ChatMember(MEMBER_DEL));
                }
            }
            // Sorting runs after the action tiles are added, so the descending order puts them
            // last, add (-1) before delete (-2).
            sortList(owner);
        }
    }

    public void updateOwner(String gid) {
        int owner = IMGroupDBManager.getInstance().getOwner(AppData.getUid(), gid);

        // Removes the first delete tile found and does not add one back, then re-sorts so the new
        // owner moves to the front.
        Iterator<ChatMember> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            ChatMember member = iterator.next();
            if (member.getMid() == MEMBER_DEL) {
                iterator.remove();
                break;
            }
        }
        sortList(owner);
    }

    private void sortList(int owner) {
        // Owner first, then ids in descending order. Example with owner 7 and ids 3, 7, 12, -1,
        // -2: result 7, 12, 3, -1, -2.
        Collections.sort(mDataList, (obj1, obj2) -> {
            if (obj1.getMid() == owner) {
                return -1;
            }
            if (obj2.getMid() == owner) {
                return 1;
            }
            return Integer.compare(obj2.getMid(), obj1.getMid());
        });
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ChatMember getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMember member = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_chat_group_member_layout, parent, false);
        }
        ImageView iconIv = (ImageView) convertView.findViewById(R.id.chat_member_item_icon_iv);
        TextView nameTv = (TextView) convertView.findViewById(R.id.chat_member_item_name_tv);

        switch (member.getMid()) {
            case MEMBER_DEL:
                // The name is hidden rather than removed so the tile keeps its height; the member
                // branch sets visibility back because a recycled view may still carry this state.
                nameTv.setVisibility(View.INVISIBLE);
                ImageLoader.loadRes(mContext, R.drawable.common_circle_minus, iconIv);
                break;
            case MEMBER_ADD:
                nameTv.setVisibility(View.INVISIBLE);
                ImageLoader.loadRes(mContext, R.drawable.common_circle_plus, iconIv);
                break;
            default:
                UserObject userObject = Cache.getUserRepository().get(member.getMid());
                if (userObject == null) {
                    // On a cache miss an update is requested, and the default avatar and name show
                    // until the row is drawn again.
                    Cache.getUserRepository().update(member.getMid());

                    ImageLoader.loadDefaultAvatar(mContext, iconIv);
                    nameTv.setText(R.string.default_nick_name);
                    nameTv.setVisibility(View.VISIBLE);
                } else {
                    nameTv.setVisibility(View.VISIBLE);
                    nameTv.setText(getName(member, userObject));

                    ImageLoader.loadNormal(mContext, userObject.getAvatarUrl(), iconIv);
                }
                break;
        }

        return convertView;
    }

    /**
     * A friend remark wins, then the member's alias in this chat, then the user's nickname; empty
     * strings count as absent.
     */
    private String getName(ChatMember member, UserObject userObject) {
        String remark = FriendDBManager.getInstance().getRemark(AppData.getUid(), userObject.getUid());
        if (!StringUtils.isEmpty(remark)) {
            return remark;
        } else if (!StringUtils.isEmpty(member.getAlias())) {
            return member.getAlias();
        }
        return userObject.getNickName();
    }

}
