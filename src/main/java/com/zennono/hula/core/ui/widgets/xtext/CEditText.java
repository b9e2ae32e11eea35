/*
 * Edit text that shows a clear icon at its end while it has focus and non-empty text, and empties
 * the text when that icon is tapped. onChanged re-checks visibility after text, focus or window
 * focus changes and after setShowDrawable. mShow records whether the icon is currently set, so
 * showDrawable and hideDrawable run only on a transition. The icon and its padding are each a
 * third of the view height, and an optional listener hears show, hide and click.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 带清除按钮的输入框
 */

public class CEditText extends XEditText {

  /**
   * Master switch; when false, the icon is hidden regardless of text or focus.
   */
  private boolean mShowDrawable;
  /**
   * Whether the clear icon is currently set as the end compound drawable.
   */
  private boolean mShow;
  private OnEditTextDrawableEventListener mListener;
  private int mPadding = 0;
  private int mSize = 0;

  public CEditText(Context context) {
    super(context);
  }

  public CEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  {
    // The icon starts enabled but not shown.
    mShow = false;
    mShowDrawable = true;
  }

  public boolean isShowDrawable() {
    return mShowDrawable;
  }

  public void setShowDrawable(boolean showDrawable) {
    mShowDrawable = showDrawable;
    onChanged();
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    onChanged();
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
    onChanged();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    onChanged();
  }

  private void onChanged() {
    if (!mShowDrawable) {
      if (mShow) {
        hideDrawable();
      }
    } else {
      if (StringUtils.isEmpty(getText().toString()) || !isFocused()) {
        if (mShow) {
          hideDrawable();
        }
      } else {
        if (!mShow) {
          showDrawable();
        }
      }
    }
  }

  /**
   * A height of 120 gives a 40×40 icon with 40 padding. Before layout the height is 0, and
   * onSizeChanged resizes the icon later. Any other compound drawables are replaced.
   */
  public void showDrawable() {
    Drawable clear = ContextCompat.getDrawable(getContext(), R.drawable.ico_clear_text);
    if (clear != null) {
      int size = getHeight() / 3;
      int padding = getHeight() / 3;
      clear.setBounds(0, 0, size, size);
      setCompoundDrawablesRelative(null, null, clear, null);
      setCompoundDrawablePadding(padding);
      mShow = true;
      if (mListener != null) {
        mListener.onEditTextDrawableShow(this);
      }
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Re-size an icon that was set before layout or before the height changed.
    Drawable clear = getCompoundDrawablesRelative()[2];
    if (clear != null) {
      clear.setBounds(0, 0, h / 3, h / 3);
      setCompoundDrawablesRelative(null, null, clear, null);
      setCompoundDrawablePadding(h / 3);
    }
  }

  public void hideDrawable() {
    // Removes every compound drawable, not only the clear icon.
    setCompoundDrawablesRelative(null, null, null, null);
    mShow = false;
    if (mListener != null) {
      mListener.onEditTextDrawableHide(this);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Index 2 of the relative array is the end slot.
    Drawable clear = getCompoundDrawablesRelative()[2];
    if (clear != null) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        float tx = event.getX();
        float ty = event.getY();
        int h = getHeight();
        Rect rect = clear.getBounds();
        float bufferSpace = h / 3;
        float start;
        float end;
        // In RTL the hit region is the icon's own bounds widened by a third of the height on each
        // side. In LTR it runs from the icon's start to the right edge: width 600, paddingEnd 20
        // and icon 40 accept x between 540 and 600.
        if (ApolloUtils.isRtl()) {
          start = rect.left - bufferSpace;
          end = rect.right + bufferSpace;
        } else {
          start = getWidth() - getPaddingEnd() - rect.width();
          end = getWidth();
        }
        if (tx > start && tx < end && ty > 0 && ty < h) {
          hideDrawable();
          setText("");
          if (mListener != null) {
            mListener.onEditTextDrawableClick(this);
          }
        }
      }
    }
    // A tap on the icon is still passed to super, so normal touch handling and focus continue.
    return super.onTouchEvent(event);
  }

  public void setListener(OnEditTextDrawableEventListener listener) {
    mListener = listener;
  }

  public interface OnEditTextDrawableEventListener {

    void onEditTextDrawableShow(View v);

    void onEditTextDrawableHide(View v);

    void onEditTextDrawableClick(View v);

  }

}
