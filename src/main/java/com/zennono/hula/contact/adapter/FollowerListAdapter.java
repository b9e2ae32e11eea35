/*
 * Shows a list of user ids as avatar-and-name rows and opens a user's home page when a row is
 * tapped. updateData replaces the list and addData appends to it; both ignore null or empty input.
 * Each bind looks the uid up in the user cache, falling back to the default avatar and name when
 * the user is not cached.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;

import java.util.ArrayList;
import java.util.List;

public class FollowerListAdapter extends RecyclerView.Adapter<FollowerListAdapter.FollowerViewHolder> {

    private Context mContext;
    private List<Integer> mDataList;

    public FollowerListAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    /**
     * Clears first, so a null list leaves the adapter empty rather than unchanged.
     */
    public void updateData(List<Integer> list) {
        mDataList.clear();
        addData(list);
    }

    public void addData(List<Integer> list) {
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter what the
     * adapter shows.
     */
    public List<Integer> getList() {
        return mDataList;
    }

    public int getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_follower_layout, parent, false);
        return new FollowerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FollowerViewHolder holder, int position) {
        int uid = getItem(position);
        holder.bind(Cache.getUserRepository().get(uid));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class FollowerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon_iv;
        private TextView name_tv;

        FollowerViewHolder(View itemView) {
            super(itemView);

            icon_iv = itemView.findViewById(R.id.follower_item_icon_iv);
            name_tv = itemView.findViewById(R.id.follower_item_name_tv);

            itemView.setOnClickListener(this);
        }

        void bind(UserObject userObject) {
            if (userObject != null) {
                ImageLoader.loadNormal(mContext, userObject.getAvatarUrl(), icon_iv);
                name_tv.setText(Users.getName(userObject));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, icon_iv);
                name_tv.setText(R.string.default_nick_name);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap during removal or rebinding gives NO_POSITION and is ignored instead of being
            // used as an index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int uid = getItem(position);
            // mContext is cast to BaseActivity here, so the adapter must be built with a
            // BaseActivity as its context or a tap throws ClassCastException. The value 118 is
            // passed unchanged to Navigation.
            Navigation.startHomePageActivity((BaseActivity) mContext, 118, uid);
        }
    }
}
