/*
 * Draws bitmap bubbles that rise, fade and grow on a transparent surface placed above the window.
 * postBubble decodes a random image from the array given to setResources and adds a Bubble, whose
 * own animators move it along a curve from the bottom edge to the top edge. A RenderThread started
 * in surfaceCreated redraws each live bubble about every 20 ms and drops the faded ones. The
 * surface size must already be known from surfaceChanged when a bubble is posted, and
 * surfaceDestroyed stops the thread and empties the list.
 */
package com.zennono.hula.live.widgets;

import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BubbleSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Sleep between frames in milliseconds, giving at most about 50 frames per second before
     * drawing time is added.
     */
    private static final int FRAME_SPEED = 20;
    /**
     * Each bubble's rise and fade last this many milliseconds, and its life ends when the fade
     * reaches alpha 0.
     */
    private static final int FLOAT_DURATION = 2000;
    /**
     * Growth from scale 0 to full size ends after 600 ms, well before the 2000 ms rise is over.
     */
    private static final int SCALE_DURATION = 600;

    private final SurfaceHolder mHolder = getHolder();
    /**
     * Written by the posting thread and the render thread alike, hence the synchronized wrapper.
     */
    private List<Bubble> mBubbleList;

    private Paint mPaint;
    private int[] mResources;
    private int mWidth;
    private int mHeight;
    private RenderThread mThread;
    /**
     * Snapshot of mBubbleList used only by the render thread, so removals during a frame do not
     * disturb the iteration and new posts are drawn from the next frame on.
     */
    private List<Bubble> mRenderList;

    private Random mRandom;

    public BubbleSurfaceView(Context context) {
        super(context);
        init();
    }

    public BubbleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BubbleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Puts the surface above the window; with the translucent format below, content behind it
        // shows through the cleared pixels.
        setZOrderOnTop(true);
        mRandom = new Random();
        mBubbleList = Collections.synchronizedList(new ArrayList<>());
        mRenderList = new ArrayList<>();
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setResources(int[] resources) {
        mResources = resources;
    }

    public void postBubble() {
        try {
            if (mResources != null) {
                // With an empty array, or before surfaceChanged has set a non-zero width, a
                // nextInt(0) call throws IllegalArgumentException and the catch below drops the
                // bubble.
                int index = mRandom.nextInt(mResources.length);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoded bitmap belongs to this one bubble and is recycled by the render
                // thread once the bubble has faded out.
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), mResources[index], options);
                mBubbleList.add(new Bubble(bitmap, mWidth, mHeight, FLOAT_DURATION, SCALE_DURATION));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only one render thread runs at a time; surfaceDestroyed resets mThread to null, so a
        // recreated surface gets a fresh thread.
        if (mThread == null) {
            mThread = new RenderThread();
            mThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Bubbles read this size only when they are built, so bubbles already in flight keep their
        // old path after a resize.
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mThread != null) {
            // The loop exits after it finishes its current frame and sleep; the thread is not
            // joined.
            mThread.setRunning(false);
            mThread = null;
        }

        if (mBubbleList != null) {
            mBubbleList.clear();
        }
    }

    private class RenderThread extends Thread {
        private boolean mRunning = true;

        public void setRunning(boolean running) {
            mRunning = running;
        }

        @Override
        public void run() {
            super.run();
            while (mRunning) {
                synchronized (mHolder) {
                    Canvas canvas = mHolder.lockCanvas();
                    if (canvas != null) {
                        // CLEAR mode wipes the last frame's pixels, alpha included, so moving and
                        // faded bubbles leave no trail.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // Each frame copies the shared list, draws every bubble, then recycles and
                        // removes those whose alpha has reached 0.
                        mRenderList.clear();
                        mRenderList.addAll(mBubbleList);
                        for (Bubble bubble : mRenderList) {
                            bubble.draw(canvas, mPaint);
                            if (!bubble.isActive()) {
                                bubble.release();
                                mBubbleList.remove(bubble);
                            }
                        }
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }

                try {
                    Thread.sleep(FRAME_SPEED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An AnimatorSet started in the constructor updates the position, alpha and scale fields that
     * draw reads on the render thread.
     */
    private class Bubble {
        private Bitmap mBitmap;
        private int mAlpha = 255;
        private Point mPoint;
        private float mScale = 0;
        private Matrix mMatrix;

        private Random mRandom;

        Bubble(Bitmap bitmap, int maxWidth, int maxHeight, int floatDuration, int scaleDuration) {
            mBitmap = bitmap;
            mMatrix = new Matrix();
            mRandom = new Random();
            // For a 1000-pixel-tall surface and a 100x100 bitmap: start (100, 950), end (random x,
            // 0), control point (random x, 475), halfway up in y.
            Point p0 = new Point(bitmap.getWidth(), maxHeight - bitmap.getHeight() / 2);
            Point p3 = new Point(mRandom.nextInt(maxWidth), 0);
            int x = mRandom.nextInt(maxWidth);
            int y = Math.abs(p3.y - p0.y) / 2;
            Point p1 = new Point(x, y);
            ValueAnimator positionAnimator = ValueAnimator.ofObject(new BezierEvaluator(p1), p0, p3);
            positionAnimator.setDuration(floatDuration).addUpdateListener(valueAnimator -> mPoint = (Point) valueAnimator.getAnimatedValue());

            ValueAnimator alphaAnimator = ValueAnimator.ofInt(255, 0);
            alphaAnimator.setDuration(floatDuration).addUpdateListener(valueAnimator -> mAlpha = (int) valueAnimator.getAnimatedValue());

            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1.0F);
            scaleAnimator.setDuration(scaleDuration).addUpdateListener(valueAnimator -> mScale = (float) valueAnimator.getAnimatedValue());

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(positionAnimator, alphaAnimator, scaleAnimator);

            animatorSet.start();
        }

        public void draw(Canvas canvas, Paint paint) {
            if (isActive()) {
                paint.setAlpha(mAlpha);
                // Scales about the bitmap centre, then shifts the bitmap so that centre sits on
                // the animated point.
                mMatrix.setScale(mScale, mScale, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
                mMatrix.postTranslate(mPoint.x - mBitmap.getWidth() / 2, mPoint.y - mBitmap.getHeight() / 2);
                canvas.drawBitmap(mBitmap, mMatrix, paint);
            }
        }

        void release() {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }

        boolean isActive() {
            // Turns false once the alpha animation reaches 0 or the bitmap is recycled; the render
            // loop uses it to free the bubble.
            return mBitmap != null && !mBitmap.isRecycled() && mAlpha > 0;
        }

        // Quadratic Bezier curve from start to end through the control point
        private class BezierEvaluator implements TypeEvaluator<Point> {
            private Point controlPoint;

            BezierEvaluator(Point point) {
                controlPoint = point;
            }

            @Override
            public Point evaluate(float fraction, Point startValue, Point endValue) {
                // B(t) = (1-t)^2 P0 + 2t(1-t) P1 + t^2 P2; at t = 0.5 with y values 950, 475 and 0
                // this gives 237.5 + 237.5 + 0 = 475, and both results are truncated to int.
                float temp = 1.0f - fraction;
                float xt = temp * temp * startValue.x + 2 * fraction * temp * controlPoint.x + fraction * fraction * endValue.x;
                float yt = temp * temp * startValue.y + 2 * fraction * temp * controlPoint.y + fraction * fraction * endValue.y;
                return new Point((int) xt, (int) yt);
            }
        }
    }
}
