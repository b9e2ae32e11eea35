package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The group members with several of them selected (to be removed). Searching and the letter
 * order are those of the transfer list; a tap toggles the member's uid.
 */
public class ChatMemberListAdapter extends ChatGroupTransferAdapter {

    private Context mContext;
    private List<Integer> mSelectedList = new ArrayList<>();

    public ChatMemberListAdapter(Context context, SimpleOnItemClickListener listener) {
        super(context, listener);
        mContext = context;
    }

    public void toggle(int position) {
        if (position < 0) return;
        Integer uid = getItem(position).getUid();
        if (!mSelectedList.remove(uid)) {
            mSelectedList.add(uid);
        }
    }

    public int getSelectedCount() {
        return mSelectedList.size();
    }

    public List<Integer> getSelectedList() {
        return mSelectedList;
    }

    @NonNull
    @Override
    public ChatGroupTransferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_select_member_layout, parent, false);
        return new ChatGroupTransferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatGroupTransferViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.chat_select_member_check_iv)
                .setSelected(mSelectedList.contains(getItem(position).getUid()));
    }
}
