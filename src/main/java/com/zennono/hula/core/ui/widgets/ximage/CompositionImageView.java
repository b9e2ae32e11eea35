package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws up to five round pictures composed into one square, e.g. a group avatar: one fills the
 * square, two sit side by side, three as one over two, four as two over two, five as two over
 * three. Each picture has a key so an image that arrives later can replace its placeholder.
 */
public class CompositionImageView extends View {

    private final List<String> mKeys = new ArrayList<>();
    private final List<Drawable> mDrawables = new ArrayList<>();
    private final Path mClip = new Path();

    public CompositionImageView(Context context) {
        super(context);
    }

    public CompositionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getSize() {
        return mDrawables.size();
    }

    public void clearDrawables() {
        mKeys.clear();
        mDrawables.clear();
    }

    /**
     * Adds a picture shown from a drawable resource until updateDrawable replaces it.
     */
    public void addDrawable(String key, int resId) {
        mKeys.add(key);
        mDrawables.add(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * Replaces the picture of every entry with this key.
     */
    public void updateDrawable(String key, Drawable drawable) {
        for (int i = 0; i < mKeys.size(); i++) {
            if (key == null ? mKeys.get(i) == null : key.equals(mKeys.get(i))) {
                mDrawables.set(i, drawable);
            }
        }
    }

    /**
     * Places every picture for the current size and count, then redraws.
     */
    public void layoutDrawables() {
        int size = Math.min(getWidth(), getHeight());
        int count = mDrawables.size();
        // Two rows for more than two pictures; the bottom row takes the larger half.
        int top = count > 2 ? count / 2 : count;
        int cell = count == 1 ? size : count == 5 ? size / 3 : size / 2;
        int rows = count > 2 ? 2 : 1;
        int y0 = (getHeight() - rows * cell) / 2;
        for (int i = 0; i < count; i++) {
            int row = i < top ? 0 : 1;
            int inRow = row == 0 ? top : count - top;
            int column = row == 0 ? i : i - top;
            int x = (getWidth() - inRow * cell) / 2 + column * cell;
            int y = y0 + row * cell;
            Drawable drawable = mDrawables.get(i);
            if (drawable != null) {
                drawable.setBounds(x, y, x + cell, y + cell);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDrawables();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Drawable drawable : mDrawables) {
            if (drawable == null) {
                continue;
            }
            Rect bounds = drawable.getBounds();
            mClip.reset();
            mClip.addCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(mClip);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
