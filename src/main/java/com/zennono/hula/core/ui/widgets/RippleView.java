/*
 * Draws circles centred in the view that grow from a start radius to a maximum radius and fade as
 * they grow. While running, a repeating runnable adds a new ripple every mSpeed milliseconds. Each
 * ripple stores only its birth time, and its radius and alpha are worked out again from elapsed
 * time on every draw. onDraw removes ripples older than mDuration and schedules another draw 10 ms
 * later while any ripple remains, so the redraw loop ends by itself once the list empties after
 * stop. Sizes, timing, color, fill style and interpolator come from XML attributes or setters.
 */
package com.zennono.hula.core.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.zennono.hula.core.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RippleView extends View {

    private List<Ripple> mRippleList;
    /**
     * True between start and stop; the ripple runnable reposts itself only while this holds.
     */
    private boolean mRunning;

    // 起始半径
    private float mRadius;
    // 扩散到的半径
    private float mMaxRadius;
    // 每条波纹的时间
    private long mDuration;
    // 两个波纹之间的间隔时间
    private long mSpeed;
    /**
     * Birth time of the newest ripple, which newRipple uses to enforce the interval.
     */
    private long mTimeMark;
    private Paint mPaint;
    // 插值器
    private Interpolator mInterpolator;

    public RippleView(Context context) {
        super(context);
        init(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public RippleView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Radii and stroke width are cut to whole pixels. Defaults are radii of 0 (filled in by
     * onSizeChanged), 2000 ms per ripple, 500 ms between ripples, white, outline style and the
     * linear interpolator.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RippleView);

        mRadius = (int) attributes.getDimension(R.styleable.RippleView_rippleRadius, 0);
        mMaxRadius = (int) attributes.getDimension(R.styleable.RippleView_rippleMaxRadius, 0);
        mDuration = attributes.getInt(R.styleable.RippleView_rippleDuration, 2000);
        mSpeed = attributes.getInt(R.styleable.RippleView_rippleSpeed, 500);
        // The ripple size attribute is read as a dimension and used as the paint's stroke width.
        int number = (int) attributes.getDimension(R.styleable.RippleView_rippleSize, 0);
        int color = attributes.getColor(R.styleable.RippleView_rippleColor, Color.WHITE);
        int style = attributes.getInt(R.styleable.RippleView_rippleStyle, 0);
        int type = attributes.getInt(R.styleable.RippleView_rippleInterpolator, 0);

        attributes.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(number);
        mPaint.setColor(color);

        mRippleList = new ArrayList<>();
        setStyle(style);
        setInterpolator(type);
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Sets the interval in milliseconds between new ripples, not a movement speed.
     */
    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void setRippleSize(int size) {
        mPaint.setStrokeWidth(size);
    }

    /**
     * 用户自定义插值器
     */
    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * @param type 内置插值器类型
     */
    public void setInterpolator(int type) {
        // Types 1 to 6 pick a built-in interpolator; any other value, including the default 0,
        // falls back to linear.
        switch (type) {
            case 1:
                mInterpolator = new AccelerateInterpolator();
                break;
            case 2:
                mInterpolator = new DecelerateInterpolator();
                break;
            case 3:
                mInterpolator = new AnticipateInterpolator();
                break;
            case 4:
                mInterpolator = new OvershootInterpolator();
                break;
            case 5:
                mInterpolator = new AccelerateDecelerateInterpolator();
                break;
            case 6:
                mInterpolator = new AnticipateOvershootInterpolator();
                break;
            default:
                mInterpolator = new LinearInterpolator();
        }
    }

    /**
     * @param type 空心 0或实心 1
     */
    public void setStyle(int type) {
        // Values other than 0 and 1 keep the paint's current style.
        switch (type) {
            case 0:
                mPaint.setStyle(Paint.Style.STROKE);
                break;
            case 1:
                mPaint.setStyle(Paint.Style.FILL);
                break;
            default:
                break;
        }
    }

    public void setColor(@ColorInt int color) {
        mPaint.setColor(color);
    }

    public void setColorId(@ColorRes int resId) {
        mPaint.setColor(ContextCompat.getColor(getContext(), resId));
    }

    /**
     * Runs the runnable at once so the first ripple appears immediately; after that it repeats
     * every mSpeed.
     */
    public void start() {
        if (!mRunning) {
            mRunning = true;
            mRippleRunnable.run();
        }
    }

    /**
     * Only stops new ripples. Ripples already on screen keep growing until mDuration passes, since
     * onDraw keeps redrawing while the list is not empty.
     */
    public void stop() {
        if (mRunning) {
            mRunning = false;
            invalidate();
        }
    }

    /**
     * Unlike stop, this removes the pending runnable and drops every ripple, so the view is blank
     * on the next draw.
     */
    public void stopNow() {
        if (mRunning || !mRippleList.isEmpty()) {
            mRunning = false;
            mRippleList.clear();
            removeCallbacks(mRippleRunnable);
            invalidate();
        }
    }

    /**
     * 当控件大小改变时调用，设置mRadius,mMaxRadius的默认值
     */
    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fills in only radii that are still 0 or negative, so values from XML or setters win.
        // Example: a 200 x 100 view gives a start radius of 25 and a maximum of 50.
        float min = Math.min(w, h);
        if (mRadius <= 0) {
            mRadius = min / 4;
        }
        if (mMaxRadius <= 0) {
            mMaxRadius = min / 2;
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        if (mRippleList.isEmpty()) {
            return;
        }
        Iterator<Ripple> iterator = mRippleList.iterator();
        while (iterator.hasNext()) {
            Ripple ripple = iterator.next();
            float radius = ripple.getRadius();
            // A ripple is drawn for mDuration ms after its birth and removed on the first draw
            // after that.
            if (SystemClock.elapsedRealtime() - ripple.getTime() < mDuration) {
                mPaint.setAlpha(ripple.getAlpha());
                // All ripples share one paint, so the alpha is set just before each circle.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
            } else {
                iterator.remove();
            }
        }
        // 根据时间间隔，不断绘制
        postInvalidateDelayed(10);
    }

    /**
     * 按间隔定时添加新的波纹
     */
    private Runnable mRippleRunnable = new Runnable() {
        @Override public void run() {
            if (mRunning) {
                newRipple();
                postDelayed(mRippleRunnable, mSpeed);
            }
        }
    };

    /**
     * Adds a ripple only when at least mSpeed ms have passed since the last one. mTimeMark starts
     * at 0, so the first call always adds one.
     */
    private void newRipple() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - mTimeMark >= mSpeed) {
            Ripple ripple = new Ripple();
            mRippleList.add(ripple);
            mTimeMark = currentTime;
            invalidate();
        }
    }

    /**
     * Inner class that reads the outer fields on each call, so changes to radius, duration or
     * interpolator also affect ripples already on screen.
     */
    class Ripple {
        private long mTime = SystemClock.elapsedRealtime();

        long getTime() {
            return mTime;
        }

        // 根据半径计算透明度
        int getAlpha() {
            // Fraction of the way from start to maximum radius, passed through the interpolator a
            // second time. With the linear interpolator, radii 25 to 50 and a current radius of
            // 37.5, the fraction is 0.5 and alpha is (int) 127.5 = 127.
            float value = (getRadius() - mRadius) / (mMaxRadius - mRadius);
            value = mInterpolator.getInterpolation(value);
            value *= 255;
            return (int) (255 - value);
        }

        // 根据时间计算半径值
        float getRadius() {
            // Elapsed share of mDuration: 1000 ms into 2000 ms is 0.5, so linear interpolation
            // with radii 25 and 50 gives 37.5. Overshooting interpolators can carry the radius
            // past mMaxRadius.
            float value = ((SystemClock.elapsedRealtime() - mTime) * 1.0f) / mDuration;
            value = mInterpolator.getInterpolation(value);
            return mRadius + (mMaxRadius - mRadius) * value;
        }
    }
}
