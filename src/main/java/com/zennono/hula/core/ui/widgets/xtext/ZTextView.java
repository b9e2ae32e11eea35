/*
 * Text view that handles taps on LinkSpan spans itself, and only when its text is Spannable. On
 * down it finds the span under the finger, marks it pressed and selects its range; a move that
 * leaves the span clears the press. A release on the span before the long-press timeout calls the
 * span's onClick, consumes the event and sends a cancel to TextView. Every other event is passed
 * on to TextView.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zennono.hula.core.ui.widgets.span.LinkSpan;

/**
 * 支持点击和设置span
 */

public class ZTextView extends AppCompatTextView {

  /**
   * Time of the last down, used to tell a tap from a long press.
   */
  private long mStartTime;

  /**
   * Span pressed at down; cleared when the finger leaves it, on release or on any other action.
   */
  private LinkSpan mSpan;

  public ZTextView(Context context) {
    super(context);
  }

  public ZTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ZTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    CharSequence text = getText();
    if (text instanceof Spannable) {
      Spannable spannable = (Spannable) text;
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        mStartTime = SystemClock.elapsedRealtime();
        mSpan = getPressedSpan(spannable, event);
        if (mSpan != null) {
          mSpan.setPressed(true);
          Selection.setSelection(spannable,
              spannable.getSpanStart(mSpan), spannable.getSpanEnd(mSpan));
        }
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        Selection.removeSelection(spannable);
        LinkSpan span = getPressedSpan(spannable, event);
        // Leaving the span, or moving onto another span, clears the press; a new span is not
        // picked up mid-gesture.
        if (mSpan != null && span != mSpan) {
          mSpan.setPressed(false);
          mSpan = null;
        }
      } else {
        // Covers up, cancel and any other action that is not down or move.
        Selection.removeSelection(spannable);
        if (mSpan != null) {
          // A release after a long hold only clears the press, without calling onClick.
          if (event.getAction() == MotionEvent.ACTION_UP && !isLongClick()) {
            mSpan.setPressed(false);
            mSpan.onClick(this);
            mSpan = null;
            // Passing a cancel to super resets its press state, so TextView never sees this release as its own click.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
          } else {
            mSpan.setPressed(false);
            mSpan = null;
          }
        }
      }
    }
    return super.onTouchEvent(event);
  }

  private boolean isLongClick() {
    long time = SystemClock.elapsedRealtime() - mStartTime;
    return time >= ViewConfiguration.getLongPressTimeout();
  }

  /**
   * Converts the touch to layout coordinates by removing the total padding (compound drawables
   * included) and adding the scroll offset, then maps it to a line and a character offset. It
   * returns the first LinkSpan covering that offset. An exception, for example when the layout is
   * not built yet, yields null.
   */
  private LinkSpan getPressedSpan(Spannable spannable, MotionEvent event) {
    try {
      int x = (int) event.getX();
      int y = (int) event.getY();
      x -= getTotalPaddingLeft();
      y -= getTotalPaddingTop();
      x += getScrollX();
      y += getScrollY();
      Layout layout = getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);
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
