/*
 * Lists friend ranking entries, with an optional entry for the current user placed first and drawn
 * with its own layout. updateList resets the list and addList appends further pages, and neither
 * sends a change notification. getCount counts entries without the self row, while getItemCount
 * counts every row shown. Each row shows the rank, colored for the top three, the avatar and name
 * looked up in the user cache by uid, and the score; clicks report the adapter position.
 */
package com.zennono.hula.lobby.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.FriendRankingData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.lobby.R;

import java.util.ArrayList;
import java.util.List;

public class GameFriendRankingAdapter
        extends RecyclerView.Adapter<GameFriendRankingAdapter.GameFriendRankingViewHolder> {

    private List<FriendRankingData> mDataList;

    private SimpleOnItemClickListener mListener;

    /**
     * The current user's entry, put at index 0 by updateList; when set, getCount subtracts one for
     * it.
     */
    private FriendRankingData mSelf;

    public GameFriendRankingAdapter(SimpleOnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
        mDataList = new ArrayList<>();
    }

    /**
     * With self set, the list is added only when it has more than one entry: e.g. self plus a list
     * of 1 shows only self, and self plus a list of 3 shows 4 rows. Without self, any non-empty
     * list is shown.
     */
    public void updateList(FriendRankingData self, List<FriendRankingData> list) {
        mDataList.clear();
        mSelf = self;
        if (mSelf == null) {
            if (list != null && !list.isEmpty()) {
                mDataList.addAll(list);
            }
        } else {
            mDataList.add(mSelf);
            if (list != null && list.size() > 1) {
                mDataList.addAll(list);
            }
        }
    }

    /**
     * Appends a further page after the existing rows, self included, without clearing anything.
     */
    public void addList(List<FriendRankingData> list) {
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    /**
     * Counts ranked friends only: e.g. self plus 3 friends gives getItemCount 4 but getCount 3.
     */
    public int getCount() {
        if (mSelf != null) {
            return mDataList.size() - 1;
        }
        return mDataList.size();
    }

    public boolean isEmpty() {
        return mDataList == null || mDataList.isEmpty();
    }

    @Override
    public GameFriendRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 0 comes from getItemViewType for self entries and gets the self layout; every
        // other row gets the friend layout.
        if (viewType == 0) {
            View self = inflater.inflate(R.layout.item_game_self_ranking_layout, parent, false);
            return new GameFriendRankingViewHolder(self);
        } else {
            View v = inflater.inflate(R.layout.item_game_friend_ranking_layout, parent, false);
            return new GameFriendRankingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(GameFriendRankingViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public FriendRankingData getItem(int position) {
        if (mDataList != null) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        FriendRankingData data = getItem(position);
        // The self layout is chosen by the entry's own flag, not by position, and a null entry
        // also gets type 0.
        if (data == null || data.isSelf()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    public class GameFriendRankingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mRankView;
        private ImageView mIconView;
        private TextView mNameView;
        private TextView mScoreView;

        public GameFriendRankingViewHolder(View itemView) {
            super(itemView);
            mRankView = itemView.findViewById(R.id.game_friend_ranking_rank_view);
            mIconView = itemView.findViewById(R.id.game_friend_ranking_icon_view);
            mNameView = itemView.findViewById(R.id.game_friend_ranking_name_view);
            mScoreView = itemView.findViewById(R.id.game_friend_ranking_score_view);
            itemView.setOnClickListener(this);
        }

        public void bind(FriendRankingData friendRankingData) {
            mRankView.setText(String.valueOf(friendRankingData.getRank()));
            // Ranks 1 to 3 get their own colors and any other rank, 0 included, gets the major
            // color; the color is set on every bind so a recycled row never keeps an earlier one.
            switch (friendRankingData.getRank()) {
            case 1:
                mRankView.setTextColor(ContextCompat.getColor(mRankView.getContext(), R.color.colorFirstHead));
                break;
            case 2:
                mRankView.setTextColor(ContextCompat.getColor(mRankView.getContext(), R.color.colorSecondHead));
                break;
            case 3:
                mRankView.setTextColor(ContextCompat.getColor(mRankView.getContext(), R.color.colorThirdHead));
                break;
            default:
                mRankView.setTextColor(ContextCompat.getColor(mRankView.getContext(), R.color.colorMajor));
                break;
            }
            // If the uid is not in the user cache, the avatar is cleared and the name blanked so a
            // recycled row shows no previous user.
            UserObject user = Cache.getUserRepository().get(friendRankingData.getUid());
            if (user != null) {
                ImageLoader.loadAvatar(mIconView.getContext(), user.getAvatarUrl(),
                        "_128x128", mIconView);
                mNameView.setText(Users.getName(user));
            } else {
                ImageLoader.clear(mIconView.getContext(), mIconView);
                mNameView.setText("");
            }
            mScoreView.setText(String.valueOf(friendRankingData.getValue()));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The position counts the self row at index 0 and can be RecyclerView.NO_POSITION
                // (-1) while the row is being removed.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
