/*
 * A modal confirm/cancel dialog. It cannot be dismissed by the back key or by touching outside it,
 * so its two buttons are the only way to close it. Only confirm reports back, through
 * OnDialogListener after dismissing.
 */
package com.zennono.hula.lobby.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.lobby.R;

public class GameRoomDialog extends Dialog implements View.OnClickListener {
    private OnDialogListener mListener;

    private TextView mContentView;

    public GameRoomDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_game_room_layout);

        initView();
    }

    private void initView() {
        // Together with onKeyDown swallowing the back key, these flags leave the buttons as the
        // only exit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // The views are found in the constructor, so setContent works any time after construction.
        mContentView = findViewById(R.id.game_room_content_tv);
        TextView confirmView = findViewById(R.id.game_room_confirm_tv);
        TextView cancelView = findViewById(R.id.game_room_cancel_tv);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void setContent(String tip) {
        mContentView.setText(tip);
    }

    public void setListener(OnDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_room_cancel_tv) {
            dismiss();
        } else if (v.getId() == R.id.game_room_confirm_tv) {
            // Dismissing comes before the callback, so the listener runs with the dialog already
            // closing; cancel closes without any callback.
            dismiss();
            if (mListener != null) {
                mListener.onConfirmEnter();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so it never reaches the default cancel
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnDialogListener {
        void onConfirmEnter();
    }
}
