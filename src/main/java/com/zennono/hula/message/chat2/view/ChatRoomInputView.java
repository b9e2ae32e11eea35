/*
 * Chat input bar that moves among five input states: normal, soft keyboard, voice recording,
 * smilies panel and extra-options panel. Taps on the three switches and a touch on the text field
 * all call setInputState, the only writer of mCurrentState. It swaps icons, shows either the
 * record button or the text field, asks the adapter to show or hide its smilies and options
 * panels, and drives KeyboardManager. setAdapter and bind must both run before any state change,
 * since setInputState uses mAdapter and mKeyboardManager. A text watcher reports one-character
 * insertions to the adapter and swaps the send button with the more button.
 */
package com.zennono.hula.message.chat2.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.KeyboardManager;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.ChatAt;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

public class ChatRoomInputView extends LinearLayout implements IChatRoomView, View.OnClickListener, View.OnTouchListener {

    // 输入状态
    private static final int STATE_NORMAL = 1;
    private static final int STATE_KEYBOARD = 2;
    private static final int STATE_RECORD = 3;
    private static final int STATE_SMILIE = 4;
    private static final int STATE_MORE = 5;

    private KeyboardManager mKeyboardManager;
    private IChatRoomViewAdapter mAdapter;
    private ImageView mAudioSwitch;
    private ImageView mSmilieSwitch;
    private ImageView mMoreSwitch;
    private TextView mSendBtn;
    private EditText mInputView;
    private TextView mRecordBtn;

    /**
     * Starts at 0, which matches none of the state constants, so the first setInputState call
     * always takes effect, whatever its target.
     */
    private int mCurrentState;

    public ChatRoomInputView(Context context) {
        super(context);
    }

    public ChatRoomInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRoomInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatRoomInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAudioSwitch = findViewById(R.id.chat_audio_switch_iv);
        mSmilieSwitch = findViewById(R.id.chat_smilies_switch_iv);
        mMoreSwitch = findViewById(R.id.chat_more_switch_iv);
        mSendBtn = findViewById(R.id.chat_message_send_tv);
        mInputView = findViewById(R.id.chat_message_input_et);
        mRecordBtn = findViewById(R.id.chat_audio_record_tv);

        mAudioSwitch.setOnClickListener(this);
        mSmilieSwitch.setOnClickListener(this);
        mMoreSwitch.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mInputView.setOnTouchListener(this);
        mInputView.addTextChangedListener(mTextChangedListener);
        // Makes the bar itself a click target, so taps on its background are consumed by onClick
        // instead of reaching views behind it; onClick does nothing with them unless the bar's id
        // equals one it handles.
        setOnClickListener(this);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onStop() {
        // Collapses any open panel or keyboard when stopped; the boolean result is not needed
        // here.
        setNormalState();
    }

    /**
     * Returns true when there is nothing to collapse (normal or recording); otherwise switches to
     * normal and returns false. Because mCurrentState starts at 0, a first call before any state
     * change also returns false and runs the normal-state setup.
     */
    public boolean setNormalState() {
        if (mCurrentState == STATE_NORMAL || mCurrentState == STATE_RECORD) {
            return true;
        } else {
            setInputState(STATE_NORMAL);
            return false;
        }
    }

    /**
     * Must be called before any state switch; each call replaces the KeyboardManager, binding the
     * root view, the caller's input container and this bar's text field.
     */
    public void bind(Activity activity, View rootView, View inputView) {
        mKeyboardManager = new KeyboardManager(activity);
        mKeyboardManager.bind(rootView, inputView, mInputView);
    }

    public TextView getRecordBtn() {
        return mRecordBtn;
    }

    public CharSequence getInputText() {
        return mInputView.getText();
    }

    public EditText getInputView() {
        return mInputView;
    }

    /**
     * Replaces the field with the text ChatAt.at builds from the current field and the mention,
     * and moves the cursor to the end. It then posts the switch to keyboard state, so the switch
     * runs on a later pass of the UI message queue rather than inside this call.
     */
    public void inputAtResult(final int uid, final String name) {
        CharSequence text = ChatAt.at(mInputView, name, uid);
        mInputView.setText(text);
        mInputView.setSelection(mInputView.getText().length());

        mInputView.post(() -> setInputState(STATE_KEYBOARD));
    }

    /**
     * Null or empty text only returns to normal state and leaves the field's current text
     * untouched; any other text replaces the field's content.
     */
    public void inputText(CharSequence text) {
        if (text == null || text.length() == 0) {
            setInputState(STATE_NORMAL);
        } else {
            mInputView.setText(text);
            mInputView.setSelection(mInputView.getText().length());

            mInputView.post(() -> setInputState(STATE_KEYBOARD));
        }
    }

    /**
     * 后退事件拦截处理
     *
     * @return true: 继续处理后退事件; false: 终止后退事件
     */
    @Override
    public boolean onKeyBack() {
        // Only the smilies and options panels consume back, closing to normal; keyboard and record
        // states let the back event continue.
        if (mCurrentState == STATE_SMILIE || mCurrentState == STATE_MORE) {
            setInputState(STATE_NORMAL);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The audio switch toggles between recording and keyboard; from smilies or more it goes
        // straight to recording.
        if (viewId == R.id.chat_audio_switch_iv) {
            if (mCurrentState == STATE_RECORD) {
                setInputState(STATE_KEYBOARD);
            } else {
                setInputState(STATE_RECORD);
            }
        } else if (viewId == R.id.chat_smilies_switch_iv) {
            // Scrolls the message list to the bottom before toggling; tapping the same switch
            // again returns to the keyboard.
            mAdapter.scrollToBottom();
            if (mCurrentState == STATE_SMILIE) {
                setInputState(STATE_KEYBOARD);
            } else {
                setInputState(STATE_SMILIE);
            }
        } else if (viewId == R.id.chat_more_switch_iv) {
            mAdapter.scrollToBottom();
            if (mCurrentState == STATE_MORE) {
                setInputState(STATE_KEYBOARD);
            } else {
                setInputState(STATE_MORE);
            }
        } else if (viewId == R.id.chat_message_send_tv) {
            // The adapter receives the field's editable text before the field is cleared. Clearing
            // then fires afterTextChanged, which hides the send button and shows the more button
            // again.
            mAdapter.onSendButtonClick(mInputView.getEditableText());
            mInputView.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();
        // On finger down the keyboard state makes the field touch-focusable again; returning false
        // lets the EditText still handle the same touch for focus and cursor placement.
        if (viewId == R.id.chat_message_input_et && event.getAction() == MotionEvent.ACTION_DOWN) {
            mAdapter.scrollToBottom();
            setInputState(STATE_KEYBOARD);
        }

        return false;
    }

    private void setInputState(int state) {
        // Repeating the current state is a no-op, so toggles and repeated touches do not re-run
        // keyboard calls. mCurrentState is written only after the switch, so code inside the cases
        // still sees the old state.
        if (mCurrentState == state) {
            return;
        }

        switch (state) {
            case STATE_NORMAL: { // 正常
                mAudioSwitch.setImageResource(R.drawable.icon_chat_audio_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_smilies_btn);

                mRecordBtn.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);

                mAdapter.showOptionView(false);
                mAdapter.showSmiliesView(false);

                // Every state except keyboard makes the field non-focusable in touch mode, so
                // focus comes back only through onTouch switching to keyboard state.
                mInputView.setFocusableInTouchMode(false);
                mInputView.clearFocus();
                mKeyboardManager.hidePanelView();
                mKeyboardManager.hideKeyboard();
            }
            break;

            case STATE_KEYBOARD: { // 键盘
                mAudioSwitch.setImageResource(R.drawable.icon_chat_audio_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_smilies_btn);

                mRecordBtn.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);

                mAdapter.showOptionView(false);
                mAdapter.showSmiliesView(false);

                mInputView.setFocusableInTouchMode(true);

                // The keyboard is requested before focus is taken back, and the send/more slot is
                // recomputed from the text already in the field.
                mKeyboardManager.showKeyboard();
                // 重新获取 EditText 焦点
                mInputView.requestFocus();
                // 根据输入内容切换发送按钮和更多按钮
                checkShowSendBtn();

            }
            break;

            case STATE_RECORD: { // 录音
                mAudioSwitch.setImageResource(R.drawable.icon_chat_keyboard_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_smilies_btn);

                mRecordBtn.setVisibility(View.VISIBLE);
                mInputView.setVisibility(View.GONE);

                mAdapter.showOptionView(false);
                mAdapter.showSmiliesView(false);

                mInputView.setFocusableInTouchMode(false);
                mInputView.clearFocus();
                mKeyboardManager.hidePanelView();
                mKeyboardManager.hideKeyboard();
                // Recording hides the text field, so the slot shows the more button regardless of
                // text; normal, smilies and more states leave the slot as it was.
                setShowSendBtn(false);
            }
            break;

            case STATE_SMILIE: { // 表情
                mAudioSwitch.setImageResource(R.drawable.icon_chat_audio_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_keyboard_btn);

                mRecordBtn.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);

                mAdapter.showSmiliesView(true);
                mAdapter.showOptionView(false);

                mInputView.setFocusableInTouchMode(false);
                mKeyboardManager.showPanelView();

                // Smilies requests focus on the field, while the more state clears it.
                mInputView.requestFocus();
            }
            break;

            case STATE_MORE: { // 更多布局
                mAudioSwitch.setImageResource(R.drawable.icon_chat_audio_btn);
                mSmilieSwitch.setImageResource(R.drawable.icon_chat_smilies_btn);

                mRecordBtn.setVisibility(View.GONE);
                mInputView.setVisibility(View.VISIBLE);

                mAdapter.showSmiliesView(false);
                mAdapter.showOptionView(true);

                mInputView.setFocusableInTouchMode(false);
                mKeyboardManager.showPanelView();

                mInputView.clearFocus();
            }
            break;
        }

        mCurrentState = state;
    }

    private void checkShowSendBtn() {
        // Shows send when the text left after StringUtils.trimEnd is non-empty, otherwise more; an
        // empty field shows more.
        if (!StringUtils.isEmpty(StringUtils.trimEnd(mInputView.getText().toString()))) {
            setShowSendBtn(true);
        } else {
            setShowSendBtn(false);
        }
    }

    /**
     * Send and more share one slot: exactly one of them is visible after each call.
     */
    private void setShowSendBtn(boolean showSend) {
        if (showSend) {
            mSendBtn.setVisibility(View.VISIBLE);
            mMoreSwitch.setVisibility(View.GONE);
        } else {
            mSendBtn.setVisibility(View.GONE);
            mMoreSwitch.setVisibility(View.VISIBLE);
        }
    }

    private SimpleTextChangedListener mTextChangedListener = new SimpleTextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count - before == 1 means the change grew the text by exactly one character. For a
            // keystroke typing "@" at offset 3, start is 3, before 0 and count 1, so the substring
            // is "@" and the adapter gets (3, "@"). Deletions, and insertions of more than one
            // character into an empty selection, are not reported.
            if (count - before == 1) {
                String input = s.toString().substring(start, (count + start));
                mAdapter.onInputTextChanged(start, input);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including programmatic setText calls, so the send/more slot
            // tracks the text.
            checkShowSendBtn();
        }
    };
}
