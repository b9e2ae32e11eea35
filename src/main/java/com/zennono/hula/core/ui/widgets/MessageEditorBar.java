/*
 * Wraps an inflated input row (text field, smiley image and send button) and forwards taps on it
 * to a single MessageEditListener. The child views are looked up only in onFinishInflate, so the
 * bar must be inflated from XML whose children carry those ids, and every accessor that touches a
 * child view needs that step to have run first. Each text change re-checks whether send is
 * enabled, while clicks and touches on the field are reported to the listener if one is set.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.utils.StringUtils;

public class MessageEditorBar extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks the host implements; each one is skipped while no listener is set.
     */
    public interface MessageEditListener {

        public void onClickSendButton();
        public void onClickSmiliesView();
        public void onTouchInputView();
    }

    private EditText mEditView;
    private ImageView mSmilieBtn;
    private TextView mSendButton;

    private MessageEditListener mListener;


    public MessageEditorBar(Context context) {
        super(context);
    }

    public MessageEditorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageEditorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MessageEditorBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(MessageEditListener listener) {
        mListener = listener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mEditView = (EditText)findViewById(R.id.common_message_editor_input_et);
        mSmilieBtn = (ImageView)findViewById(R.id.common_message_editor_smilies_iv);
        mSendButton = (TextView)findViewById(R.id.common_message_editor_send_btn);

        mSmilieBtn.setOnClickListener(this);
        mSendButton.setOnClickListener(this);

        mEditView.addTextChangedListener(new SimpleTextChangedListener() {

            @Override
            public void afterTextChanged(Editable editable) {
                checkInputState();
            }
        });

        // Only ACTION_DOWN is reported, so a tap or drag notifies the listener once per gesture;
        // returning false leaves the event to the EditText so it still takes focus and moves the
        // cursor.
        mEditView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (mListener != null) {
                    mListener.onTouchInputView();
                }
            }

            return false;
        });
    }

    /**
     * Send is enabled only when getText, which has already passed the raw text through
     * StringUtils.trimEnd, is not empty according to StringUtils.isEmpty.
     */
    private void checkInputState() {
        boolean enabled = !StringUtils.isEmpty(getText());
        mSendButton.setEnabled(enabled);
    }

    public EditText getEditView() {
        return mEditView;
    }

    public void setHint(String hint) {
        mEditView.setHint(hint);
    }

    /**
     * Setting text fires afterTextChanged, so the send button state follows; the selection then
     * puts the cursor after the last character.
     */
    public void setText(String text) {
        mEditView.setText(text);
        mEditView.setSelection(mEditView.getText().length());
    }

    public String getText() {
        return StringUtils.trimEnd(mEditView.getText().toString());
    }

    public void setImageResource(int imageResId) {
        mSmilieBtn.setImageResource(imageResId);
    }


    /**
     * One handler serves both the send button and the smiley image, so the event is dispatched by
     * view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.common_message_editor_send_btn) {
            if (mListener != null) {
                mListener.onClickSendButton();
            }

        } else if (id == R.id.common_message_editor_smilies_iv) {

            if (mListener != null) {
                mListener.onClickSmiliesView();
            }
        }
    }
}
