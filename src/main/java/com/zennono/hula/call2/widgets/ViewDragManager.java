/*
 * Lets a view be dragged by touch inside its parent, keeping a margin of mPadding on every side,
 * and turns a touch without dragging into a click. bind attaches a fresh instance per view, so
 * each view keeps its own start point and moved flag.
 */
package com.zennono.hula.call2.widgets;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class ViewDragManager implements View.OnTouchListener {

    private int mPadding;
    private Point mPoint;
    private boolean mMoved;

    private ViewDragManager(int padding) {
        mPoint = new Point();
        mPadding = padding;
    }

    public static void bind(View target, int padding) {
        ViewDragManager manager = new ViewDragManager(padding);
        if (target != null) {
            target.setOnTouchListener(manager);
        }
    }

    public static void unBind(View target) {
        if (target != null) {
            target.setOnTouchListener(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                // mPoint is not updated on MOVE: the view follows the finger, so the view-local
                // touch position returns near this point and each dx is just the step since the
                // last move.
                mPoint.set((int) event.getX(), (int) event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                moveView(v, event);
                break;

            case MotionEvent.ACTION_UP:
                mPoint.set(0, 0);
                if (!mMoved) {
                    v.performClick();
                }
                break;
        }
        // All events are consumed, so the view's click only happens through performClick above.
        return true;
    }

    private void moveView(View target, MotionEvent event) {
        View parent = (View) target.getParent();
        int max_left = parent.getWidth() - mPadding;
        int max_top = parent.getHeight() - mPadding;
        int viewWidth = target.getWidth();
        int viewHeight = target.getHeight();
        int dx = (int) (event.getX() - mPoint.x);
        int dy = (int) (event.getY() - mPoint.y);
        // Steps of 10px or less on both axes are ignored.
        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
            mMoved = true;
            int left = target.getLeft() + dx;
            int right = left + viewWidth;
            int top = target.getTop() + dy;
            int bottom = top + target.getHeight();
            // Example: parent 1080 wide, padding 30, view 300 wide gives max_left 1050, so a left
            // of 900 (right 1200) is pulled back to 750 to 1050.
            if (left < mPadding) {
                right = mPadding + viewWidth;
                left = mPadding;
            } else if (right > max_left) {
                left = max_left - viewWidth;
                right = max_left;
            }
            if (top < mPadding) {
                bottom = mPadding + viewHeight;
                top = mPadding;
            } else if (bottom > max_top) {
                top = max_top - viewHeight;
                bottom = max_top;
            }
            target.layout(left, top, right, bottom);
        }
    }
}
