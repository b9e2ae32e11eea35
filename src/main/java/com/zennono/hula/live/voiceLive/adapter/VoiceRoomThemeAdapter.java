/*
 * Shows the voice-room themes read once from the local theme database, and marks for each one
 * whether it is selected and whether it is free, owned with days left, or for sale. Ownership is
 * kept as a theme-id-to-expiry map. updateOwnedList and addTheme fill it, and the view holder
 * reads it through getTime while binding. setSelected stores the highlighted theme id. Neither
 * setter notifies the adapter, so the caller must trigger a rebind for a change to appear. A click
 * passes the holder's adapter position to the listener.
 */
package com.zennono.hula.live.voiceLive.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.UserLiveThemeData;
import com.zennono.hula.core.db.mgt.ThemeDBManager;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomThemeAdapter extends RecyclerView.Adapter<VoiceRoomThemeAdapter.VoiceRoomThemeViewHolder> {

    /**
     * Maps theme id to expiry time in milliseconds. Entries are only added or overwritten, never
     * removed, and isOwner checks only whether a key is present, not whether its expiry has
     * passed.
     */
    private SparseArray<Long> mOwnedArr = new SparseArray<>();
    private List<LiveTheme> mDataList = new ArrayList<>();
    private SimpleOnItemClickListener mListener;
    /**
     * Holds a theme id, not a list position. bind compares it with each item's getTid, and it
     * starts at 0.
     */
    private int mSelected;

    public VoiceRoomThemeAdapter(SimpleOnItemClickListener listener) {
        // The list is copied once here, so later changes to the theme database do not reach this
        // adapter.
        mDataList.addAll(ThemeDBManager.getInstance().getList());
        mListener = listener;
    }

    /**
     * A null or empty list changes nothing. Entries already in the map are kept, and a repeated
     * theme id keeps the expiry seen last.
     */
    public void updateOwnedList(List<UserLiveThemeData> list) {
        if (list != null && !list.isEmpty()) {
            for (UserLiveThemeData data : list) {
                mOwnedArr.put(data.getThemeId(), data.getExpireTime());
            }
        }
    }

    public void addTheme(int tid, long time) {
        mOwnedArr.put(tid, time);
    }

    public boolean isOwner(int tid) {
        return mOwnedArr.indexOfKey(tid) >= 0;
    }

    private long getTime(int tid) {
        // Returns -1 for a theme that is not owned, so in bind the expireTime - now check is
        // negative and the price branch is taken.
        return mOwnedArr.get(tid, -1L);
    }

    public void setSelected(int tid) {
        mSelected = tid;
    }

    @Override
    public VoiceRoomThemeAdapter.VoiceRoomThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_voice_room_theme_layout, parent, false);
        return new VoiceRoomThemeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VoiceRoomThemeAdapter.VoiceRoomThemeViewHolder holder, int position) {
        holder.bind(getItem(position), mSelected);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public LiveTheme getItem(int position) {
        return mDataList.get(position);
    }

    public class VoiceRoomThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView, mSelectedView, mPriceIconView;
        private TextView mOwnerView, mTitleView, mPriceNumView, mTimeView;

        VoiceRoomThemeViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.voice_room_theme_image_iv);
            mSelectedView = view.findViewById(R.id.voice_room_theme_selected_iv);
            mOwnerView = view.findViewById(R.id.voice_room_theme_owner_tv);
            mTitleView = view.findViewById(R.id.voice_room_theme_title_tv);
            mPriceIconView = view.findViewById(R.id.voice_room_theme_price_iv);
            mPriceNumView = view.findViewById(R.id.voice_room_theme_price_tv);
            mTimeView = view.findViewById(R.id.voice_room_theme_time_tv);
            view.setOnClickListener(this);
            // Turns the owner label diagonally, mirroring the angle for right-to-left layouts.
            mOwnerView.setRotation(ApolloUtils.isRtl() ? 45F : -45F);
        }

        public void bind(LiveTheme data, int selectedId) {
            ImageLoader.loadLiveTheme(mImageView.getContext(), data.getIcon(), "_1024x1024", mImageView);
            mSelectedView.setVisibility(selectedId == data.getTid() ? View.VISIBLE : View.GONE);
            mTitleView.setText(LanguageManager.getValue(LanguageManager.CONFIG_THEME, data.getName()));
            // Type 1 themes always show as owned with no price. The time view is INVISIBLE rather
            // than GONE, so it still takes up its layout space.
            if (data.getType() == 1) {
                mOwnerView.setVisibility(View.VISIBLE);
                mPriceIconView.setVisibility(View.GONE);
                mPriceNumView.setVisibility(View.GONE);
                mTimeView.setVisibility(View.INVISIBLE);
            } else {
                long expireTime = getTime(data.getTid());
                long now = System.currentTimeMillis();
                // Only an expiry still in the future counts as owned. For example, an expiry three
                // days from now shows the owner label and the day count from TimeUtils.getDays in
                // place of the price.
                if (expireTime - now > 0) {
                    mOwnerView.setVisibility(View.VISIBLE);
                    mPriceIconView.setVisibility(View.GONE);
                    mPriceNumView.setVisibility(View.GONE);
                    int expireDays = TimeUtils.getDays(now, expireTime);
                    mTimeView.setVisibility(View.VISIBLE);
                    mTimeView.setText(StringUtils.format(R.string.voice_room_theme_expired_time, String.valueOf(expireDays)));
                } else {
                    // Reached when the theme is not owned or its expiry has passed: the owner
                    // label hides, and the price and duration come from the theme's own fields.
                    mOwnerView.setVisibility(View.GONE);
                    VoiceRoomViews.setVoiceRoomThemePrice(mPriceIconView, mPriceNumView, data.getPrice());
                    VoiceRoomViews.setVoiceRoomThemeDuration(mTimeView, data.getExtend());
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item has no
                // current position, and that value is passed through unchanged.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
