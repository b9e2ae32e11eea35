// Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (Google Maven only): plays one uri
// through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class SimpleExoPlayer implements ExoPlayer {

    private final Context mContext;
    private MediaPlayer mPlayer;
    private boolean mPlayWhenReady;
    private boolean mPrepared;
    private int mRepeatMode = REPEAT_MODE_OFF;

    public SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
        if (mPlayer != null) mPlayer.setLooping(repeatMode == REPEAT_MODE_ALL);
    }

    /** Loads uri in the background; it starts when prepared if setPlayWhenReady(true) was called. */
    public void prepare(Uri uri) {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(mRepeatMode == REPEAT_MODE_ALL);
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mPlayWhenReady) mp.start();
        });
        try {
            mPlayer.setDataSource(mContext, uri);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            release();
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mPlayer == null || !mPrepared) return;
        if (playWhenReady) {
            mPlayer.start();
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void stop() {
        if (mPlayer != null && mPrepared) {
            mPlayer.stop();
            mPrepared = false;
        }
    }

    @Override
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
    }
}
