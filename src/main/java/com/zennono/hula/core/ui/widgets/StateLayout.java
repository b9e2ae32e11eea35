/*
 * Shows a status strip built from an inflated image view and text view, found by id once inflation
 * ends. startLoading shows a spinning image with optional text, setRefresh shows a still image
 * with a message, and clearState hides the whole strip. mState records which of these was applied
 * last; isLoading and isRefresh read it, and a tap on the image calls the refresh listener only in
 * the refresh state. Every method that touches the image or text needs onFinishInflate to have run
 * with both child ids present.
 */
package com.zennono.hula.core.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.StringUtils;

public class StateLayout extends LinearLayout implements View.OnClickListener {
    
    public static final int STATE_NONE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_REFRESH = 3;
    public static final int STATE_TEXT_TIP = 4;
    
    private ImageView mImageView;
    private TextView mTextView;
    private int mState = STATE_NONE;
    
    private OnRefreshListener mListener;
    
    
    public StateLayout(Context context) {
        super(context);
    }
    
    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @TargetApi(21)
    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The two children must come from the inflated layout; the plain constructors create none.
        mImageView = findViewById(R.id.common_state_image_iv);
        mTextView = findViewById(R.id.common_state_text_tv);
        mImageView.setOnClickListener(this);
    }
    
    public void clearState() {
        mState = STATE_NONE;
        // Stops the loading spin so the hidden image is not left animating.
        mImageView.clearAnimation();
        setVisibility(GONE);
    }
    
    public void setRefresh(int resId) {
        // resId is a string resource, not text.
        setRefresh(getContext().getString(resId));
    }
    
    public void setRefresh(String text) {
        setVisibility(VISIBLE);
        mImageView.setVisibility(VISIBLE);
        mTextView.setVisibility(VISIBLE);
        // Removes any loading rotation before the still refresh image is shown.
        mImageView.clearAnimation();
        mImageView.setImageResource(R.drawable.common_refresh_image);
        mTextView.setText(text);
        mState = STATE_REFRESH;
    }
    
    public void startLoading() {
        startLoading(null);
    }
    
    public void startLoading(String text) {
        mState = STATE_LOADING;
        setVisibility(VISIBLE);
        mImageView.setVisibility(VISIBLE);
        // The text row shows only when StringUtils.isEmpty reports the text as non-empty;
        // startLoading() passes null for an image-only spinner.
        mTextView.setVisibility(!StringUtils.isEmpty(text) ? VISIBLE : GONE);
        mImageView.setImageResource(R.drawable.new_loading);
        mTextView.setText(text);
        
        mImageView.clearAnimation();
        // One full turn about the image's own centre, repeated forever in 800 ms laps at a
        // constant speed because of the linear interpolator.
        RotateAnimation animation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());
        mImageView.setAnimation(animation);
        animation.startNow();
    }
    
    public boolean isRefresh() {
        return mState == STATE_REFRESH;
    }
    
    public boolean isLoading() {
        return mState == STATE_LOADING;
    }
    
    /**
     * Takes a colour resource id and resolves it through ContextCompat, not a colour value.
     */
    public void setTextColor(@ColorRes int colorResId) {
        mTextView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }
    
    public void setRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }
    
    @Override
    public void onClick(View v) {
        // Taps while loading or cleared are ignored.
        if (mState == STATE_REFRESH) {
            if (mListener != null) {
                mListener.onStateRefresh();
            }
        }
    }
    
    public interface OnRefreshListener {
        void onStateRefresh();
    }
}
