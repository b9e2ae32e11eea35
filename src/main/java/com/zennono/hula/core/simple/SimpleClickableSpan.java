/*
 * Clickable text span that forwards clicks to a supplied listener and draws its text in a fixed
 * color.
 */
package com.zennono.hula.core.simple;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class SimpleClickableSpan extends ClickableSpan implements View.OnClickListener {

    private final View.OnClickListener mListener;
    private int color;

    public SimpleClickableSpan(View.OnClickListener listener, int color) {
        mListener = listener;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {

        if (mListener != null) {
            mListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Removes the underline and sets a fully transparent background (alpha 0), replacing the
        // default link look, and a null listener makes clicks do nothing.
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.bgColor = 0x00000000;
    }
}
