/*
 * Lists the avatars of call members by uid in a RecyclerView. update replaces the uid list, and
 * each row loads the avatar URL for its uid from the user cache. Clicks are sent to the listener
 * as adapter positions, so the caller can map them back to a uid with getItem.
 */
package com.zennono.hula.message.chat2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

public class ChatCallMemberAdapter extends RecyclerView.Adapter<ChatCallMemberAdapter.MemberViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    private List<Integer> mMembers;

    ChatCallMemberAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mMembers = new ArrayList<>();
    }

    public void update(List<Integer> members) {
        // A null or empty list is ignored and the previous members stay. The adapter is not
        // notified here, so the caller refreshes the view.
        if (members != null && !members.isEmpty()) {
            mMembers.clear();
            mMembers.addAll(members);
        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_chat_call_member_layout, parent, false);
        return new MemberViewHolder(root);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        holder.bind(mMembers.get(position));
    }

    @Override
    public int getItemCount() {
        return mMembers.size();
    }

    public int getItem(int position) {
        return mMembers.get(position);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv;

        MemberViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view is itself the avatar image.
            iv = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int uid) {
            UserObject user = Cache.getUserRepository().get(uid);
            // A uid missing from the cache passes a null URL to the image loader.
            ImageLoader.loadNormal(mContext, user == null ? null : user.getAvatarUrl(), iv);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
