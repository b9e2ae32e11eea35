/*
 * A LinkMovementMethod that highlights the LinkSpan under the finger and drops the click when the
 * press lasted at least the long-press timeout. getInstance returns one shared instance, so mSpan
 * and mStartTime belong to whichever TextView is being touched. A DOWN sets them, a MOVE may clear
 * them, and any other action clears them and decides the outcome.
 */
package com.zennono.hula.core.ui.widgets.span;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {

    private static SpanLinkMovementMethod sInstance;

    private LinkSpan mSpan;
    private long mStartTime;

    public static LinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new SpanLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartTime = SystemClock.elapsedRealtime();
            mSpan = getPressedSpan(widget, buffer, event);
            if (mSpan != null) {
                mSpan.setPressed(true);
                // Selecting the span's range marks it in the buffer for as long as it is pressed.
                Selection.setSelection(buffer, buffer.getSpanStart(mSpan), buffer.getSpanEnd(mSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            LinkSpan span = getPressedSpan(widget, buffer, event);
            if (mSpan != null && span != mSpan) {
                // Remove selection if pointer out of bounds.
                mSpan.setPressed(false);
                mSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Reached by UP, CANCEL and every other action that is not DOWN or MOVE.
            Selection.removeSelection(buffer);
            if (mSpan != null) {
                mSpan.setPressed(false);
                mSpan = null;
            }
            // Returning true skips the base class, so a held press never reaches its click
            // handling on UP; shorter presses fall through and click as usual.
            if ((SystemClock.elapsedRealtime() - mStartTime) >=
                    ViewConfiguration.getLongPressTimeout()) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private LinkSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        try {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll, then finds the line and the character offset under the touch.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that offset, and the first wins when
            // several overlap; any exception, such as from a missing layout, yields null.
            LinkSpan[] spans = spannable.getSpans(off, off, LinkSpan.class);
            if (spans.length > 0) {
                return spans[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
