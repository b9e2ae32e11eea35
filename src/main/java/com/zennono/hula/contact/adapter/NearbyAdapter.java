/*
 * Shows a RecyclerView list of nearby users, one row each with avatar, name, gender badge,
 * distance text and a line about the user's current game. Rows come from an internal list of
 * NearbyUserData that callers extend with addList or replace with updateList. Profile details are
 * looked up in the user cache at bind time, and game names in the local game database. Rows fall
 * back to placeholders when those lookups return nothing. Taps are forwarded to the
 * SimpleOnItemClickListener as adapter positions.
 */
package com.zennono.hula.contact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.contact.R;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends RecyclerView.Adapter<NearbyAdapter.NearbyMoreViewHolder>{

    /**
     * Holds the rows in display order. It is created empty in the constructor and never
     * reassigned, so getList hands out this same live list and changes made through it show up in
     * the adapter.
     */
    private List<NearbyUserData> mDataList;

    private SimpleOnItemClickListener mListener;

    public NearbyAdapter(SimpleOnItemClickListener listener) {
        mListener = listener;
        mDataList = new ArrayList<>();
    }

    /**
     * Appends after the existing rows and ignores null. It sends no change notification, so the
     * caller has to refresh the RecyclerView afterwards.
     */
    public void addList(List<NearbyUserData> list) {
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    /**
     * Replaces all rows, and a null list leaves the adapter empty rather than keeping the old
     * rows. As with addList, no change notification is sent here.
     */
    public void updateList(List<NearbyUserData> list) {
        mDataList.clear();

        if (list != null) {
            mDataList.addAll(list);
        }
    }

    public NearbyUserData getItem(int position) {
        return mDataList.get(position);
    }

    public List<NearbyUserData> getList() {
        return mDataList;
    }

    @Override
    public NearbyMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_user_layout, parent, false);
        return new NearbyMoreViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NearbyMoreViewHolder holder, int position) {
        // Users with a uid of 0 or less skip the cache lookup and bind with a null profile, which
        // bind turns into the default avatar and a blank name.
        NearbyUserData data = mDataList.get(position);
        UserObject userObject = null;
        if (data.getUid() > 0) {
            userObject = Cache.getUserRepository().get(data.getUid());
        }
        holder.bind(data, userObject);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class NearbyMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconView;
        private TextView mNameView;
        private ImageView mGenderView;
        private TextView mDistanceView;
        private TextView mPlayingView;

        NearbyMoreViewHolder(View itemView) {
            super(itemView);
            mIconView = itemView.findViewById(R.id.nearby_user_icon_iv);
            mNameView = itemView.findViewById(R.id.nearby_user_name_tv);
            mGenderView = itemView.findViewById(R.id.nearby_user_gender_iv);
            mDistanceView = itemView.findViewById(R.id.nearby_user_distance_tv);
            mPlayingView = itemView.findViewById(R.id.nearby_user_playing_tv);

            itemView.setOnClickListener(this);
        }

        public void bind(NearbyUserData data, UserObject userObject) {
            // A cached object whose uid is 0 is treated the same as a missing one. Both branches
            // set the gender view's background and image, so a recycled holder does not keep the
            // previous user's badge.
            if (userObject == null || userObject.getUid() == 0) {
                ImageLoader.loadDefaultAvatar(mIconView.getContext(), mIconView);
                mNameView.setText("");

                mGenderView.setImageDrawable(null);
                mGenderView.setBackground(null);
            } else {
                ImageLoader.loadNormal(mIconView.getContext(), userObject.getAvatarUrl(), mIconView);
                mNameView.setText(userObject.getNickName());

                // Only sex 1 gets the male badge; every other value falls into the female styling.
                if (userObject.getSex() == 1) {
                    mGenderView.setBackgroundResource(R.drawable.nearby_gender_male);
                    mGenderView.setImageResource(R.drawable.gender_male);
                } else {
                    mGenderView.setBackgroundResource(R.drawable.nearby_gender_female);
                    mGenderView.setImageResource(R.drawable.gender_female);
                }
            }

            // Positive distances under 1000 are shown as whole metres, with any fraction dropped
            // by intValue rather than rounded.
            if (data.getDis() > 0) {
                if (data.getDis() < 1000) {
                    int dis = Double.valueOf(data.getDis()).intValue();
                    mDistanceView.setText(StringUtils.format(R.string.within_meter, dis));
                } else {
                    // kilometres, rounded up
                    double f = Math.ceil(data.getDis() / 1000);
                    // Math.ceil already gives a whole number, so this pattern prints a zero
                    // decimal, e.g. 3 becomes "3.0" in a locale that uses a dot separator.
                    String s = new DecimalFormat("#.0").format(f);
                    mDistanceView.setText(StringUtils.format(R.string.within_kilometre, s));
                }
            } else {
                // Zero or negative distances are shown as within 1 metre.
                mDistanceView.setText(StringUtils.format(R.string.within_meter, 1));
            }

            // The playing line needs both a positive game id and a matching row in the local game
            // database; otherwise it falls back to the click-to-view prompt. The stored game name
            // is passed through LanguageManager's game config before display.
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
            // The position is read at click time rather than captured at bind, so it follows later
            // inserts and removals. Nothing is sent when no listener was given.
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
