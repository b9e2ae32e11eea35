/*
 * A RecyclerView adapter for a user ranking. Callers replace its RankingData rows with updateList
 * or extend them with addList, and it binds each row with the rank, the hits count, and the avatar
 * and name from the cached user repository. Neither list method notifies the RecyclerView, so
 * callers follow each change with notifyDataSetChanged, as GiftFriendFragment does. A tap on a row
 * is passed to the SimpleOnItemClickListener given at construction, as an adapter position.
 */
package com.zennono.hula.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.ranking.R;

import java.util.ArrayList;
import java.util.List;

public class GiftFriendAdapter extends RecyclerView.Adapter<GiftFriendAdapter.GiftFriendViewHolder> {

    private Context mContext;
    /**
     * This list is never null. getList returns this same instance, so anything a caller does to
     * the returned list changes the adapter directly.
     */
    private List<RankingData> mDataList;

    private SimpleOnItemClickListener mListener;

    GiftFriendAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * The list is cleared before appending. A null or empty argument therefore leaves the adapter
     * with no rows.
     */
    public void updateList(List<RankingData> rankingDataList) {
        mDataList.clear();
        addList(rankingDataList);
    }

    /**
     * A null or empty argument is ignored. Otherwise the rows are appended after the existing ones
     * in their given order.
     */
    public void addList(List<RankingData> rankingDataList) {
        if (rankingDataList != null && !rankingDataList.isEmpty()) {
            mDataList.addAll(rankingDataList);
        }
    }

    public List<RankingData> getList() {
        return mDataList;
    }

    /**
     * This throws IndexOutOfBoundsException for any position outside 0 to getItemCount() minus 1.
     */
    public RankingData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public GiftFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_gift_friend_layout, parent, false);
        return new GiftFriendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GiftFriendViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GiftFriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mIndexView;

        private ImageView mIconView;
        private TextView mNameView;

        private TextView mCharmView;

        GiftFriendViewHolder(View itemView) {
            super(itemView);
            mIndexView = (TextView) itemView.findViewById(R.id.gift_item_index_tv);
            mIconView = (ImageView) itemView.findViewById(R.id.gift_item_icon_iv);
            mNameView = (TextView) itemView.findViewById(R.id.gift_item_name_tv);
            mCharmView = (TextView) itemView.findViewById(R.id.gift_item_charm_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(RankingData rankingData) {
            // The rank and the hits are shown as plain numbers, with no formatting.
            mIndexView.setText(String.valueOf(rankingData.getRank()));
            mCharmView.setText(String.valueOf(rankingData.getHits()));

            // If the cache has no entry for this uid, the row shows the default avatar and an
            // empty name. The fragment's checkUserList and its cache events later trigger a rebind
            // that fills them in.
            UserObject user = Cache.getUserRepository().get(Integer.valueOf(rankingData.getUid()));
            if (user != null) {
                ImageLoader.loadMedium(mContext, user.getAvatarUrl(), mIconView);
                mNameView.setText(Users.getName(user));
            } else {
                ImageLoader.loadDefaultAvatar(mContext, mIconView);
                mNameView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // getAdapterPosition returns -1 (NO_POSITION) for a row being removed or laid out,
                // and that value is passed on unchanged. GiftFriendFragment's listener ignores
                // negative positions.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }

}
