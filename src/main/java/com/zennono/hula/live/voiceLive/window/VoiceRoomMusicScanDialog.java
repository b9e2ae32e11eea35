/*
 * Dialog shown while music is being scanned, with a loading view that spins while loading.
 * startLoading runs an endless rotation and stopLoading clears it. The cancel view stops the spin
 * and cancels the dialog. Back can cancel it, but touches outside do not.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zennono.hula.live.R;

public class VoiceRoomMusicScanDialog extends AppCompatDialog implements View.OnClickListener {

    private View mLoadingView;

    public VoiceRoomMusicScanDialog(Context context) {
        super(context, R.style.CommonDialog);
        // 初始化界面
        setContentView(R.layout.dialog_voice_room_music_scan_layout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        mLoadingView = findViewById(R.id.voice_room_music_scan_loading_view);
        View closeView = findViewById(R.id.voice_room_music_scan_cancel_view);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stopping before cancel() ensures the rotation is cleared whenever the user closes the
        // dialog from this view.
        if (view.getId() == R.id.voice_room_music_scan_cancel_view) {
            stopLoading();
            cancel();
        }
    }

    public void startLoading() {
        // Any running rotation is removed first, so a repeated call restarts the animation instead
        // of keeping the old one.
        mLoadingView.clearAnimation();
        // Rotates from 360 to 0 degrees around the view's centre, which is counter-clockwise. Each
        // turn takes 1200 ms at constant speed and repeats until cleared.
        RotateAnimation animation = new RotateAnimation(360, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1200);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        mLoadingView.startAnimation(animation);
    }

    public void stopLoading() {
        mLoadingView.clearAnimation();
    }

}
