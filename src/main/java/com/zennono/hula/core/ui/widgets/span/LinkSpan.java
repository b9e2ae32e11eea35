/*
 * A clickable text span tagged with a link type. It hands clicks to its listener and draws itself
 * in the link colour without an underline, with a light grey background while marked pressed;
 * SpanLinkMovementMethod sets that pressed flag during a touch.
 */
package com.zennono.hula.core.ui.widgets.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

    public static final int OTHER = -1;
    public static final int USER = 1;
    public static final int VERIFICATION = 2;
    public static final int WEB_ADDRESS = 3;
    public static final int MAIL_ADDRESS = 4;
    public static final int PHONE_NUMBER = 5;

    /**
     * Stays OTHER when the span is built through the package-private constructor.
     */
    private int mLinkType = OTHER;
    private LinkSpanClickListener mListener;
    private boolean mPressed;

    LinkSpan(LinkSpanClickListener listener) {
        mListener = listener;
    }

    public LinkSpan(int linkType, LinkSpanClickListener listener) {
        mListener = listener;
        mLinkType = linkType;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View widget) {
        // A click does nothing when no listener was given.
        if (mListener != null) {
            mListener.onLinkSpanClick(this, widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ds.linkColor);
        if (mPressed) {
            ds.bgColor = Color.LTGRAY;
        } else {
            // A bgColor of 0 is fully transparent, so an unpressed span draws no background.
            ds.bgColor = 0;
        }
        ds.setUnderlineText(false);
    }

    public void setPressed(boolean pressed) {
        mPressed = pressed;
    }

    public int getLinkType() {
        return mLinkType;
    }

    public interface LinkSpanClickListener<Span extends LinkSpan> {
        void onLinkSpanClick(Span span, View widget);
    }

}
