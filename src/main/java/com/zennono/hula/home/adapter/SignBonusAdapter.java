/*
 * Shows daily sign-in rewards sorted by day index. Each one is marked claimed, claimable or locked
 * by comparing its index with the sign-in count and today's check-in flag, both held in one shared
 * SignInfoData. setSignInfo loads that data from outside, setCheckIn advances it locally after a
 * claim, and updateList supplies the rewards. None of them notify the adapter, so the caller must
 * rebind the rows after each call. Only the claim button takes taps and reports its row position,
 * while getItemReward returns the reward whose index equals the current count.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.data.SignInfoData;
import com.zennono.hula.core.data.SignRewardData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignBonusAdapter extends RecyclerView.Adapter<SignBonusAdapter.SignBonusHolder> {

    /**
     * Reward states returned by getItemState and switched on in bind; a state of 0 matches none of
     * these cases.
     */
    private static final int STATE_RECEIVED = 1;

    private static final int STATE_REWARD = 2;

    private static final int STATE_LOCKED = 3;

    private Context mContext;

    private List<SignRewardData> mList;

    /**
     * Starts as a new SignInfoData, and setSignInfo only ever replaces it with a non-null value.
     */
    private SignInfoData mSignInfo;

    private SimpleOnItemClickListener mListener;

    public SignBonusAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mList = new ArrayList<>();
        mSignInfo = new SignInfoData();
    }

    /**
     * Marks today as checked in and adds one to the count. Example: with count 3 and no check-in,
     * day 4 is claimable; after this call the count is 4, day 4 shows as claimed and day 5 stays
     * locked.
     */
    public void setCheckIn() {
        if (mSignInfo != null) {
            mSignInfo.setCheckIn(true);
            mSignInfo.setCount(mSignInfo.getCount() + 1);
        }
    }

    /**
     * Null is ignored, so the previous sign-in info stays in place instead of being cleared.
     */
    public void setSignInfo(@Nullable SignInfoData signInfo) {
        if (signInfo != null) {
            mSignInfo = signInfo;
        }
    }

    /**
     * Copies the rewards and sorts them by ascending index, so row order is day order whatever the
     * input order. Null leaves the list empty.
     */
    public void updateList(@Nullable List<SignRewardData> rewards) {
        mList.clear();
        if (rewards != null) {
            mList.addAll(rewards);
            Collections.sort(mList, (o1, o2) -> {
                int index1 = o1.getIndex();
                int index2 = o2.getIndex();
                return Integer.compare(index1, index2);
            });
        }
    }

    @Override
    public SignBonusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_sign_bonus_layout, parent, false);
        return new SignBonusHolder(view);
    }

    @Override
    public void onBindViewHolder(SignBonusHolder holder, int position) {
        SignRewardData reward = mList.get(position);
        holder.bind(reward);
    }

    /**
     * Returns the first reward whose index equals the count, or null if there is none. Right after
     * setCheckIn this is the day just claimed; for example, count 4 returns the day 4 reward.
     */
    public SignRewardData getItemReward() {
        for (SignRewardData data : mList) {
            int index = data.getIndex();
            if (index == mSignInfo.getCount()) {
                return data;
            }
        }

        return null;
    }

    /**
     * 签到项状态
     *
     * @param item 签到项
     * @return 0表示错误状态 1表示已领取 2表示可领取 3表示未开放
     */
    private int getItemState(SignRewardData item) {
        if (mSignInfo != null) {
            int index = item.getIndex();
            // The day after the count is claimable only while today is not checked in. Once
            // checked in, that day falls through to the locked branch below.
            if (!mSignInfo.isCheckIn() && index == (mSignInfo.getCount() + 1)) {
                return STATE_REWARD;
            }

            // Example with count 3: indexes 1 to 3 are received, 4 is claimable unless already
            // checked in, and 5 and above are locked.
            if (index <= mSignInfo.getCount()) {
                // 已领取
                return STATE_RECEIVED;
            } else {
                return STATE_LOCKED;
            }
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class SignBonusHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mLockView;

        private ImageView mIconView;

        private ImageView mStateView;

        private TextView mIdView;

        private TextView mTitleView;

        private TextView mContentView;

        private TextView mGetButton;

        SignBonusHolder(View itemView) {
            super(itemView);

            mIdView = itemView.findViewById(R.id.sign_bonus_item_id_tv);
            mTitleView = itemView.findViewById(R.id.sign_bonus_item_title_tv);
            mContentView = itemView.findViewById(R.id.sign_bonus_item_content_tv);
            mIconView = itemView.findViewById(R.id.sign_bonus_item_icon_iv);
            mGetButton = itemView.findViewById(R.id.sign_bonus_item_receive_tv);
            mLockView = itemView.findViewById(R.id.sign_bonus_item_lock_iv);
            mStateView = itemView.findViewById(R.id.sign_bonus_item_received_iv);

            // Only the claim button listens for taps, so tapping elsewhere in the row reports
            // nothing.
            mGetButton.setOnClickListener(this);
        }

        public void bind(SignRewardData data) {
            int index = data.getIndex();
            mIdView.setText(String.valueOf(index));

            String format = StringUtils.format(R.string.sign_day, data.getIndex());
            mTitleView.setText(format);

            int count = data.getCount();
            // NumUtils.getNumber formats the reward amount for display.
            mContentView.setText(NumUtils.getNumber(count));

            int type = data.getType();
            // Type 1 shows the gold icon; every other type shows the diamond icon.
            if (type == 1) {
                mIconView.setImageResource(R.drawable.icon_item_gold);
            } else {
                mIconView.setImageResource(R.drawable.icon_item_diamond);
            }

            // Each known state sets every view's visibility, the content color and the icon alpha,
            // so a recycled row carries nothing over from its earlier state.
            int state = getItemState(data);
            switch (state) {
                // Claimable: the title replaces the day number, the icon is fully opaque, and only
                // the claim button is visible.
                case STATE_REWARD: {
                    mIdView.setVisibility(View.GONE);
                    mTitleView.setVisibility(View.VISIBLE);

                    mContentView.setTextColor(ContextCompat.getColor(mContext, R.color.colorMajor));
                    mIconView.setAlpha(1.0f);

                    mGetButton.setVisibility(View.VISIBLE);
                    mLockView.setVisibility(View.GONE);
                    mStateView.setVisibility(View.GONE);

                    break;
                }

                // Claimed: the day number replaces the title, and the received mark is shown
                // instead of the button.
                case STATE_RECEIVED: {
                    mIdView.setVisibility(View.VISIBLE);
                    mTitleView.setVisibility(View.GONE);

                    mContentView.setTextColor(ContextCompat.getColor(mContext, R.color.colorMajor));
                    mIconView.setAlpha(1.0f);

                    mGetButton.setVisibility(View.GONE);
                    mLockView.setVisibility(View.GONE);
                    mStateView.setVisibility(View.VISIBLE);

                    break;
                }

                // Locked: the icon is half transparent, the text uses the secondary sign color,
                // and the lock image is shown.
                case STATE_LOCKED: {
                    mIdView.setVisibility(View.GONE);
                    mTitleView.setVisibility(View.VISIBLE);

                    mContentView.setTextColor(ContextCompat.getColor(mContext, R.color.colorSignText));
                    mIconView.setAlpha(0.5f);

                    mGetButton.setVisibility(View.GONE);
                    mLockView.setVisibility(View.VISIBLE);
                    mStateView.setVisibility(View.GONE);

                    break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed; indexing mList with it would throw.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
