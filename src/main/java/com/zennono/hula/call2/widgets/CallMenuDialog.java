/*
 * Bottom-anchored, full-width dialog offering two call choices: tapping the video item reports 1
 * and the audio item reports 2 to the listener, and either tap closes the dialog.
 */
package com.zennono.hula.call2.widgets;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennono.hula.call.R;

public class CallMenuDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Optional; when unset, taps still close the dialog.
     */
    private OnMenuSelectedListener mListener;

    public CallMenuDialog(Context context) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_call_menu_layout);
        findViewById(R.id.call_menu_item_video_view).setOnClickListener(this);
        findViewById(R.id.call_menu_item_audio_view).setOnClickListener(this);
        setWindowGravity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.call_menu_item_video_view) {
            if (mListener != null) {
                mListener.onMenuItemSelected(1);
            }
            dismiss();
        } else if (id == R.id.call_menu_item_audio_view) {
            if (mListener != null) {
                mListener.onMenuItemSelected(2);
            }
            dismiss();
        }
    }

    /**
     * Width is set to MATCH_PARENT and gravity to BOTTOM so the menu spans the screen along its
     * bottom edge; skipped when there is no window.
     */
    private void setWindowGravity() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void setListener(OnMenuSelectedListener listener) {
        mListener = listener;
    }

    public interface OnMenuSelectedListener {
        void onMenuItemSelected(int type);
    }
}
