package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @Desc : 基于RecyclerView的封装类
 */

public class ARecyclerView extends RecyclerView {

    /**
     * Constructors only pass through; the blank-click behaviour lives in onTouchEvent.
     */
    public ARecyclerView(Context context) {
        super(context);
    }

    public ARecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ARecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnBlankClickListener mListener;  //空白处点击事件

    public void setOnBlankClickListener(OnBlankClickListener listener) {
        this.mListener = listener;
    }

    public interface OnBlankClickListener {
        void onBlankClick();
    }

    /**
     * 空白处点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the final lift of a tap is checked. Drags and scrolls reach RecyclerView, their lift
        // too, so a drag ends in a fling or at rest wherever the finger lifts.
        if (e.getAction() == MotionEvent.ACTION_UP && getScrollState() != SCROLL_STATE_DRAGGING) {
            if (findChildViewUnder(e.getX(), e.getY()) == null) {
                if (mListener != null) {
                    mListener.onBlankClick();
                }
                // A tap's up over empty space is consumed even with no listener, so RecyclerView
                // never receives that up.
                return true;
            }
        }
        return super.onTouchEvent(e);
    }
}
