/*
 * Shows a drawable through a matrix that the user can pinch-zoom, double-tap zoom and pan, held
 * inside a padded frame. onGlobalLayout builds the starting matrix so the image width fills the
 * view width minus twice horizontalPadding, and it derives the mid and max scales from that fit.
 * onTouch passes each event to a double-tap detector and then a scale detector, and pans by the
 * change in the average pointer position. Each change to scaleMatrix is followed by checkBorder
 * and setImageMatrix. When the image fits horizontally or already touches the edge it is moving
 * away from, the touch is handed back to a ViewPager parent.
 */
package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zennono.hula.core.utils.ScreenUtils;

/**
 * 缩放显示
 */
public class ZoomImageView extends XImageView implements ViewTreeObserver.OnGlobalLayoutListener,
    ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
  /**
   * Default only. onGlobalLayout resets it to startScale * 1.5 for this instance.
   */
  private float SCALE_MID = 1.5f; // 双击放大至
  /**
   * Upper bound for pinch zoom; onGlobalLayout sets it to three times startScale.
   */
  private float SCALE_MAX = 4.0f; // 最大缩放值
  /**
   * Delay in milliseconds passed to postDelayed between double-tap zoom steps; static, so one
   * value serves every instance.
   */
  private static long scaleSpeed = 6;
  private Context context;
  private int horizontalPadding = 0;
  private int verticalPadding = 0;
  /**
   * Scale at which the image width fills the padded view width; the lower bound for pinch zoom and
   * the double-tap target when zooming back out.
   */
  private float startScale = 1.0f; // 初始缩放比例
  /**
   * The drawable, size and padding used for the last matrix rebuild, compared against the current
   * values in onGlobalLayout.
   */
  private Drawable layoutDrawable;
  private int layoutWidth;
  private int layoutHeight;
  private int layoutPadding;
  /**
   * Scratch buffer reused by getScale.
   */
  private final float[] matrixValues = new float[9];
  private ScaleGestureDetector scaleGestureDetector = null;
  private Matrix scaleMatrix = new Matrix();
  private GestureDetector gestureDetector;
  /**
   * True while an AutoScaleRunnable chain runs; double-taps are ignored until it ends.
   */
  private boolean autoScale;
  /**
   * Becomes true once a move reaches touchSlop, and is cleared whenever the pointer count changes.
   */
  private boolean canDrag;
  private int lastPointerCount;
  /**
   * Average pointer position from the previous event, the origin of each pan step.
   */
  private float mLastX;
  private float mLastY;
  /**
   * With a slop of 0 the distance test in isCanDrag passes on the first move.
   */
  private int touchSlop = 0;

  public ZoomImageView(Context context) {
    this(context, null);
  }

  public ZoomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    // The context assigned on the line above is needed here for the conversion.
    setHorizontalPaddingDp(0);
    // setImageMatrix only takes effect with the MATRIX scale type.
    super.setScaleType(ImageView.ScaleType.MATRIX);
    gestureDetector = new GestureDetector(context,
        new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onDoubleTap(MotionEvent e) {
            if (autoScale) {
              return true;
            }
            float x = e.getX();
            float y = e.getY();
            // Double-tap toggles around the tap point: below SCALE_MID it zooms to SCALE_MID,
            // otherwise back to startScale. For example, with startScale 0.5, SCALE_MID is 0.75,
            // so a tap at 0.5 goes to 0.75 and a tap at 0.75 returns to 0.5.
            if (getScale() < SCALE_MID) {
              postDelayed(new AutoScaleRunnable(SCALE_MID, x, y), scaleSpeed);
              autoScale = true;
            } else {
              postDelayed(new AutoScaleRunnable(startScale, x, y), scaleSpeed);
              autoScale = true;
            }

            return true;
          }
        });
    scaleGestureDetector = new ScaleGestureDetector(context, this);
    this.setOnTouchListener(this);
  }

  @Override
  public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
    float currentScale = getScale();
    float scaleFactor = scaleGestureDetector.getScaleFactor();
    if (getDrawable() == null) {
      return true;
    }
    // Pinching out at SCALE_MAX or in at startScale is ignored. Otherwise the factor is clamped so
    // the result stays in range: at scale 2.8 with max 3 and factor 1.2, the product 3.36 is cut
    // to a factor of 3/2.8 ≈ 1.071.
    if ((currentScale < SCALE_MAX && scaleFactor > 1.0f)
        || (currentScale > this.startScale && scaleFactor < 1.0f)) {
      if (scaleFactor * currentScale < this.startScale) {
        scaleFactor = this.startScale / currentScale;
      }
      if (scaleFactor * currentScale > SCALE_MAX) {
        scaleFactor = SCALE_MAX / currentScale;
      }
      scaleMatrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(),
          scaleGestureDetector.getFocusY());
      checkBorder();
      setImageMatrix(scaleMatrix);
    }
    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

  }

  /**
   * Animates by multiplying the scale by BIGGER or SMALLER per step until it passes the target,
   * then snaps to the target exactly and clears autoScale. From 1.0 to 1.5, six steps of 1.07
   * reach about 1.5007, and the final delta of 1.5/1.5007 corrects the overshoot.
   */
  private class AutoScaleRunnable implements Runnable {
    private static final float BIGGER = 1.07f;
    private static final float SMALLER = 0.93f;
    private float targetScale = 0F;
    private float tmpScale = 0F;
    private float x;
    private float y;

    public AutoScaleRunnable(float targetScale, float x, float y) {
      this.targetScale = targetScale;
      this.x = x;
      this.y = y;
      if (getScale() < targetScale) {
        tmpScale = BIGGER;
      } else {
        tmpScale = SMALLER;
      }
    }

    @Override
    public void run() {
      scaleMatrix.postScale(tmpScale, tmpScale, x, y);
      ZoomImageView.this.checkBorder();
      ZoomImageView.this.setImageMatrix(ZoomImageView.this.scaleMatrix);

      final float currentScale = ZoomImageView.this.getScale();

      if ((tmpScale > 1f && currentScale < targetScale)
          || (tmpScale < 1f && targetScale < currentScale)) {
        ZoomImageView.this.postDelayed(this, scaleSpeed);
      } else {
        // 设置成目标缩放值，保证由于放大过程中的取值造成最终的值不精确
        final float deltaScale = targetScale / currentScale;
        ZoomImageView.this.scaleMatrix.postScale(deltaScale, deltaScale, x, y);
        ZoomImageView.this.checkBorder();
        ZoomImageView.this.setImageMatrix(scaleMatrix);
        autoScale = false;
      }
    }
  }

  /**
   * Maps the drawable's intrinsic bounds through scaleMatrix into view coordinates; with no
   * drawable it returns an empty rect at the origin.
   */
  private RectF getMatrixRectF() {
    Matrix matrix = this.scaleMatrix;
    RectF rectF = new RectF();
    Drawable drawable = getDrawable();
    if (drawable != null) {
      rectF.set(0.0F, 0.0F, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
      matrix.mapRect(rectF);
    }

    return rectF;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // A double tap consumes the event, so it is neither scaled nor panned.
    if (gestureDetector.onTouchEvent(motionEvent)) {
      return true;
    }
    this.scaleGestureDetector.onTouchEvent(motionEvent);
    int pointerCount = motionEvent.getPointerCount();
    float x = 0.0F;
    float y = 0.0F;

    // Averaging all pointers lets a two-finger pinch also pan by the movement of its centre.
    for (int i = 0; i < pointerCount; ++i) {
      x += motionEvent.getX(i);
      y += motionEvent.getY(i);
    }

    x /= (float) pointerCount;
    y /= (float) pointerCount;
    // When a finger is added or lifted, the average jumps, so the origin is reset and drag must be
    // re-qualified to avoid a sudden pan.
    if (pointerCount != this.lastPointerCount) {
      this.canDrag = false;
      this.mLastX = x;
      this.mLastY = y;
    }

    this.lastPointerCount = pointerCount;
    // For action codes 1 and 3 the stored pointer count is zeroed, so the next event resets the
    // origin; code 2 pans and then advances the origin.
    switch (motionEvent.getAction()) {
      case 1:
      case 3:
        this.lastPointerCount = 0;
        break;
      case 2:
        this.checkMove(x, y);
        this.mLastX = x;
        this.mLastY = y;
        break;
      default:
        break;
    }

    return true;
  }

  /**
   * Pans by the delta but locks an axis on which the image fits the frame. The ViewPager may take
   * the gesture when the image fits horizontally, sits exactly at its left frame edge while moving
   * right, or sits at its right edge while moving left; in any other case it is kept from
   * intercepting.
   */
  private void checkMove(float x, float y) {
    float dx = x - mLastX;
    float dy = y - mLastY;
    if (!canDrag) {
      canDrag = isCanDrag(dx, dy);
    }
    if (canDrag) {
      if (getDrawable() != null) {
        RectF rectF = getMatrixRectF();
        if (rectF.height() <= getHeight() - this.verticalPadding * 2) dy = 0;
        if (rectF.width() <= getWidth() - this.horizontalPadding * 2) {
          dx = 0;
          nextPage(true);
        } else if (rectF.left == this.horizontalPadding && dx > 0) {
          nextPage(true);
        } else if (rectF.right == getWidth() - this.horizontalPadding && dx < 0) {
          nextPage(true);
        } else {
          nextPage(false);
        }
        scaleMatrix.postTranslate(dx, dy);
        checkBorder();
        setImageMatrix(scaleMatrix);
      } else {
        nextPage(true);
      }
    } else {
      nextPage(true);
    }
  }

  /**
   * true lets a ViewPager parent intercept the touch and false blocks it; this only applies when
   * the direct parent is a ViewPager.
   */
  private void nextPage(boolean b) {
    if (getParent() instanceof ViewPager) {
      getParent().requestDisallowInterceptTouchEvent(!b);
    }
  }

  public final float getScale() {
    scaleMatrix.getValues(matrixValues);
    // Reads only the x scale, which here matches the y scale because every scale in this class is
    // uniform.
    return matrixValues[Matrix.MSCALE_X];
  }

  @SuppressWarnings("deprecation")
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The listener is registered only while attached and removed on detach.
    getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  @SuppressWarnings("deprecation")
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }

  @Override
  public void onGlobalLayout() {
    // A global layout rebuilds the matrix only when the drawable, size or padding changed, so
    // zoom and pan survive unrelated layout passes.
    Drawable drawable = getDrawable();
    int width = getWidth(), height = getHeight();
    if (drawable == layoutDrawable && width == layoutWidth && height == layoutHeight
        && horizontalPadding == layoutPadding) return;
    layoutDrawable = drawable;
    layoutWidth = width;
    layoutHeight = height;
    layoutPadding = horizontalPadding;
    scaleMatrix = new Matrix();
    if (drawable == null) return;
    // Makes the frame square, with its height equal to the padded width, and centres it
    // vertically: 1080×1920 with padding 0 gives 420, so the frame spans y 420 to 1500.
    verticalPadding = (height - (width - this.horizontalPadding * 2)) / 2;

    int drawableWidth = drawable.getIntrinsicWidth();
    int drawableHeight = drawable.getIntrinsicHeight();
    // A 1080-wide view with padding 0 and a 540-wide drawable gives a scale of 2.0, a SCALE_MID of
    // 3.0 and a SCALE_MAX of 6.0.
    float scale = (1.0F * width - this.horizontalPadding * 2) / (float) drawableWidth;
    startScale = scale;
    SCALE_MID = startScale * 1.5f;
    SCALE_MAX = startScale * 3f;
    // Centres the drawable at its intrinsic size, then scales about the view centre so it stays
    // centred.
    scaleMatrix.postTranslate((float) ((width - drawableWidth) / 2),
        (float) ((height - drawableHeight) / 2));
    scaleMatrix.postScale(scale, scale, (float) (width / 2), (float) (height / 2));
    setImageMatrix(scaleMatrix);
  }

  /**
   * On each axis where the image is at least the frame size (within 0.01), it translates the image
   * back so no gap shows between an image edge and the frame edge; an image with its left edge at
   * 30 in a frame starting at 0 moves by -30. Smaller axes are left alone, and only translation is
   * applied.
   */
  private void checkBorder() {
    RectF rectF = this.getMatrixRectF();
    float deltaX = 0.0F;
    float deltaY = 0.0F;
    int width = this.getWidth();
    int height = this.getHeight();
    if (rectF.width() + 0.01D >= (double) (width - this.horizontalPadding * 2)) {
      if (rectF.left > (float) this.horizontalPadding) {
        deltaX = -rectF.left + (float) this.horizontalPadding;
      }

      if (rectF.right < (float) (width - this.horizontalPadding)) {
        deltaX = (float) (width - this.horizontalPadding) - rectF.right;
      }
    }

    if (rectF.height() + 0.01D >= (double) (height - this.verticalPadding * 2)) {
      if (rectF.top > (float) this.verticalPadding) {
        deltaY = -rectF.top + (float) this.verticalPadding;
      }

      if (rectF.bottom < (float) (height - this.verticalPadding)) {
        deltaY = (float) (height - this.verticalPadding) - rectF.bottom;
      }
    }

    this.scaleMatrix.postTranslate(deltaX, deltaY);
  }

  private boolean isCanDrag(float dx, float dy) {
    return Math.sqrt((double) (dx * dx + dy * dy)) >= (double) this.touchSlop;
  }

  /**
   * Changes take effect at the next global layout, because the new padding no longer matches
   * layoutPadding and the matrix is rebuilt.
   */
  public void setHorizontalPadding(int padding) {
    this.horizontalPadding = padding;
  }

  /**
   * Stores the value returned by ScreenUtils.dipToPx for the given amount.
   */
  public void setHorizontalPaddingDp(int padding) {
    this.horizontalPadding = ScreenUtils.dipToPx(context, padding);
  }
}
