/*
 * A chat input panel that pairs a message editor bar with a smilies panel and has a
 * KeyboardManager switch between the soft keyboard and that panel. The child views are wired in
 * onFinishInflate. init must then supply the activity and root view before show, hide or any
 * editor callback runs. The ChatEditorListener receives sent text and keyboard show and hide
 * events, and the editor button's icon names the mode a tap switches to.
 */
package com.zennono.hula.live.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennono.hula.core.tools.KeyboardManager;
import com.zennono.hula.core.ui.widgets.MessageEditorBar;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.smilies.tools.SmiliesFilter;
import com.zennono.hula.smilies.view.SmiliesLayout;

public class ChatEditorPanel extends LinearLayout implements MessageEditorBar.MessageEditListener, KeyboardManager.KeyboardListener {
    public interface ChatEditorListener {
        void onSendTextMessage(String str);

        void onKeyboardShow();

        void onKeyboardHide();
    }

    private MessageEditorBar mEditorBar;
    private SmiliesLayout mSmiliesView;
    private KeyboardManager mKeyboardManager;
    private ChatEditorListener mListener;

    public ChatEditorPanel(Context context) {
        super(context);
    }

    public ChatEditorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditorPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatEditorPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditorBar = (MessageEditorBar) findViewById(R.id.voice_room_message_editor_bar);
        mSmiliesView = (SmiliesLayout) findViewById(R.id.voice_room_message_smilies_view);
        EditText editText = mEditorBar.getEditView();
        // setFilters replaces any filters the EditText already had with this single SmiliesFilter.
        editText.setFilters(new InputFilter[]{new SmiliesFilter(256)});
        mSmiliesView.init(editText, 18, true);
        mEditorBar.setListener(this);
    }

    /**
     * Must run after inflation, since it reads mSmiliesView and the edit view, and before show,
     * hide or a tap, which all call the manager created here.
     */
    public void init(Activity activity, View rootView) {
        mKeyboardManager = new KeyboardManager(activity);
        mKeyboardManager.bind(rootView, mSmiliesView, mEditorBar.getEditView());
        mKeyboardManager.setListener(this);
    }

    public void setListener(ChatEditorListener listener) {
        mListener = listener;
    }

    @Override
    public void onTouchInputView() {
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    @Override
    public void onClickSmiliesView() {
        // A visible panel means the tap returns to the keyboard; otherwise the panel opens and the
        // button shows the keyboard icon.
        if (mSmiliesView.getVisibility() == View.VISIBLE) {
            mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
            mKeyboardManager.showKeyboard();
        } else {
            mEditorBar.setImageResource(R.drawable.icon_chat_keyboard_btn);
            mKeyboardManager.showPanelView();
        }
    }

    @Override
    public void onClickSendButton() {
        String message = mEditorBar.getText();
        // Text that StringUtils.isEmpty rejects, or a missing listener, sends nothing and leaves
        // the field as it is.
        if (!StringUtils.isEmpty(message) && mListener != null) {
            mListener.onSendTextMessage(message);
            mEditorBar.setText("");
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mSmiliesView.setVisibility(View.GONE);
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    public void hide() {
        // With the smilies panel open, the hide is reported to the listener directly; otherwise
        // the report is left to onKeyboardHide below.
        if (mSmiliesView.getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            mKeyboardManager.hidePanelView();
            if (mListener != null) {
                mListener.onKeyboardHide();
            }
        } else {
            mKeyboardManager.hideKeyboard();
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardShow() {
        if (mListener != null) {
            mListener.onKeyboardShow();
        }
    }

    @Override
    public void onKeyboardHide() {
        // A keyboard that closes because the smilies panel opened in its place leaves the panel
        // shown; only a close with the panel gone hides it and notifies the listener.
        if (mSmiliesView.getVisibility() == View.GONE) {
            setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onKeyboardHide();
            }
        }
    }
}
