/*
 * Adapter for a recycler list of recommended users, held as NearbyUserData entries. Callers fill
 * the list with updateList or addList and must notify the adapter themselves, since neither method
 * does. Each bind looks up the entry's uid in the user cache, so the avatar, name and gender come
 * from the cached profile. The "playing" line comes from the entry's game id and the local game
 * table. Row taps report the adapter position to the constructor's listener, which can resolve it
 * with getItem.
 */
package com.zennono.hula.merge1.friend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.merge1.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter<RecommendListAdapter.RecommendViewHolder> {

    private SimpleOnItemClickListener mListener;

    private List<NearbyUserData> mDataList;

    public RecommendListAdapter(SimpleOnItemClickListener listener) {
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * Appends a page to the existing entries; null is ignored and no change notification is sent.
     */
    public void addList(List<NearbyUserData> list) {
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    /**
     * Replaces all entries; null leaves the list empty. No change notification is sent.
     */
    public void updateList(List<NearbyUserData> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    /**
     * Returns the live backing list, not a copy, so changes made to it change what the adapter
     * shows.
     */
    public List<NearbyUserData> getList() {
        return mDataList;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_user_layout, parent, false);
        return new RecommendViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        NearbyUserData data = mDataList.get(position);
        int uid = data.getUid();
        // Only a positive uid is looked up. Zero or negative uids bind with a null user and get
        // the default avatar.
        UserObject user = uid > 0 ? Cache.getUserRepository().get(uid) : null;
        holder.bind(data, user);
    }

    public NearbyUserData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Non-static inner class that keeps its own listener reference, which shadows the adapter's
     * field of the same name.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconView;
        private TextView mNameView;
        private ImageView mGenderView;
        private TextView mPlayingView;

        private SimpleOnItemClickListener mListener;

        RecommendViewHolder(View itemView, SimpleOnItemClickListener listener) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.recommend_user_icon_iv);
            mNameView = itemView.findViewById(R.id.recommend_user_name_tv);
            mGenderView = itemView.findViewById(R.id.recommend_user_gender_iv);
            mPlayingView = itemView.findViewById(R.id.recommend_user_playing_tv);
            itemView.setOnClickListener(this);
            mListener = listener;
        }

        public void bind(NearbyUserData data, UserObject user) {
            // A missing profile, or one with uid 0, resets every user view, so a recycled row
            // never keeps a previous user's avatar, name or gender.
            if (user == null || user.getUid() == 0) {
                ImageLoader.loadDefaultAvatar(mIconView.getContext(), mIconView);
                mNameView.setText("");
                mGenderView.setImageDrawable(null);
                mGenderView.setBackground(null);
            } else {
                ImageLoader.loadNormal(mIconView.getContext(), user.getAvatarUrl(), mIconView);
                mNameView.setText(user.getNickName());
                // Only sex 1 gets the male badge; every other value, including 0, gets the female
                // badge.
                boolean isMale = user.getSex() == 1;
                if (isMale) {
                    mGenderView.setBackgroundResource(R.drawable.nearby_gender_male);
                    mGenderView.setImageResource(R.drawable.gender_male);
                } else {
                    mGenderView.setBackgroundResource(R.drawable.nearby_gender_female);
                    mGenderView.setImageResource(R.drawable.gender_female);
                }
            }
            // The playing line shows the localized game name only when the id is positive and the
            // game exists in the local table; otherwise it shows click_to_view.
            if (data.getGameId() > 0) {
                Game game = GameDBManager.getInstance().getItem(data.getGameId());
                if (game != null) {
                    String name = LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName());
                    mPlayingView.setText(StringUtils.format(R.string.playing_game, name));
                } else {
                    mPlayingView.setText(R.string.click_to_view);
                }
            } else {
                mPlayingView.setText(R.string.click_to_view);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed or before layout, and that value is passed on unchanged.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
