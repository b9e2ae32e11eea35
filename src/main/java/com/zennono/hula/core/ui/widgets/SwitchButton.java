/*
 * A toggle switch built as a horizontal LinearLayout whose rounded GradientDrawable is the track
 * and whose single ThumbView child is a circle. The thumb's left margin sets its place: 0 when
 * off, mTargetX when on. mTargetX and the corner radius are worked out again on every measure and
 * once more after the first global layout. A click flips mChecked at once, tells the listener,
 * then animates the margin and blends the track colour; when the animation ends updateState snaps
 * the final margin and colour. setChecked applies a state straight away, with no animation and no
 * listener call.
 */
package com.zennono.hula.core.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zennono.hula.core.R;
import com.zennono.hula.core.simple.SimpleAnimatorListener;
import com.zennono.hula.core.utils.ColorUtils;
import com.zennono.hula.core.utils.ScreenUtils;

public class SwitchButton extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    
    private GradientDrawable mBackground;
    private ThumbView mThumbView;
    private LinearLayout.LayoutParams mThumbParams;
    private boolean mChecked;
    
    private int mStackNormalColor;
    private int mStackCheckedColor;
    private int mThumbColor;
    private int mThumbPadding;
    /**
     * Left margin of the thumb in the on position, in pixels.
     */
    private int mTargetX;
    private int mDuration;
    private OnCheckedChangeListener mListener;
    private ValueAnimator mAnimator;
    
    public SwitchButton(Context context) {
        super(context);
        init(null, 0, 0);
    }
    
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }
    
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, 0, 0);
    }
    
    @TargetApi(21)
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }
    
    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyleAttr, defStyleRes);
        mStackNormalColor = a.getColor(R.styleable.SwitchButton_stackNormal, ContextCompat.getColor(getContext(), R.color.colorSwitchNormal));
        mStackCheckedColor = a.getColor(R.styleable.SwitchButton_stackChecked, ContextCompat.getColor(getContext(), R.color.colorSwitchChecked));
        mThumbColor = a.getColor(R.styleable.SwitchButton_thumbNormal, Color.WHITE);
        // Padding sits around the thumb on all sides; 2 dp when the attribute is absent.
        mThumbPadding = a.getDimensionPixelOffset(R.styleable.SwitchButton_switchPadding, ScreenUtils.dipToPx(getContext(), 2));
        mDuration = a.getInteger(R.styleable.SwitchButton_animDuration, 150);
        a.recycle();
        initSwitchView();
        // mTargetX is still 0 here, so the first real position is set once a size is known.
        setChecked(false);
    }
    
    private void initSwitchView() {
        // Forced left-to-right so leftMargin always moves the thumb away from the left edge, even
        // in right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setPadding(mThumbPadding, mThumbPadding, mThumbPadding, mThumbPadding);
        mThumbView = new ThumbView(getContext());
        // Full height and wrap width; ThumbView measures its width from the height spec too, so it
        // comes out square.
        mThumbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mThumbView, mThumbParams);
        setOrientation(HORIZONTAL);
        setOnClickListener(this);
        mBackground = new GradientDrawable();
        setBackground(mBackground);
        // One-shot listener, removed in onGlobalLayout after it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    
    public void setChecked(boolean checked) {
        this.mChecked = checked;
        updateState();
    }
    
    public boolean isChecked() {
        return mChecked;
    }
    
    private void updateState() {
        if (mChecked) {
            mBackground.setColor(mStackCheckedColor);
            mThumbParams.leftMargin = mTargetX;
            mThumbParams.rightMargin = 0;
            mThumbView.setLayoutParams(mThumbParams);
        } else {
            mBackground.setColor(mStackNormalColor);
            mThumbParams.leftMargin = 0;
            mThumbParams.rightMargin = 0;
            mThumbView.setLayoutParams(mThumbParams);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Clicks during a running animation are ignored, so a second tap cannot reverse the thumb
        // mid-slide.
        if (mAnimator == null || !mAnimator.isRunning()) {
            if (mChecked) {
                mChecked = false;
                startAnimator(mTargetX, 0);
            } else {
                // The new state is stored before the slide, so isChecked and the listener see it
                // at once.
                mChecked = true;
                startAnimator(0, mTargetX);
            }
            if (mListener != null) {
                mListener.onCheckedChanged(this, mChecked);
            }
        }
    }
    
    private void startAnimator(int start, int end) {
        // The animator is built on first use and reused with new endpoints; its end callback calls
        // updateState to set the exact final margin and colour.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(start, end);
            mAnimator.setDuration(mDuration);
            mAnimator.setRepeatCount(0);
            mAnimator.addUpdateListener(mUpdateListener);
            mAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    updateState();
                }
            });
        } else {
            mAnimator.cancel();
            mAnimator.setIntValues(start, end);
        }
        mAnimator.start();
    }
    
    @Override
    public void onGlobalLayout() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        setViewParams(getWidth(), getHeight());
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the offered spec sizes; onGlobalLayout recomputes from the laid-out width and
        // height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setViewParams(width, height);
    }
    
    private void setViewParams(int width, int height) {
        // A radius of half the height gives round ends.
        mBackground.setCornerRadius(height / 2);
        // Thumb diameter is height minus both paddings; e.g. width 100, height 50, padding 4 gives
        // a 42 px thumb and a target of 100 - 42 - 8 = 50, so the thumb ends at 4 + 50 + 42 = 96,
        // one padding from the right edge.
        mTargetX = width - (height - mThumbPadding * 2) - mThumbPadding * 2;
        // Once the first click creates the animator this branch never runs again, so later layout
        // passes change mTargetX and the radius without moving the thumb.
        if (mAnimator == null) {
            updateState();
        }
    }
    
    private ValueAnimator.AnimatorUpdateListener mUpdateListener = animation -> {
        int animatedValue = (int) animation.getAnimatedValue();
        // Progress from off to on as 0..1; a value of 25 with a target of 50 blends the two track
        // colours halfway.
        float fraction = animatedValue / (float) mTargetX;
        int color = ColorUtils.calculateColor(mStackNormalColor, mStackCheckedColor, fraction);
        mBackground.setColor(color);
        // Setting the layout params with the new margin moves the thumb on the next layout pass.
        mThumbParams.leftMargin = animatedValue;
        mThumbView.setLayoutParams(mThumbParams);
    };
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mListener = listener;
    }
    
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton switchButton, boolean isChecked);
    }
    
    public class ThumbView extends View {
        
        private Paint mPaint = new Paint();
        
        public ThumbView(Context context) {
            super(context);
            // Reads the outer mThumbColor, which init loads before initSwitchView builds this
            // view.
            mPaint.setColor(mThumbColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height spec is used for both sides, so the thumb is a square as tall as the
            // track's content.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            int radius = getWidth() / 2;
            int cy = getHeight() / 2;
            // For the square thumb this is a circle filling the view; a 42 px thumb gives centre
            // (21, 21) and radius 21.
            canvas.drawCircle(radius, radius, cy, mPaint);
            super.onDraw(canvas);
        }
    }
}
