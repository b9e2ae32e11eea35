/*
 * A game-picking panel that shows the user's and the opponent's avatar and name above a
 * horizontal, snapping list of games. startFloat slides the panel up into place. startSink slides
 * it down and hides it when the animation ends. mSinking blocks a second sink and is reset when a
 * float interrupts a sink. While the panel is visible, the back key hides it and returns false,
 * otherwise it returns true. onTouchEvent claims every touch that reaches the panel itself.
 */
package com.zennono.hula.message.chat2.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.StateLayout;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

/**
 * Description: 游戏视图
 */

public class ChatGameFightView extends LinearLayout implements IChatRoomView {

    private IChatRoomViewAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private StateLayout mStateView;

    private ImageView mSelfAvatarView;
    private GroupImageView mTargetAvatarView;

    private TextView mSelfNameView;
    private TextView mTargetNameView;

    /**
     * True while a sink animation is running. It is cleared when that animation ends or when
     * startFloat interrupts it.
     */
    private boolean mSinking;


    public ChatGameFightView(Context context) {
        super(context);
    }

    public ChatGameFightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatGameFightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatGameFightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    public void startFloat() {
        show();
        Animation running = getAnimation();
        // Removes the listener from a sink still in progress, so its end callback cannot hide the
        // panel that is now floating back up.
        if (running != null) {
            running.setAnimationListener(null);
        }
        mSinking = false;
        clearAnimation();
        // Moves Y from one full height below to the panel's place. A 300 px tall panel starts 300
        // px lower and rises over 150 ms.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f,
                Animation.RELATIVE_TO_SELF,
                0f);
        animation.setFillAfter(false);
        animation.setDuration(150);
        animation.setInterpolator(new AccelerateInterpolator());
        setAnimation(animation);
        animation.startNow();
    }

    public void startSink() {
        // Sinks only a visible panel that is not already sinking, so repeated calls do not restart
        // the slide.
        if (getVisibility() == VISIBLE && !mSinking) {
            mSinking = true;
            clearAnimation();
            // Moves Y from the panel's place to one full height down. Fill-after is false, so the
            // panel would snap back at the end. The end callback hides it to prevent that.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    1f);
            animation.setFillAfter(false);
            animation.setDuration(150);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSinking = false;
                    hide();
                }
            });
            setAnimation(animation);
            animation.startNow();
        }
    }

    @Override
    public void onStop() {
        setVisibility(GONE);
    }

    @Override
    public boolean onKeyBack() {
        // When the panel is visible, back only closes it and returns false. When it is hidden, the
        // method returns true.
        if (getVisibility() == VISIBLE) {
            hide();
            return false;
        }
        return true;
    }

    public void setGameAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void updateSelf(String imageUrl, String nick) {
        ImageLoader.loadNormal(getContext(), imageUrl, mSelfAvatarView);
        mSelfNameView.setText(nick);
    }

    public void updateTarget(String imageUrl, String nick) {
        mTargetAvatarView.load(imageUrl, false);
        mTargetNameView.setText(nick);
    }

    /**
     * The array overload hands several URLs to the GroupImageView.
     */
    public void updateTarget(String[] imageUrls, String nick) {
        mTargetAvatarView.load(imageUrls, true);
        mTargetNameView.setText(nick);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSelfAvatarView = findViewById(R.id.chat_fight_self_iv);
        mTargetAvatarView = findViewById(R.id.chat_fight_target_iv);
        mSelfNameView = findViewById(R.id.chat_fight_self_name_tv);
        mTargetNameView = findViewById(R.id.chat_fight_target_name_tv);
        mRecyclerView = findViewById(R.id.chat_fight_games_gv);
        mStateView = findViewById(R.id.chat_fight_state_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // LinearSnapHelper settles each fling so the game item nearest the centre snaps into
        // place.
        final SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
