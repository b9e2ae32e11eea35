/*
 * Draws a vertical column of index labels spaced evenly over the height inside the padding, and
 * turns a touch or drag on it into the label under the finger. The touch handler stores the chosen
 * row in mIndex, which onDraw reads to colour and bold that label. Each change of row shows the
 * label in an optional bound tip TextView and calls the listener. Lifting or cancelling the touch
 * clears the highlight, hides the tip and restores the idle background. The setters only store
 * values, so a change appears on the next redraw.
 */
package com.zennono.hula.core.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SlideIndexBar extends View {

    private String[] mIndexNames = new String[]{"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private Paint mPaint = new Paint();
    /**
     * Highlighted row, starting at 0 so the first label is bold until a touch ends; -1 after
     * release means none. onTouchEvent compares against it so a drag within one row reports only
     * once.
     */
    private int mIndex;
    private int mTextSize = 24;
    private Typeface mTypeface = Typeface.DEFAULT;
    private int mTextColor = Color.BLACK;
    private int mTextColor2 = Color.BLACK;
    private int mBackground = Color.TRANSPARENT;
    private int mBackground2 = Color.parseColor("#4D000000");
    private OnIndexChangeListener mListener;
    private TextView mTipView;

    public SlideIndexBar(Context context) {
        super(context);
    }

    public SlideIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SlideIndexBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public String[] getIndexNames() {
        return mIndexNames;
    }

    /**
     * Also changes how touches map to rows, since onTouchEvent divides by this array's length.
     */
    public void setIndexNames(String[] indexNames) {
        this.mIndexNames = indexNames;
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.mTypeface = typeface;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    public void setTextColor2(int textColor2) {
        this.mTextColor2 = textColor2;
    }

    public void setBackground(int background) {
        this.mBackground = background;
    }

    public void setBackground2(int background2) {
        this.mBackground2 = background2;
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * The tip view gets the current name and becomes visible while a finger moves between rows,
     * and is hidden on release.
     */
    public void bind(@NonNull TextView tipView) {
        this.mTipView = tipView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        float w = getWidth();
        float h = getHeight() - paddingTop - paddingBottom;

        int count = mIndexNames.length;
        // Every row gets the same share, e.g. 560 px with no padding and 28 names gives 20 px a
        // row.
        float itemHeight = h / count;
        for (int i = 0; i < count; i++) {
            // All paint settings are applied again each pass because reset() at the end of the
            // loop wipes them, including the bold flag.
            mPaint.setColor(mTextColor);
            mPaint.setTypeface(mTypeface);
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(mTextSize);
            if (i == mIndex) {
                mPaint.setColor(mTextColor2);
                mPaint.setFakeBoldText(true);
            }
            // Centres the label horizontally by moving left half its measured width.
            float x = w / 2 - mPaint.measureText(mIndexNames[i]) / 2;
            // drawText takes a baseline, so this puts the baseline at the row's middle; with 20 px
            // rows, row 12 is drawn at y = 250.
            float y = paddingTop + i * itemHeight + itemHeight / 2;
            canvas.drawText(mIndexNames[i], x, y, mPaint);
            // Clears the bold flag so only the highlighted row is bold.
            mPaint.reset();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        // Maps the touch over the padded height, as onDraw does; with no padding, height 560 and 28
        // names, y = 250 gives 12. Out-of-range results are dropped below.
        int index = (int) ((y - getPaddingTop()) / (getHeight() - getPaddingTop() - getPaddingBottom()) * mIndexNames.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(mBackground);
            mIndex = -1;
            invalidate();
            if (mTipView != null) {
                mTipView.setVisibility(INVISIBLE);
            }
        } else {
            // Down and move events show the pressed background even when the finger is outside
            // every row.
            setBackgroundColor(mBackground2);
            if (mIndex != index) {
                // On a drop mIndex keeps the last valid row, so the tip and listener are left
                // unchanged.
                if (index >= 0 && index < mIndexNames.length) {
                    mIndex = index;
                    invalidate();
                    String name = mIndexNames[mIndex];
                    if (mTipView != null) {
                        mTipView.setText(name);
                        mTipView.setVisibility(VISIBLE);
                    }
                    if (mListener != null) {
                        mListener.onIndexChanged(mIndex, name);
                    }
                }
            }
        }
        // Returning true claims the gesture, so this view keeps getting the move and up events.
        return true;
    }

    public interface OnIndexChangeListener {
        void onIndexChanged(int index, String name);
    }
}
