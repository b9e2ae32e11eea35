/*
 * Share-target picker built on VoiceRoomWindow. Each of three views reports a numeric share way to
 * OnShareListener and then closes the window.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.view.View;

import com.zennono.hula.live.R;

public class VoiceRoomShareWindow extends VoiceRoomWindow implements View.OnClickListener {

    private OnShareListener mListener;

    public VoiceRoomShareWindow(Context context) {
        super(context, R.layout.window_voice_room_share_layout);
        findView(R.id.share_way_hula_view).setOnClickListener(this);
        findView(R.id.share_way_plaza_iv).setOnClickListener(this);
        findView(R.id.share_way_moments_iv).setOnClickListener(this);
    }

    public void setListener(OnShareListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Way codes by view: hula view gives 1, moments gives 2, plaza gives 3. The window
        // dismisses after the callback, even if no listener is set.
        if (v.getId() == R.id.share_way_hula_view) {
            if (mListener != null) {
                mListener.onShareWaySelected(1);
            }
            dismiss();
        } else if (v.getId() == R.id.share_way_plaza_iv) {
            if (mListener != null) {
                mListener.onShareWaySelected(3);
            }
            dismiss();
        } else if (v.getId() == R.id.share_way_moments_iv) {
            if (mListener != null) {
                mListener.onShareWaySelected(2);
            }
            dismiss();
        }
    }

    public interface OnShareListener {

        /**
         * Receives 1, 2 or 3, as assigned in onClick.
         */
        void onShareWaySelected(int way);

    }

}
