/*
 * Lists the other members of a group for picking whom to remind, and passes each tap's position to
 * a listener. initData loads the group's members from the member database and drops the current
 * user. Rows and getName resolve display names through the user cache, the viewer's friend remarks
 * and the member's group alias. Callers use getItem and getName to turn a clicked position into a
 * member and a label. initData does not notify the view.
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
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒成员适配器
 */
public class ChatGroupRemindAdapter extends RecyclerView.Adapter<ChatGroupRemindAdapter.ChatGroupRemindViewHolder> {

    /**
     * The members shown, excluding the current user; getDataList exposes this list directly.
     */
    private List<ChatMember> mDataList;
    private SimpleOnItemClickListener mListener;
    private Context mContext;

    public ChatGroupRemindAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    public void initData(String gid) {
        mDataList.clear();
        List<ChatMember> list = IMMemberDBManager.getInstance().getMemberList(AppData.getUid(), gid);
        for (ChatMember member : list) {
            // Skips the viewer's own entry, so it never appears in the list.
            if (member.getMid() != AppData.getUid()) {
                mDataList.add(member);
            }
        }
    }

    public List<ChatMember> getDataList() {
        return mDataList;
    }

    @NonNull
    @Override
    public ChatGroupRemindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_remain_member_layout, parent, false);
        return new ChatGroupRemindViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatGroupRemindViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public ChatMember getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Without a cached profile, only the group alias stored on the member is available, and it is
     * returned as is even when empty. bind behaves differently in that case and shows the default
     * nickname.
     */
    public String getName(ChatMember member) {
        UserObject object = Cache.getUserRepository().get(member.getMid());
        if (object != null) {
            return getName(object, member);
        }
        //此时获取到的是群昵称
        return member.getAlias();
    }

    /**
     * Order is the friend remark, then the member's group alias, then the profile nickname. For
     * example, an empty remark, an empty alias and a nickname of "Kai" gives "Kai".
     */
    private String getName(UserObject object, ChatMember member) {
        String name = FriendDBManager.getInstance().getRemark(AppData.getUid(), object.getUid());
        if (StringUtils.isEmpty(name)) {
            //群昵称
            name = member.getAlias();
        }
        return StringUtils.isEmpty(name) ? object.getNickName() : name;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ChatGroupRemindViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv;

        ChatGroupRemindViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon_iv = itemView.findViewById(R.id.chat_group_remind_member_icon_iv);
            name_tv = itemView.findViewById(R.id.chat_group_remind_member_name_tv);
        }

        public void bind(ChatMember member) {
            UserObject object = Cache.getUserRepository().get(member.getMid());
            if (object != null) {
                ImageLoader.loadNormal(mContext, object.getAvatarUrl(), icon_iv);
                name_tv.setText(getName(object, member));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The raw adapter position is passed on, and the listener can map it back to a
                // member with getItem.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
