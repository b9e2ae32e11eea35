/*
 * Base screen for a call UI: on creation it tells the current call from CallManager that it is
 * maximized and may drop the incoming-call notification and alert window. It also gives subclasses
 * shared helpers: a looping dot animation on a progress view, a tip view that can hide itself, a
 * ring player that pauses and resumes with the activity, a notification with a fixed id, and
 * finish helpers that stop everything first. getProgressView and getTipView return null here, so
 * the progress and tip helpers do nothing unless a subclass overrides them.
 */
package com.zennono.hula.call2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.media.player.IMediaPlayer;
import com.zennono.hula.media.player.PlayerManager;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.hula.notification.NotifyMessage;
import com.zennono.hula.rtc.RtcManager;

public class CallActivity extends BaseActivity {

    private int mProgressNum;
    /**
     * Each tick moves mProgressNum 0→1→2→3→0, shows that many dots and reschedules itself 500 ms
     * later. Starting from startProgress at 0, the ticks show ".", "..", "...", "" and then
     * repeat. A null progress view ends the loop, because nothing is rescheduled.
     */
    private Runnable mProgressRunnable = () -> {
        if (mProgressNum >= 3) {
            mProgressNum = 0;
        } else {
            mProgressNum++;
        }

        TextView textView = getProgressView();
        if (textView != null) {
            textView.setText(getProgressPoint(mProgressNum));
            postProgress(textView);
        }
    };

    /**
     * Non-null only between startPlayAudio and stopPlayAudio; onResume and onPause resume or pause
     * it only in that window.
     */
    private IMediaPlayer mAudioPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            // Runs for every non-null call, before the type and state check below.
            call.onMaximize();
            // Drop the incoming-call notification and alert window once the call is being shown here
            switch (call.getType()) {
                // Each call type has its own state rule for clearing. Type 2 clears in every state
                // except 6, while types 1 and 3 clear only in the listed states. Any other type
                // clears nothing.
                case 1:
                    if (call.getState() == 4) {
                        cancelNotification();
                        CallAlertWindow.hideAlertWindow();
                    }
                    break;
                case 2:
                    if (call.getState() != 6) {
                        cancelNotification();
                        CallAlertWindow.hideAlertWindow();
                    }
                    break;
                case 3:
                    if (call.getState() == 2 || call.getState() == 4) {
                        cancelNotification();
                        CallAlertWindow.hideAlertWindow();
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAudioPlayer != null) {
            mAudioPlayer.startPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mAudioPlayer != null) {
            mAudioPlayer.pausePlay();
        }
    }

    @Override
    protected void onDestroy() {
        // Same teardown as stopAnything, except that the RTC preview is not stopped here.
        stopProgress();
        stopPlayAudio();
        ApolloUtils.stopVibrate();

        super.onDestroy();
    }

    public void startPlayAudio() {
        // The null check stops a second player from being created; the ring only starts again
        // after stopPlayAudio has cleared the field.
        if (mAudioPlayer == null) {
            mAudioPlayer = PlayerManager.createRing(this, R.raw.sound_phonering);
            mAudioPlayer.startPlay();
        }
    }

    public void stopPlayAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay();
            mAudioPlayer = null;
        }
    }

    public void startProgress() {
        // Resets the count and removes any pending tick before posting, so calling this twice does
        // not run two loops at double speed.
        mProgressNum = 0;

        TextView textView = getProgressView();
        if (textView != null) {
            textView.removeCallbacks(mProgressRunnable);
            textView.post(mProgressRunnable);
        }
    }

    private void postProgress(TextView textView) {
        // Removing before posting keeps at most one tick pending.
        textView.removeCallbacks(mProgressRunnable);
        textView.postDelayed(mProgressRunnable, 500);
    }

    public void stopProgress() {
        mProgressNum = 0;

        TextView textView = getProgressView();
        if (textView != null) {
            // Blanks the text and drops the pending tick; it also works when no animation is
            // running.
            textView.setText("");
            textView.removeCallbacks(mProgressRunnable);
        }
    }

    public void showTipText(int text, boolean autoHide) {
        showTipText(getString(text), autoHide);
    }

    public void hideTipText() {
        stopTipRunnable();
        TextView textView = getTipView();
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    public void showTipText(String text, boolean autoHide) {
        TextView textView = getTipView();
        // Empty text leaves the tip as it is, including any pending auto-hide.
        if (textView != null && !StringUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);

            // autoHide hides the tip after 5 s; otherwise any pending hide is cancelled, so the
            // tip stays until hideTipText.
            if (autoHide) {
                startTipRunnable();
            } else {
                stopTipRunnable();
            }
        }
    }

    private void startTipRunnable() {
        TextView textView = getTipView();
        if (textView != null) {
            textView.removeCallbacks(mTipRunnable);
            textView.postDelayed(mTipRunnable, 5 * 1000);
        }
    }

    /**
     * Runs on the UI thread, because it is posted through the tip view.
     */
    public Runnable mTipRunnable = () -> {
        TextView textView = getTipView();
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    };

    private void stopTipRunnable() {
        TextView textView = getTipView();
        if (textView != null) {
            textView.removeCallbacks(mTipRunnable);
        }
    }

    public void delayFinish() {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, usually the main thread; the finish runs 1200 ms later.
        new Handler().postDelayed(this::finishActivity, 1200);
    }

    public void postFinish() {
        // Posting defers the finish until the current message is done, instead of finishing
        // inline.
        new Handler().post(this::finishActivity);
    }

    public void stopAnything() {
        stopProgress();
        stopPlayAudio();
        ApolloUtils.stopVibrate();
        RtcManager.stopPreview();
    }

    public void finishActivity() {
        // Stops the progress animation, ring, vibration and RTC preview before silentlyFinish.
        stopAnything();
        silentlyFinish();
    }

    public void notifyNotification(int type, int deviceId) {
        NotifyMessage message = new NotifyMessage();
        // The fixed id "888" makes each new notification replace the last one; cancelNotification
        // parses the same string, so the two must stay in step.
        message.setId("888");
        message.setChannel(NotifyManager.CHANNEL_SYSTEM_MESSAGE);
        message.setTitle(getNotificationTitle(type, deviceId));
        message.setBody(getNotificationText(type));
        message.setLevel(1);
        message.setNotifyType("NONE");
        NotifyManager.getInstance(this).createNotification(this, getNotificationAction(type), message);
    }

    public void cancelNotification() {
        int id = StringUtils.parseInt("888");
        NotifyManager.getInstance(this).cancelNotification(id);
    }

    private String getNotificationTitle(int type, int deviceId) {
        String text = "";
        // Type 3 gets the group title. Other types use the name for deviceId and fall back to
        // hula_label when it is empty.
        if (type == 3) {
            text = getString(R.string.call_group_notification_title);
        } else {
            text = Users.getName(deviceId);
            if (StringUtils.isEmpty(text)) {
                text = getString(R.string.hula_label);
            }
        }
        return text;
    }

    private String getNotificationText(int type) {
        String text = "";
        // A type outside 1–3 leaves the body empty.
        switch (type) {
            case 1:
                text = getString(R.string.call_video_notification_text);
                break;
            case 2:
                text = getString(R.string.call_audio_notification_text);
                break;
            case 3:
                text = getString(R.string.call_group_notification_text);
                break;
        }

        return text;
    }

    private Intent getNotificationAction(int type) {
        Intent intent;
        // Type 3 opens the group call action; every other type opens the single call action.
        if (type == 3) {
            intent = Navigation.getIntent("com.zennono.hula.action.GroupCallActivity");
        } else {
            intent = Navigation.getIntent("com.zennono.hula.action.SingleCallActivity");
        }

        return intent;
    }

    protected String getProgressPoint(int num) {
        String point = "";
        // 0 and any value outside 1–3 give "", which is the blank step of the cycle.
        switch (num) {
            case 1:
                point = ".";
                break;
            case 2:
                point = "..";
                break;
            case 3:
                point = "...";
                break;
        }

        return point;
    }

    /**
     * Subclasses override this to enable the progress animation; with null, every progress method
     * does nothing.
     */
    public TextView getProgressView() {
        return null;
    }

    /**
     * Subclasses override this to enable tips; with null, the show, hide and auto-hide methods do
     * nothing.
     */
    public TextView getTipView() {
        return null;
    }
}
