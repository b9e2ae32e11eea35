/*
 * Plays one audio file at a time through an Android MediaPlayer and tells the listener when
 * playback ends. startPlay stops any current playback, builds a fresh player and wires its
 * completion and error callbacks. Each callback notifies the listener and then calls stopPlay. It
 * then prepares and starts the player on the calling thread. stopPlay drops the player and clears
 * the playing flag, so the next startPlay starts from a clean state.
 */
package com.zennono.hula.core.tools;

import android.media.MediaPlayer;

import com.zennono.hula.core.utils.StringUtils;

public class AudioPlayer {

    private AudioPlayerListener mListener;
    private MediaPlayer mMediaPlayer;
    private boolean mPlaying = false;

    public AudioPlayer(AudioPlayerListener listener) {
        this.mListener = listener;
    }

    public void startPlay(String path) {
        if (StringUtils.isNullOrEmpty(path))
            return;
        // Only one player exists at a time, so the old one is stopped before the field is
        // overwritten.
        if (mPlaying)
            stopPlay();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(mp -> {
            // false marks a normal end; the error callback and the failed-start path pass true.
            mListener.onAudioPlayFinish(false);
            stopPlay();
        });
        mMediaPlayer.setOnErrorListener((mediaPlayer, i, i1) -> {
            mListener.onAudioPlayFinish(true);
            stopPlay();
            return false;
        });
        try {
            mMediaPlayer.setDataSource(path);
            // prepare() is synchronous, so the calling thread blocks until the source is ready.
            // Any failure releases the player, leaves mPlaying false and reports an error.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mPlaying = true;
        } catch (Exception e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlaying = false;
            mListener.onAudioPlayFinish(true);
        }
    }

    /**
     * After a stop mMediaPlayer is null, so a second call only clears the flag again.
     */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            if (mPlaying) {
                try {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mMediaPlayer = null;
        }
        mPlaying = false;
    }


}
