/*
 * A comment input panel pairs a message editor bar with a smilies panel and switches between the
 * soft keyboard and that panel through a KeyboardManager. onFinishInflate finds both children and
 * registers the panel as the bar's edit listener. init must then be called before any method that
 * uses mKeyboardManager (the touch, smilies and send callbacks, normal, show, hide), because the
 * manager needs an Activity. On send, the stored ids and target go to the listener together with
 * the typed text.
 */
package com.zennono.hula.lobby.widgets;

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
import com.zennono.hula.lobby.R;
import com.zennono.hula.smilies.tools.SmiliesFilter;
import com.zennono.hula.smilies.view.SmiliesLayout;

public class CommentPanel3 extends LinearLayout implements MessageEditorBar.MessageEditListener {

    /**
     * mDid, mTid, mRid and mTarget are only stored and handed back unchanged through onAddComment;
     * the panel itself never interprets them.
     */
    private String mDid;
    private String mTid;
    private String mRid;
    private int mTarget;
    private MessageEditorBar mEditorBar;
    private SmiliesLayout mSmiliesView;
    private KeyboardManager mKeyboardManager;
    private CommentPanelListener mListener;

    public CommentPanel3(Context context) {
        super(context);
    }

    public CommentPanel3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentPanel3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommentPanel3(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout; otherwise these fields stay null and every
        // later call on them fails.
        mEditorBar = findViewById(R.id.comment_message_editor_bar);
        mSmiliesView = findViewById(R.id.comment_panel_smilies_view);

        EditText editText = mEditorBar.getEditView();
        // setFilters replaces whatever filters the edit view had with this single SmiliesFilter.
        editText.setFilters(new InputFilter[]{new SmiliesFilter(512)});
        // The smilies panel is bound to the same EditText, so picked smilies land in the text
        // being edited.
        mSmiliesView.init(editText, 18, true);

        mEditorBar.setListener(this);
    }

    public void init(Activity activity, View view) {
        // Created here rather than at inflation because it needs the Activity; until init runs,
        // mKeyboardManager is null.
        mKeyboardManager = new KeyboardManager(activity);
        mKeyboardManager.bind(view, mSmiliesView, mEditorBar.getEditView());
    }

    @Override
    public void onTouchInputView() {
        // Touching the text field hands input back to the keyboard, so the toggle icon returns to
        // the smilies icon.
        mEditorBar.setImageResource(R.drawable.icon_chat_smilies_btn);
        mKeyboardManager.showKeyboard();
    }

    @Override
    public void onClickSmiliesView() {
        // The toggle always shows the mode the user can switch to. When the smilies panel is open,
        // the icon becomes smilies and the keyboard opens; otherwise the icon becomes a keyboard
        // and the panel opens.
        int visibility = mSmiliesView.getVisibility();
        if (visibility == VISIBLE) {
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
        if (StringUtils.isEmpty(text)) return;

        // Text is cleared only when a listener took it, so without a listener the typed text stays
        // in the bar.
        if (mListener != null) {
            mListener.onAddComment(mDid, mTid, mRid, mTarget, text);
            mEditorBar.setText("");
        }
    }

    public void setDid(String did) {
        mDid = did;
    }

    public boolean isDid(String did) {
        // This is false whenever no did has been set, even if the argument is also null.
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

    /**
     * An empty name clears the hint; otherwise the hint is the reply string, a space, the name and ":".
     */
    public void setTarget(int target, String name) {
        // The target is stored even when the name is empty and the hint is cleared.
        mTarget = target;
        if (StringUtils.isEmpty(name)) {
            mEditorBar.setHint("");
        } else {
            mEditorBar.setHint(getContext().getString(R.string.reply) + " " + name + ":");
        }
    }

    public void setText(String value) {
        mEditorBar.setText(value);
    }

    public String text() {
        return mEditorBar.getText();
    }

    public CommentPanel3 visible() {
        // Returns this for chaining; unlike show, it leaves the keyboard and smilies panel as they
        // are.
        setVisibility(VISIBLE);
        return this;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void normal() {
        // normal, show and hide all collapse the smilies panel and reset the icon. normal keeps
        // the panel visible with the keyboard hidden, show opens the keyboard, and hide removes
        // the whole panel.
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

    public void setListener(CommentPanelListener l) {
        mListener = l;
    }

    public interface CommentPanelListener {
        void onAddComment(String did, String tid, String rid, int target, String text);
    }
}
