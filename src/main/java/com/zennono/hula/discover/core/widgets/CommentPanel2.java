/*
 * Comment input panel that pairs a MessageEditorBar with a smilies panel and switches between the
 * soft keyboard and that panel through a KeyboardManager. The editor bar reports touches, smilies
 * button clicks and send clicks back through MessageEditListener. Sending hands the text, along
 * with the did, tid, rid and target values set beforehand, to a CommentPanelListener.
 * onFinishInflate wires up the child views, and init must be called after it and before any method
 * that shows or hides the keyboard.
 */
package com.zennono.hula.discover.core.widgets;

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
import com.zennono.hula.discover.R;
import com.zennono.hula.smilies.tools.SmiliesFilter;
import com.zennono.hula.smilies.view.SmiliesLayout;

// 评论面板
public class CommentPanel2 extends LinearLayout implements MessageEditorBar.MessageEditListener {
    private MessageEditorBar mEditorBar;
    private SmiliesLayout mSmiliesView;
    private KeyboardManager mKeyboardManager;

    private CommentPanelListener mListener;
    private String mDid;
    private String mTid;
    private String mRid;
    /**
     * Passed unchanged to onAddComment; setTarget sets it together with the reply hint.
     */
    private int mTarget;


    public CommentPanel2(Context context) {
        super(context);
    }

    public CommentPanel2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentPanel2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommentPanel2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both child ids must exist in the inflated layout. The same EditText gets the smilies
        // filter and is handed to the smilies panel.
        mEditorBar = findViewById(R.id.comment_message_editor_bar);
        mEditorBar.setListener(this);

        mSmiliesView = findViewById(R.id.comment_panel_smilies_view);

        EditText editText = mEditorBar.getEditView();
        editText.setFilters(new InputFilter[]{new SmiliesFilter(512)});
        mSmiliesView.init(editText, 18, true);
    }

    public void init(Activity activity, View contentView) {
        // The keyboard manager is created only here, so onTouchInputView, onClickSmiliesView,
        // normal, show and hide all depend on this call having run. It binds the content view, the
        // smilies panel and the edit text together.
        mKeyboardManager = new KeyboardManager(activity);
        mKeyboardManager.bind(contentView, mSmiliesView, mEditorBar.getEditView());
    }

    @Override
    public void onTouchInputView() {
        // Touching the input always returns to the keyboard and switches the button back to the
        // smilies icon.
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    @Override
    public void onClickSmiliesView() {
        // Toggles between the panel and the keyboard, and the button shows the icon of the other
        // mode; for example, the keyboard icon appears while the smilies panel is open.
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
        String text = mEditorBar.getText();
        // With blank text or no listener, nothing is sent and the text is kept; the field is
        // cleared only after a comment has been handed on.
        if (!StringUtils.isEmpty(text) && mListener != null) {
            mListener.onAddComment(mDid, mTid, mRid, mTarget, text);
            mEditorBar.setText("");
        }
    }

    public void setDid(String did) {
        mDid = did;
    }

    public boolean isDid(String did) {
        // Returns false when no id has been set, even if the argument is null.
        return mDid != null && mDid.equals(did);
    }

    public String did() {
        return mDid;
    }

    public void setTid(String tid) {
        mTid = tid;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public void setTarget(int target, String nickname) {
        mTarget = target;
        // An empty nickname clears the hint. Otherwise the hint reads as the reply string, a space,
        // the nickname and ":".
        if (StringUtils.isEmpty(nickname)) {
            mEditorBar.setHint("");
        } else {
            mEditorBar.setHint(getContext().getString(R.string.reply) + " " + nickname + ":");
        }
    }

    public void setText(String text) {
        mEditorBar.setText(text);
    }

    public String text() {
        return mEditorBar.getText();
    }

    /**
     * Returns this for chaining. Unlike show, normal and hide, it touches neither the keyboard nor
     * the smilies panel.
     */
    public CommentPanel2 visible() {
        setVisibility(VISIBLE);
        return this;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void normal() {
        // Each of normal, show and hide resets the smilies panel to hidden and the button to the
        // smilies icon. normal keeps the panel visible with the keyboard hidden, show opens the
        // keyboard, and hide removes the whole panel.
        setVisibility(VISIBLE);
        mSmiliesView.setVisibility(GONE);
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.hideKeyboard();
    }

    public void show() {
        setVisibility(VISIBLE);
        mSmiliesView.setVisibility(GONE);
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    public void hide() {
        setVisibility(GONE);
        mSmiliesView.setVisibility(GONE);
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.hideKeyboard();
    }

    public void setListener(CommentPanelListener listener) {
        mListener = listener;
    }

    public interface CommentPanelListener {
        void onAddComment(String did, String tid, String rid, int target, String text);
    }
}
