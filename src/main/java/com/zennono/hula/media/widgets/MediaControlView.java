/*
 * Binds a play button, a time label, a duration label and a seek bar to the VideoView of whichever
 * VideoDisplayView is passed to updateDisplay, and registers itself for that player's prepared,
 * info, error and completion events. Until updateDisplay is called, mPlayer and mDisplay are null
 * and the controls do nothing; stopDisplay detaches both again. A self-reposting runnable
 * refreshes position, buffer level and time text about once per second while the player is
 * playing. startDisplay and onPrepared start it; pause, stop, completion and error remove it. The
 * display view is told when playback starts, buffers, is prepared or stops, so it can swap cover,
 * surface and spinner.
 */
package com.zennono.hula.media.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.media.R;

public class MediaControlView extends LinearLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    /**
     * mPlayer and mDisplay are set together in updateDisplay and cleared together in stopDisplay,
     * so every method that touches them checks for null first.
     */
    private VideoView mPlayer;
    private VideoDisplayView mDisplay;
    private ImageView mPlayButton;
    private TextView mTimeView, mDurationView;
    private SeekBar mProgressBar;

    public MediaControlView(Context context) {
        super(context);
    }

    public MediaControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediaControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout; a missing one leaves the field null and the
        // listener calls below throw.
        mPlayButton = findViewById(R.id.media_controller_play_btn);
        mTimeView = findViewById(R.id.media_controller_time_tv);
        mProgressBar = findViewById(R.id.media_controller_progress_sb);
        mDurationView = findViewById(R.id.media_controller_duration_tv);

        mPlayButton.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // A single button toggles: pause while playing, otherwise start, which also resumes after
        // a pause.
        if(isPlaying()) {
            pauseDisplay();
        } else {
            startDisplay();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // updateProgress calls setProgress every tick, which also lands here with fromUser false;
        // only real drags seek. Progress values are player positions, because resetDisplay sets
        // the bar maximum to the video duration.
        if(fromUser && mPlayer != null) {
            mPlayer.seekTo(progress);
            updateProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    private void pauseDisplay() {
        // The tick is removed before pausing so no further update runs after the button shows the
        // play icon.
        removeCallbacks(mTimeRunnable);
        if(mPlayer != null) {
            mPlayer.pause();
            mPlayButton.setImageResource(R.drawable.media_play_arrow);
        }
    }

    /**
     * A null displayView still stops and detaches the current one, leaving the controls inert.
     * Otherwise the new player's four listeners point here and the bar and time restart at 0.
     */
    public void updateDisplay(VideoDisplayView displayView) {
        //先停止之前的播放(主要是显示内容更新)
        stopDisplay();
        if(displayView != null) {
            mDisplay = displayView;
            mPlayer = mDisplay.getVideoPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnPreparedListener(this);
            resetDisplay();
            updateTime(0);
        }
    }

    private void resetDisplay() {
        // Duration and bar maximum come from the display's MediaInfo, not the player, so they are
        // known before the video is prepared.
        mDurationView.setText(TimeUtils.format(mDisplay.getVideoDuration()));
        mPlayButton.setImageResource(R.drawable.media_play_arrow);
        mProgressBar.setMax((int)mDisplay.getVideoDuration());
        mProgressBar.setProgress(0);
    }

    /**
     * Only asks the display to load its source and show the loading state; playback begins with
     * startDisplay, and the tick with onPrepared.
     */
    public void setDisplay() {
        if(mDisplay != null) {
            mDisplay.onStartPlay();
        }
    }

    public void startDisplay() {
        if(mPlayer != null) {
            mPlayButton.setImageResource(R.drawable.media_playing_arrow);
            mPlayer.start();
            // Removing before posting keeps at most one tick queued even if start is pressed
            // repeatedly.
            removeCallbacks(mTimeRunnable);
            post(mTimeRunnable);
        }
    }

    public void stopDisplay() {
        removeCallbacks(mTimeRunnable);
        if(mPlayer != null) {
            // Pausing rather than stopping; the references are then dropped, so the old display
            // gets onStopPlay and later clicks have no effect.
            mPlayer.pause();
            mPlayer = null;
        }
        if(mDisplay != null) {
            mDisplay.onStopPlay();
            mDisplay = null;
        }
    }

    private void updateTime(int position) {
        mTimeView.setText(TimeUtils.format(position));
    }

    /**
     * Returns the current position, or 0 when detached. Secondary progress scales the buffer
     * percentage to the bar range in long arithmetic: 40 percent of a 90000 maximum gives 36000.
     */
    private int updateProgress() {
        if(mPlayer == null) {
            return 0;
        } else {
            int position = mPlayer.getCurrentPosition();
            if(mProgressBar != null) {
                mProgressBar.setProgress(position);
                int percent = mPlayer.getBufferPercentage();
                mProgressBar.setSecondaryProgress((int) ((long) percent * mProgressBar.getMax() / 100));
            }
            updateTime(position);
            return position;
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The player reference is kept, so after rewinding to 0 and resetting the controls the
        // same video can be replayed with the button.
        removeCallbacks(mTimeRunnable);
        if(mPlayer != null) {
            mPlayer.seekTo(0);
            resetDisplay();
            updateTime(0);
        }
        if(mDisplay != null) {
            mDisplay.onStopPlay();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        removeCallbacks(mTimeRunnable);
        if(mPlayer != null) {
            mPlayer.seekTo(0);
            resetDisplay();
            updateTime(0);
        }
        // Returning false leaves the error unhandled, so the platform's default error handling
        // still applies after the controls are reset.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the buffering start and end codes are acted on, to show or hide the display's
        // spinner; all other info codes are ignored.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if(mDisplay != null) {
                    mDisplay.startBuffering();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if(mDisplay != null) {
                    mDisplay.stopBuffering();
                }
                break;
        }
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer player) {
        //开始定时器
        removeCallbacks(mTimeRunnable);
        // The first tick shows the prepared position at once; it only keeps rescheduling if the
        // player is already playing.
        post(mTimeRunnable);
        if(mDisplay != null) {
            mDisplay.onVideoPrepared();
        }
    }

    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            int time = updateProgress();
            if(isPlaying()) {
                //精确到秒
                postDelayed(mTimeRunnable, 1000 - time % 1000);
            }
        }
    };

}
