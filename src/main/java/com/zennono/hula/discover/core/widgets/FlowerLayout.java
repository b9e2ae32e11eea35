/*
 * Plays a flower burst. fly places a flower image at a given rectangle inside this FrameLayout,
 * and startAnim then grows, fades and lifts that image before removing it.
 */
package com.zennono.hula.discover.core.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;

// 礼花视图
public class FlowerLayout extends FrameLayout {

    public FlowerLayout(Context context) {
        super(context);
    }

    public FlowerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlowerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void fly(Rect location) {
        // A null rectangle adds nothing. The rectangle's top is shifted up by the status bar
        // height before it is used as the top margin.
        if (location == null) {
            return;
        }

        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.icon_dynamic_flower_btn);

        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int imageWidth = ScreenUtils.dipToPx(getContext(), 18f);
        int imageHeight = ScreenUtils.dipToPx(getContext(), 44f);
        LayoutParams params = new LayoutParams(imageWidth, imageHeight);
        // In right-to-left layouts the start margin counts from the right edge; for example, a
        // screen 1080 wide with a right edge at 300 gives 780.
        params.setMarginStart(ApolloUtils.isRtl() ? screenWidth - location.right : location.left);
        params.topMargin = location.top - statusBarHeight;

        addView(imageView, params);
        // Deferred with post so the animation starts only after the view has been added.
        post(() -> startAnim(imageView));
        // Each call adds its own image and removes it when its animation ends, so quick repeated calls
        // overlap.
    }

    private void startAnim(View view) {
        int transY = ScreenUtils.dipToPx(getContext(), 150f);
        // After a 100 ms delay, over 600 ms, the image fades from full to 0.1 alpha, doubles in
        // size and rises 150 dp, slowing as it goes.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", 1f, 0.1f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 2f), PropertyValuesHolder.ofFloat("scaleY", 1f, 2f),
                PropertyValuesHolder.ofFloat("translationY", 0, -transY));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(600);
        animator.setStartDelay(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view at the end keeps finished images from piling up in the layout.
                removeView(view);
            }
        });
        animator.start();
    }
}
