/*
 * Paints the text glyphs with a vertical gradient from textStartColor at the top to textEndColor
 * at the bottom, both read from XML attributes. The shader is rebuilt on each size change so the
 * gradient spans the current height.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.zennono.hula.core.R;

/**
 * 渐变字体
 */

public class GTextView extends AppCompatTextView {

  private int mStartColor;
  private int mEndColor;

  public GTextView(Context context) {
    super(context);
    init(null);
  }

  public GTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public GTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);

  }

  private void init(AttributeSet attrs) {
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GTextView);
    // Either color falls back to 0 when its attribute is not set.
    mStartColor = a.getColor(R.styleable.GTextView_textStartColor, 0);
    mEndColor = a.getColor(R.styleable.GTextView_textEndColor, 0);
    a.recycle();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    TextPaint textPaint = getPaint();
    // The gradient runs from y 0 to h in view coordinates, and CLAMP holds the end colors beyond
    // that range.
    Shader shader = new LinearGradient(0, 0, 0, h, mStartColor, mEndColor, Shader.TileMode.CLAMP);
    textPaint.setShader(shader);
  }
}
