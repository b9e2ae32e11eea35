/*
 * Edit text drawn as a row of mMaxLength equal cells, with one mark for each typed character.
 * onTextChanged records the text length and repaints. onDraw fills the background, draws each
 * cell's border in the chosen BorderStyle, then puts a circle, point or character in each of the
 * first mInputLength cells according to DrawStyle. init hides the cursor and builds the paints
 * from the color fields, and setCustomStyle and setRectColor restyle the view and repaint it.
 */
package com.zennono.hula.core.ui.widgets.xtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;

/**
 * 分格输入框
 */

public class SectionEditText extends XEditText {
  private int mBackColor;
  private Paint mBackPaint;
  private int mRectColor;
  private Paint mRectPaint;
  private Rect mRect;
  private int mCenterColor;
  private Paint mCenterPaint;
  /**
   * Defaults to CIRCLE marks and BOTTOM borders.
   */
  private int mDrawStyle = 1;
  private int mBorderStyle = 2;
  /**
   * When non-null, this string is drawn in every filled cell instead of the typed character.
   */
  private String mCenterText;
  /**
   * Number of cells drawn, 6 by default.
   */
  private int mMaxLength;
  private int mInputLength;
  private int mCenterSize;
  /**
   * Top and bottom inset of each cell, in pixels.
   */
  private int mVerticalPadding;
  private int mCellSpacing;
  /**
   * Stroke width of the BOTTOM line; init sets it to the pixel value ScreenUtils.dipToPx returns
   * for 1.0.
   */
  private int mBorderSize;

  public SectionEditText(Context context) {
    super(context);
    // Defaults are set after super returns and before init, which builds the paints from these
    // colors.
    this.mBackColor = -1;
    this.mCenterColor = -16777216;
    this.mRectColor = -16777216;
    this.mCenterText = null;
    this.mMaxLength = 6;
    this.mCenterSize = 10;
    this.mVerticalPadding = 2;
    this.mCellSpacing = 0;
    this.mBorderSize = 0;
    this.init();
  }

  public SectionEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mBackColor = -1;
    this.mCenterColor = -16777216;
    this.mRectColor = -16777216;
    this.mCenterText = null;
    this.mMaxLength = 6;
    this.mCenterSize = 10;
    this.mVerticalPadding = 2;
    this.mCellSpacing = 0;
    this.mBorderSize = 0;
    this.init();
  }

  public SectionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.mBackColor = -1;
    this.mCenterColor = -16777216;
    this.mRectColor = -16777216;
    this.mCenterText = null;
    this.mMaxLength = 6;
    this.mCenterSize = 10;
    this.mVerticalPadding = 2;
    this.mCellSpacing = 0;
    this.mBorderSize = 0;
    this.init();
  }

  /**
   * Calling init again recreates all three paints from the current color fields.
   */
  public void init() {
    this.setCursorVisible(false);
    this.mRect = new Rect();
    this.mBorderSize = ScreenUtils.dipToPx(getContext(), 1.0F);
    this.mBackPaint = new Paint();
    this.mBackPaint.setColor(this.mBackColor);
    this.mCenterPaint = new Paint();
    this.mCenterPaint.setColor(this.mCenterColor);
    this.mCenterPaint.setStyle(Paint.Style.FILL);
    this.mCenterPaint.setAntiAlias(true);
    this.mRectPaint = new Paint();
    this.mRectPaint.setColor(this.mRectColor);
    this.mRectPaint.setStyle(Paint.Style.STROKE);
    this.mRectPaint.setAntiAlias(true);
  }

  public void setListener() {
  }

  public void deleteText() {
  }

  public void inputText() {
  }

  public void setPadding() {
  }

  public void setBackground() {
  }

  public void setBottomLine() {
  }

  /**
   * rectColor is passed through CompatUtils.getColor(getContext(), ...) before it is applied to
   * the border paint.
   */
  public void setCustomStyle(int draw, int border, int space, int rectColor) {
    this.mDrawStyle = draw;
    this.mBorderStyle = border;
    this.mCellSpacing = space;
    this.mRectColor = CompatUtils.getColor(getContext(),rectColor);
    this.mRectPaint.setColor(this.mRectColor);
    this.invalidate();
  }

  public void setRectColor(int rectColor) {
    this.mRectColor = CompatUtils.getColor(getContext(),rectColor);
    this.mRectPaint.setColor(this.mRectColor);
    this.invalidate();
  }

  public void clearText() {
    this.setText("");
    this.invalidate();
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = this.getWidth();
    int height = this.getHeight();
    canvas.drawRect(0.0F, 0.0F, (float) width, (float) height, this.mBackPaint);
    // Cell width after removing the gaps: a width of 600, spacing 12 and 6 cells give (600 − 60) /
    // 6 = 90.
    int interval = (width - this.mCellSpacing * (this.mMaxLength - 1)) / this.mMaxLength;
    for (int cell = 0; cell < this.mMaxLength; ++cell) {
      // Left edge of the cell; with the numbers above, cell 2 starts at (12 + 90) × 2 = 204 and
      // ends at 294.
      int space = (this.mCellSpacing + interval) * cell;
      this.mRect.left = space;
      this.mRect.top = this.mVerticalPadding;
      this.mRect.right = interval + space;
      // The bottom inset mirrors the top inset.
      this.mRect.bottom = height - this.mRect.top;
      switch (this.mBorderStyle) {
        case BorderStyle.RECT:
          this.mRectPaint.setStyle(Paint.Style.STROKE);
          canvas.drawRect(this.mRect, this.mRectPaint);
          break;
        case BorderStyle.BOTTOM:
          // The line is drawn along each cell's inset bottom edge, mBorderSize thick.
          this.mRectPaint.setStyle(Paint.Style.FILL);
          this.mRectPaint.setStrokeWidth(mBorderSize);
          canvas.drawLine(this.mRect.left, this.mRect.bottom, this.mRect.right, this.mRect.bottom,
              this.mRectPaint);
          break;
        case BorderStyle.DIVIDER:
          break;
      }
    }

    // Only cells holding input get a mark. Cell 2 in the example above gets pointX = 45 + 204 =
    // 249, the cell's centre.
    for (int cell = 0; cell < mInputLength; ++cell) {
      int pointX = interval / 2 + (this.mCellSpacing + interval) * cell;
      int pointY = height / 2;
      switch (this.mDrawStyle) {
        case DrawStyle.CIRCLE:
          canvas.drawCircle(pointX, pointY, mCenterSize, mCenterPaint);
          break;
        case DrawStyle.POINT:
          canvas.drawPoint(pointX, pointY, mCenterPaint);
          break;
        case DrawStyle.TEXT:
          // drawText treats pointY as the baseline and, with default alignment, pointX as the left
          // start.
          if (this.mCenterText != null)
            canvas.drawText(mCenterText, pointX, pointY, mCenterPaint);
          else {
            // Otherwise it draws the character typed into this cell.
            canvas.drawText(getText().toString().substring(cell, cell + 1),
                pointX, pointY, mCenterPaint);
          }
          break;
      }
    }
  }

  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // The text length sets how many cells onDraw fills.
    this.mInputLength = text.toString().length();
    this.invalidate();
  }

  /**
   * Values accepted for mDrawStyle.
   */
  public class DrawStyle {
    public static final int CIRCLE = 1;
    public static final int POINT = 2;
    public static final int TEXT = 3;

    public DrawStyle() {
    }
  }

  /**
   * Values accepted for mBorderStyle; DIVIDER draws no border.
   */
  public class BorderStyle {
    public static final int RECT = 1;
    public static final int BOTTOM = 2;
    public static final int DIVIDER = 3;

    public BorderStyle() {
    }
  }
}
