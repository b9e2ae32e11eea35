package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.EditText;

import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;

/**
 * Asks the owner for the room's membership fee in diamonds (0 = free).
 */
public class VoiceRoomMembershipDialog extends AppCompatDialog implements View.OnClickListener {

    private EditText mFeeView;
    private OnFeeListener mListener;

    public VoiceRoomMembershipDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_voice_room_membership_layout);
        mFeeView = (EditText) findViewById(R.id.voice_room_membership_fee_et);
        findViewById(R.id.voice_room_membership_confirm_btn).setOnClickListener(this);
        findViewById(R.id.voice_room_membership_cancel_btn).setOnClickListener(this);
    }

    public void setText(int fee) {
        mFeeView.setText(String.valueOf(fee));
        mFeeView.setSelection(mFeeView.length());
    }

    public void setListener(OnFeeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_room_membership_confirm_btn && mListener != null) {
            mListener.onFeeChanged(StringUtils.parseInt(mFeeView.getText().toString()));
        }
        dismiss();
    }

    public interface OnFeeListener {

        void onFeeChanged(int fee);
    }
}
