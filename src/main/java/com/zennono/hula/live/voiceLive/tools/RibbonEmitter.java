/*
 * Shows user ribbons in a ViewGroup one at a time from a queue. post(uid) looks the user up
 * through the user repository and queues it; playNext inflates a ribbon only when the container is
 * empty and slides it in. The animator listener then schedules mHoldEndRunnable, which clears the
 * container after the hold time and plays the next queued user. The container's child count serves
 * as the busy flag, so init must run first and the group should hold nothing but ribbons.
 * onStopped pauses, cancels the pending hold and drops both queue and views.
 */
package com.zennono.hula.live.voiceLive.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;

import java.util.LinkedList;
import java.util.Queue;

public class RibbonEmitter {

    private final static long ANIM_DURATION = 500L;
    /**
     * Time a ribbon stays still after sliding in, so each ribbon occupies about 500 + 2000 = 2500
     * ms.
     */
    private final static long ANIM_HOLD_TIME = 2000L;

    private Queue<UserObject> mQueue;
    private ViewGroup mViewGroup;
    private boolean mPaused;

    public void init(ViewGroup view) {
        mViewGroup = view;
        mQueue = new LinkedList<>();
    }

    public void onStarted() {
        mPaused = false;
        mQueue.clear();
        mViewGroup.removeAllViews();
    }

    public void onStopped() {
        mPaused = true;
        mViewGroup.removeCallbacks(mHoldEndRunnable);
        mQueue.clear();
        mViewGroup.removeAllViews();
    }

    public void post(int uid) {
        if (mPaused) {
            return;
        }

        // Ids of zero or less are ignored; the user is queued only if the repository callback
        // delivers a non-null one.
        if (uid <= 0) {
            return;
        }

        Cache.getUserRepository().check(user -> {
            if (user != null) {
                mQueue.offer(user);
                playNext();
            }
        }, uid);
    }

    private void playNext() {
        if (mPaused) {
            return;
        }

        // A child here means a ribbon is still sliding or holding; this user stays queued until
        // mHoldEndRunnable calls playNext.
        if (mViewGroup.getChildCount() > 0) {
            return;
        }

        UserObject user = mQueue.poll();
        if (user == null) {
            return;
        }

        View view = buildRibbon(user);

        // Hidden until after a layout pass because getWidth() is 0 before measuring; the start
        // offset then puts it just outside the start edge, e.g. a 300 px ribbon starts at -300 in
        // LTR, or at the screen width in RTL.
        view.setVisibility(View.INVISIBLE);
        view.post(() -> {
            // A stop between building and this callback skips the animation; onStopped has already
            // removed the view.
            if (mPaused) {
                return;
            }
            view.setVisibility(View.VISIBLE);

            // 在此做动画
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    view, "translationX",
                    ApolloUtils.isRtl() ?
                            ScreenUtils.getScreenWidth(mViewGroup.getContext()) :
                            -view.getWidth(), 0);
            animator.setDuration(ANIM_DURATION);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(mAnimatorListener);
            animator.start();
        });
    }

    private View buildRibbon(UserObject user) {
        Context context = mViewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View ribbon = inflater.inflate(R.layout.view_voice_room_ribbon_layout, mViewGroup, false);

        View contentView = ribbon.findViewById(R.id.voice_room_ribbon_content_view);
        TextView textView = ribbon.findViewById(R.id.voice_room_ribbon_text_tv);
        ImageView medalView = ribbon.findViewById(R.id.voice_room_ribbon_medal_iv);
        ImageView vehicleView = ribbon.findViewById(R.id.voice_room_ribbon_vehicle_iv);

        String name = Users.getName(user);
        textView.setText(name);

        // VIP ribbons show medal and vehicle and widen the relative padding to 60 dp at the start
        // and 44 dp at the end to fit them; levels 1 to 3 each pick their own background, medal
        // and vehicle.
        if (user.getVip() > 0) {
            vehicleView.setVisibility(View.VISIBLE);
            medalView.setVisibility(View.VISIBLE);
            contentView.setPaddingRelative(
                    ScreenUtils.dipToPx(context, 60),
                    0,
                    ScreenUtils.dipToPx(context, 44),
                    0);

            switch (user.getVip()) {
                case 1:
                    contentView.setBackgroundResource(R.drawable.voice_room_ribbon_background1);
                    medalView.setImageResource(R.drawable.icon_vip_medal_1);
                    vehicleView.setImageResource(R.drawable.voice_room_message_vehicle_1);
                    break;
                case 2:
                    contentView.setBackgroundResource(R.drawable.voice_room_ribbon_background2);
                    medalView.setImageResource(R.drawable.icon_vip_medal_2);
                    vehicleView.setImageResource(R.drawable.voice_room_message_vehicle_2);
                    break;
                case 3:
                    contentView.setBackgroundResource(R.drawable.voice_room_ribbon_background3);
                    medalView.setImageResource(R.drawable.icon_vip_medal_3);
                    vehicleView.setImageResource(R.drawable.voice_room_message_vehicle_3);
                    break;
            }
        } else {
            // Non-VIP ribbons drop both icons with GONE so they take no space, and use 16 dp on
            // each side.
            vehicleView.setVisibility(View.GONE);
            medalView.setVisibility(View.GONE);
            int padding = ScreenUtils.dipToPx(context, 16);
            contentView.setPaddingRelative(
                    padding,
                    0,
                    padding,
                    0
            );

            contentView.setBackgroundResource(R.drawable.voice_room_ribbon_background);
        }

        // Adding the ribbon here is what makes playNext treat the container as busy.
        mViewGroup.addView(ribbon);

        return ribbon;
    }

    private AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (!mPaused) {
                // The hold only starts once the slide-in ends; while paused nothing is scheduled.
                mViewGroup.postDelayed(mHoldEndRunnable, ANIM_HOLD_TIME);
            }
        }
    };

    private final Runnable mHoldEndRunnable = () -> {
        // Emptying the container first clears the busy flag that playNext checks.
        mViewGroup.removeAllViews();
        if (!mQueue.isEmpty()) {
            playNext();
        }
    };
}
