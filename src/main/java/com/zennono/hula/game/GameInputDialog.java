package com.zennono.hula.game;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * The keyboard line a game asks for (GL views take no text): the text sent goes to the listener,
 * and the line is cleared for the next one.
 */
public class GameInputDialog extends Dialog {

    public interface OnInputListener {
        void onInput(String text);
    }

    private OnInputListener mListener;
    private EditText mEditText;

    GameInputDialog(Context context) {
        super(context, R.style.CommonDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_game_input_layout);
        mEditText = findViewById(R.id.game_input_et);
        findViewById(R.id.game_input_send_btn).setOnClickListener(v -> {
            String text = mEditText.getText().toString();
            mEditText.setText("");
            if (mListener != null) {
                mListener.onInput(text);
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void setListener(OnInputListener listener) {
        mListener = listener;
    }
}
