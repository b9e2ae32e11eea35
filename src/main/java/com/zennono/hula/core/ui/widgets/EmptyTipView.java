/*
 * Placeholder panel holding a message and an optional action button, both found in the inflated
 * layout. The message and button label are cached in fields, so values set before inflation
 * finishes, or overwritten by checkResult, are reapplied whenever setEmpty(true) shows the panel.
 * checkEmpty and checkResult decide visibility from an item count.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.StringUtils;

public class EmptyTipView extends LinearLayout {

    private Button mActionBtn;
    private TextView mTextView;

    private CharSequence mEmptyText;
    private CharSequence mActionText;
    public EmptyTipView(Context context) {
        super(context);
    }

    public EmptyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmptyTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mActionBtn = findViewById(R.id.common_empty_action_btn);
        mTextView = findViewById(R.id.common_empty_text_view);
    }

    public void setEmptyText(int text) {
        setEmptyText(getContext().getString(text));
    }

    public void setEmptyText(CharSequence text) {
        mEmptyText = text;

        if (mTextView != null) {
            mTextView.setText(mEmptyText);
        }
    }

    public void setActionListener(OnClickListener listener) {
        mActionBtn.setOnClickListener(listener);
    }

    public void setActionBtn(int res) {
        setActionBtn(getContext().getString(res));
    }

    /**
     * A null label hides the button, so the action appears only once a label has been supplied.
     */
    public void setActionBtn(CharSequence text) {
        mActionText = text;

        if (mActionBtn != null) {
            mActionBtn.setText(mActionText);

            if (mActionText != null) {
                mActionBtn.setVisibility(VISIBLE);
            } else {
                mActionBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Counts of zero or below show the panel; for example, 0 shows it and 3 hides it.
     */
    public void checkEmpty(int count) {
        setEmpty(count <= 0);
    }

    public void setEmpty(boolean empty) {
        if (empty) {
            setEmptyText(this.mEmptyText);
            setActionBtn(this.mActionText);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * For an empty result, wraps item in the highlight string resource, inserts it into the textId
     * format and renders the result as HTML. The cached mEmptyText is left untouched, so a later
     * setEmpty(true) restores the regular message. The action button is hidden here.
     */
    public void checkResult(int count ,int textId, String item) {
        if (count > 0) {
            setVisibility(GONE);
        } else {
            if (mTextView != null) {
                String originStr = StringUtils.format(textId, getContext().getString(R.string.high_light_text, item));
                CompatUtils.setHtml(mTextView, originStr);
            }
            if (mActionBtn != null) {
                mActionBtn.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
        }
    }
}
