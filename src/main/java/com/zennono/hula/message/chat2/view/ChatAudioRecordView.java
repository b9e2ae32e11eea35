/*
 * Runs the overlay for press-to-hold voice recording, driven by the touches of a record button
 * handed in through bind. A press while idle asks the adapter to start. While recording, finger
 * moves are checked against bounds captured in show() to flag or clear a cancel, and a release or
 * cancel asks the adapter to stop. show() enters the recording state and hide(boolean, boolean)
 * leaves it. In between, updateAudioVolume swaps the level image, and after RECORD_TIP_TIME a
 * countdown feeds the time text. A recording that is too short keeps the overlay up for
 * DELAY_HIDE_TIME with a warning. mRecording decides which touch actions reach the adapter.
 */
package com.zennono.hula.message.chat2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.simple.SecondTimer;
import com.zennono.hula.core.simple.SimpleTimerListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatRoomView;
import com.zennono.hula.message.chat2.IChatRoomViewAdapter;

/**
 * Description: 音频录制View
 */

public class ChatAudioRecordView extends LinearLayout implements View.OnTouchListener, IChatRoomView {

    /**
     * 51 * 1000 = 51000 ms after show(), mCountDownRunnable starts the countdown timer.
     */
    private static final int RECORD_TIP_TIME = 51 * 1000;
    /**
     * How long, in ms, the too-short warning stays up before mDelayRunnable hides the overlay.
     */
    private static final int DELAY_HIDE_TIME = 1000;

    private IChatRoomViewAdapter mAdapter;

    private View mVolumeView;
    private ImageView mVolumeImageView;
    private TextView mRecordButton;
    private TextView mTipTextView;
    private ImageView mTipImageView;
    private TextView mTimeTextView;

    /**
     * Set by show() and cleared on hide. In the too-short case it stays true until mDelayRunnable
     * runs, so a new press during the warning does not reach the adapter.
     */
    private boolean mRecording;
    /**
     * Last level drawn, so updateAudioVolume can skip redrawing an unchanged level.
     */
    private int mAudioVolume;
    private SecondTimer mCountDownTimer;
    /**
     * True once the countdown has started. onActionMove uses it to choose between the time text
     * and the tip text when the finger returns inside the bounds.
     */
    private boolean mTiming;

    /**
     * Bounds that the finger must stay within while recording. They are taken in screen
     * coordinates in show() and compared with raw touch coordinates in onActionMove.
     */
    private float mMoveMinX = 0;
    private float mMoveMaxX = 0;
    private float mMoveY = 0;

    /**
     * Stops any timer first so two timers never write to the same time text.
     */
    private Runnable mCountDownRunnable = () -> {
        stopCountDownTimer();
        startCountDownTimer();
    };
    /**
     * Ends the too-short warning that hide(false, true) schedules.
     */
    private Runnable mDelayRunnable = () -> {
        mRecording = false;
        hide();
    };

    public ChatAudioRecordView(Context context) {
        super(context);
    }

    public ChatAudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatAudioRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChatAudioRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setAdapter(IChatRoomViewAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        mRecording = true;
        mTiming = false;

        // Screen coordinates are used because onTouch compares them with getRawX/getRawY. Example:
        // a button at x=100 with width 300 allows x from 100 to 400. With its top at y=1500, 40 dp
        // at density 3 is 120 px, so moving above y=1380 cancels.
        int[] location = new int[2];
        mRecordButton.getLocationOnScreen(location);
        mMoveMinX = location[0];
        mMoveMaxX = mMoveMinX + mRecordButton.getWidth();
        mMoveY = location[1] - ScreenUtils.dipToPx(getContext(), 40.0f);

        mRecordButton.setText(R.string.audio_stop_record);
        mRecordButton.setBackgroundResource(R.drawable.record_btn_back_pressed);

        mTipTextView.setText(R.string.audio_move_cancel);
        mTipTextView.setVisibility(View.VISIBLE);
        mTipImageView.setVisibility(View.GONE);
        mTimeTextView.setVisibility(View.GONE);
        mVolumeView.setVisibility(View.VISIBLE);

        // Drops a delayed hide left from an earlier too-short recording, which would otherwise
        // close the overlay in the middle of this one, and any old countdown trigger.
        removeAllCallbacks();
        postDelayed(mCountDownRunnable, RECORD_TIP_TIME);

        // Resets the level image to its lowest step. If the last level was already 1, the image is
        // left as it was.
        updateAudioVolume(1);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyBack() {
        return true;
    }

    /**
     * A null argument keeps any button bound earlier. show() and hide(boolean, boolean)
     * dereference mRecordButton, so a button must be bound before either is called.
     */
    public void bind(TextView recordButton) {
        if (recordButton == null) {
            return;
        }
        mRecordButton = recordButton;
        mRecordButton.setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVolumeView = findViewById(R.id.chat_audio_recorder_volume_view);
        mVolumeImageView = findViewById(R.id.chat_audio_recorder_volume_iv);
        mTipImageView = findViewById(R.id.chat_audio_recorder_tip_iv);
        mTipTextView = findViewById(R.id.chat_audio_recorder_tip_tv);
        mTimeTextView = findViewById(R.id.chat_audio_recorder_time_tv);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returning true for every action keeps this listener receiving the whole gesture, so MOVE
        // and UP still arrive after the finger leaves the button.
        final int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only show() sets mRecording, so a press during a recording or during the
                // too-short warning is ignored.
                if (!mRecording) {
                    mAdapter.onRecordBtnActionDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecording) {
                    onActionMove(motionEvent.getRawX(), motionEvent.getRawY());
                }
                break;
            // CANCEL is handled like UP, so the recording still ends when a parent takes the
            // gesture.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mRecording) {
                    mAdapter.onRecordBtnActionUp();
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Leaves the recording state and restores the button first, so both branches leave it idle.
     * canceled=true hides at once. canceled=false with shortTime=false also hides at once.
     * canceled=false with shortTime=true shows the warning and hides after DELAY_HIDE_TIME.
     */
    public void hide(boolean canceled, boolean shortTime) {
        mTiming = false;
        removeAllCallbacks();
        stopCountDownTimer();
        mRecordButton.setText(R.string.audio_start_record);
        mRecordButton.setBackgroundResource(R.drawable.record_btn_back_normal);

        if (canceled || !shortTime) {
            mRecording = false;
            hide();
        } else {
            mTimeTextView.setVisibility(View.GONE);
            mTipTextView.setVisibility(View.VISIBLE);
            mTipTextView.setText(R.string.record_time_short);
            mTipTextView.setBackgroundResource(R.color.transparent);
            mTipImageView.setImageResource(R.drawable.icon_em_record);
            mTipImageView.setVisibility(View.VISIBLE);
            mVolumeView.setVisibility(View.GONE);
            postDelayed(mDelayRunnable, DELAY_HIDE_TIME);
        }
    }

    /**
     * A finger left or right of the button, or above mMoveY, counts as a cancel. Moving below the
     * button does not. The result goes to the adapter on every move, so moving back inside clears
     * a cancel.
     */
    private void onActionMove(float x, float y) {
        boolean cancel = false;

        if (x < mMoveMinX) {
            cancel = true;
        } else if (x > mMoveMaxX) {
            cancel = true;
        }

        if (y < mMoveY) {
            cancel = true;
        }

        if (cancel) {
            mTipTextView.setText(R.string.audio_cancel_send);
            mTipTextView.setBackgroundResource(R.color.colorTheme);
            mTipTextView.setVisibility(View.VISIBLE);
            mTimeTextView.setVisibility(View.GONE);
            mVolumeView.setVisibility(View.GONE);
            mTipImageView.setImageResource(R.drawable.icon_chat_cancel_record);
            mTipImageView.setVisibility(View.VISIBLE);
            mAdapter.setRecordAudioCanceled(true);
        } else {
            mTipTextView.setText(R.string.audio_move_cancel);
            mTipTextView.setBackgroundResource(R.color.transparent);
            // Restores whichever of the tip or time text matches the current phase.
            if (mTiming) {
                mTipTextView.setVisibility(View.GONE);
                mTimeTextView.setVisibility(View.VISIBLE);
            } else {
                mTipTextView.setVisibility(View.VISIBLE);
                mTimeTextView.setVisibility(View.GONE);
            }
            mVolumeView.setVisibility(View.VISIBLE);
            mTipImageView.setVisibility(View.GONE);
            mAdapter.setRecordAudioCanceled(false);
        }
    }

    private void removeAllCallbacks() {
        this.removeCallbacks(mDelayRunnable);
        this.removeCallbacks(mCountDownRunnable);
    }

    /**
     * Only levels 1 to 7 change the image. Any other value is still stored but leaves the current
     * image, so a later 1 after a 0 does redraw.
     */
    public void updateAudioVolume(int volume) {
        if (mAudioVolume != volume) {
            mAudioVolume = volume;
            switch (volume) {
                case 1:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_1);
                    break;
                case 2:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_2);
                    break;
                case 3:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_3);
                    break;
                case 4:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_4);
                    break;
                case 5:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_5);
                    break;
                case 6:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_6);
                    break;
                case 7:
                    mVolumeImageView.setImageResource(R.drawable.sound_volume_7);
                    break;
                default:
                    break;
            }
        }
    }

    private void startCountDownTimer() {
        // 开始计时
        mTiming = true;
        mCountDownTimer = SecondTimer.run(10, 1, new SimpleTimerListener() {
            @Override
            public void onTimerStart() {
                setCountDownTip(10L);
            }

            @Override
            public void onTimerTick(final long second) {
                setCountDownTip(second);
            }

            @Override
            public void onTimerFinish() {
                setCountDownTip(0L);
            }
        });
    }

    private void stopCountDownTimer() {
        // A timer that has already finished stays in the field. The isRunning check means stop()
        // is called only on a live timer.
        if (mCountDownTimer != null && mCountDownTimer.isRunning()) {
            mCountDownTimer.stop();
            mCountDownTimer = null;
        }
    }

    private void setCountDownTip(final long seconds) {
        long count = seconds;
        // Shows one less than the value it is given, with a floor of 0. The start passes 10, which
        // shows 9. A tick of 3 shows 2. The finish passes 0, which shows 0.
        if (count > 0) {
            count = count - 1L;
        } else {
            count = 0;
        }
        mTimeTextView.setText(StringUtils.format(R.string.record_count_down_tip, count));
    }
}
