/*
 * Shows search results as the same avatar-and-name rows used for followers, opening the result's
 * home page on tap. Only each SearchResultData's uid is used. Display data comes from the user
 * cache at bind time, with the default avatar and name when the uid is not cached. updateData
 * replaces the results and clearData empties them; neither notifies the view.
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
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;

import java.util.ArrayList;
import java.util.List;

public class FollowerResultAdapter extends RecyclerView.Adapter<FollowerResultAdapter.FollowerViewHolder> {

    private Context mContext;
    private List<SearchResultData> mDataList;

    public FollowerResultAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    /**
     * Copies into the existing list; null or empty input just clears it.
     */
    public void updateData(List<SearchResultData> list) {
        mDataList.clear();
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    public void clearData() {
        mDataList.clear();
    }

    @Override
    public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_follower_layout, parent, false);
        return new FollowerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FollowerViewHolder holder, int position) {
        // Only the uid is taken from the result; the name and avatar shown come from the cache,
        // not from the search data.
        int uid = getItem(position).getUid();
        holder.bind(Cache.getUserRepository().get(uid));
    }

    public SearchResultData getItem(int position) {
        return mDataList.get(position);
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
            // A tap during removal or rebinding gives NO_POSITION and is ignored instead of
            // indexing the list.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int uid = getItem(position).getUid();
            // Requires mContext to be a BaseActivity, since it is cast for navigation.
            Navigation.startHomePageActivity((BaseActivity) mContext, 118, uid);
        }
    }
}
