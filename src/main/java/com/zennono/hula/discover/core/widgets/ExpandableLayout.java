/*
 * Shows a text view that collapses to six lines when the text is longer, plus a switch view that
 * toggles between collapsed and full height with an animated height change. setText stores the
 * item id, open state and text, and flags a relayout. The next onMeasure measures the full text,
 * records the full text height, the collapsed height and the space outside the text, and hides the
 * switch when the text fits. Clicks on the text or the switch flip the state, report it to an
 * OnExpandableListener and animate the layout between mMinHeight and the full height.
 */
package com.zennono.hula.discover.core.widgets;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.ui.widgets.xtext.ZTextView;
import com.zennono.hula.discover.R;

public class ExpandableLayout extends LinearLayout implements View.OnClickListener {
    private boolean mExpanded;
    /**
     * Full height of the text with no line limit, recorded only when the text runs past MAX_LINES.
     */
    private int mTextHeight;
    /**
     * Measured height of the whole layout while collapsed; the collapse animation ends at this
     * height.
     */
    private int mMinHeight;
    /**
     * Height of the layout not taken by the text view; it is subtracted from each animated height
     * to get the text view's max height.
     */
    private int mMargin;
    private boolean mAnimating;
    /**
     * Set by setText so the next onMeasure recomputes lines and heights, and cleared by that pass.
     */
    private boolean mRelayout;
    private String mItemId;

    private ZTextView mContentView;
    private TextView mSwitchView;

    private OnExpandableListener mListener;

    private static final int DURATION = 200;
    private static final int MAX_LINES = 6;

    public ExpandableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
    }

    @Override
    public void setOrientation(int orientation) {
        // Ignores the argument, so the layout always stays vertical.
        super.setOrientation(VERTICAL);
    }

    @Override
    public void onClick(View view) {
        // A hidden switch means the text fits in six lines, so there is nothing to toggle.
        if (mSwitchView.getVisibility() != VISIBLE) {
            return;
        }

        mExpanded = !mExpanded;
        setState();

        if (mListener != null) {
            // The listener hears the new state here and again when the animation ends.
            mListener.onExpandStateChanged(mItemId, mExpanded);
        }

        mAnimating = true;

        final int finalHeight;
        if (mExpanded) {
            // Adds the hidden part of the text to the current height. For example, a height of 200
            // with a 150 text view and 400 of full text gives 200 + 400 - 150 = 450.
            finalHeight = getHeight() + mTextHeight - mContentView.getHeight();
        } else {
            finalHeight = mMinHeight;
        }

        Animation animation = new ExpandCollapseAnimation(this, getHeight(), finalHeight);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout params keep the last animated height until setText resets them to
                // WRAP_CONTENT.
                clearAnimation();
                mAnimating = false;

                if (mListener != null) {
                    mListener.onExpandStateChanged(mItemId, mExpanded);
                }
            }
        });

        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the height animation runs, touches are intercepted here instead of reaching the
        // children.
        return mAnimating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mContentView = findViewById(R.id.expandable_content_view);
        mSwitchView = findViewById(R.id.expandable_switch_view);

        mSwitchView.setOnClickListener(this);
        mContentView.setOnClickListener(this);

        setState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Outside a relayout this is a plain measure, so heights set by the animation hold.
        if (!mRelayout || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        mRelayout = false;
        // Measures first with no line limit and no switch, to learn the true line count.
        mSwitchView.setVisibility(View.GONE);
        mContentView.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mContentView.getLineCount() <= MAX_LINES) {
            return;
        }

        // Read right after measuring, when the text layout that getTextViewHeight needs exists.
        mTextHeight = getTextViewHeight(mContentView);

        mContentView.setMaxLines(MAX_LINES);

        // Collapsed measure: six lines plus the switch, which gives mMinHeight.
        mSwitchView.setVisibility(View.VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Posted because getHeight only reflects a completed layout; the margin is the layout
        // height minus the text view height.
        mContentView.post(() -> {
            final int totalHeight = getHeight();
            final int textHeight = mContentView.getHeight();
            mMargin = totalHeight - textHeight;
        });
        mMinHeight = getMeasuredHeight();

        // Expanded items are measured again at full length so they open fully, while mMinHeight
        // still holds the collapsed height.
        if (mExpanded) {
            mContentView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setText(String itemId, CharSequence charSequence, boolean isOpen) {
        clearAnimation();

        mItemId = itemId;
        mExpanded = isOpen;
        mRelayout = true;
        setState();
        setText(charSequence);

        // Drops any fixed height left by an earlier animation so the new text measures freely.
        // This needs layout params, so the view must already be in a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    private void setState() {
        mSwitchView.setText(mExpanded ? R.string.collapse_text : R.string.show_full_text);
    }

    private void setText(final CharSequence text) {
        mContentView.setText(text, TextView.BufferType.SPANNABLE);
    }

    private static int getTextViewHeight(TextView textView) {
        Layout layout = textView.getLayout();
        // The top of line lineCount is the bottom of the last line; the compound padding above and
        // below is then added.
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return desired + padding;
    }

    public void setListener(OnExpandableListener listener) {
        mListener = listener;
    }

    class ExpandCollapseAnimation extends Animation {
        private final View mTargetView;
        private final int mStartHeight;
        private final int mEndHeight;

        ExpandCollapseAnimation(View view, int startHeight, int endHeight) {
            mTargetView = view;
            mStartHeight = startHeight;
            mEndHeight = endHeight;
            setDuration(DURATION);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Interpolates linearly between the two heights; for example, 200 to 450 at 0.5 gives
            // 325. The text view is capped at that height minus mMargin, so its text is clipped as
            // the layout moves.
            int newHeight = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
            mContentView.setMaxHeight(newHeight - mMargin);

            ViewGroup.LayoutParams params = mTargetView.getLayoutParams();
            params.height = newHeight;

            mTargetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that each frame changes the view's size.
            return true;
        }
    }

    public interface OnExpandableListener {
        void onExpandStateChanged(final String itemId, boolean isOpen);
    }
}
