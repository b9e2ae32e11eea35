package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zennono.hula.live.R;

/**
 * Base of the room's bottom sheets: a full-width dialog at the bottom of the screen holding one
 * layout.
 */
public class VoiceRoomWindow extends AppCompatDialog {

    public VoiceRoomWindow(Context context, int layoutId) {
        super(context, R.style.BottomDialog);
        setContentView(layoutId);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
