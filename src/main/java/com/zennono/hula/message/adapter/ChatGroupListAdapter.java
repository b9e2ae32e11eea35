/*
 * Shows saved groups as a RecyclerView list, each row with the group icon and name, and opens that
 * group's chat room when a row is tapped. Callers fill the backing list through addList and
 * clearList and must refresh the view themselves, since neither method notifies the adapter. The
 * row holder reads items back through the adapter's getGroup, so a click uses the list contents at
 * the moment of the tap.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.db.model.SavedGroup;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表适配器
 */
public class ChatGroupListAdapter extends RecyclerView.Adapter<ChatGroupListAdapter.ChatGroupViewHolder> {

    /**
     * Backing rows in display order; created empty in the constructor and only replaced there, so
     * it stays non-null afterwards.
     */
    private List<SavedGroup> mGroupList;
    /**
     * Used both to inflate rows and, cast to BaseActivity, to start the chat room, so clicks only
     * work when the adapter is created with a BaseActivity.
     */
    private Context mContext;

    public ChatGroupListAdapter(Context context) {
        mContext = context;
        mGroupList = new ArrayList<>();
    }

    public void addList(List<SavedGroup> list) {
        if (mGroupList != null) {
            // Appends rather than replaces, so call clearList first for a full reload.
            mGroupList.addAll(list);
        }
    }

    public void clearList() {
        mGroupList.clear();
    }

    @NonNull
    @Override
    public ChatGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_group_layout, parent, false);
        return new ChatGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatGroupViewHolder holder, int position) {
        holder.bind(getGroup(position));
    }

    private SavedGroup getGroup(int position) {
        return mGroupList.get(position);
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    class ChatGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private GroupImageView iconView;
        private TextView nameView;

        ChatGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.chat_group_item_icon_iv);
            nameView = itemView.findViewById(R.id.chat_group_item_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(SavedGroup group) {
            iconView.load(group.updateIcon(), true);
            nameView.setText(group.getName());
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A holder can be tapped while it is detached or during an update, when it has no
            // adapter position; such taps are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SavedGroup group = getGroup(position);
            Navigation.startChatRoomActivity((BaseActivity) mContext, group.getGid(), 2, group.getRight());
        }
    }
}
