/*
 * Cycles an ImageView through a fixed set of drawables on the main thread while audio plays. start
 * resets to a frame and posts PLAY. Each PLAY or NEXT message shows the current frame and
 * schedules NEXT after the configured duration, which advances and wraps the index. stop cancels
 * pending messages and leaves a chosen frame showing. duration and bind should be set before
 * start, because the handler reads them on every tick.
 */
package com.zennono.hula.message.chat2;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * 音频播放时的帧动画
 */
public class ChatAudioAnimation {

    private static final int NEXT = 1;
    private static final int PLAY = 2;

    private ImageView mView;
    private Drawable[] mDrawables;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages still queued after stop are ignored because mPlaying is false.
            if (mPlaying) {
                switch (msg.what) {
                    case NEXT:
                        // NEXT advances one frame, then shares PLAY's code to draw it and schedule
                        // the following tick. With 3 drawables, index 2 becomes 0.
                        setIndex(mIndex + 1);
                        // fall through
                    case PLAY:
                        setBackground(mIndex);
                        sendEmptyMessageDelayed(NEXT, mDuration);
                        break;
                }
            }
        }
    };

    private int mDuration;
    private int mIndex;

    private boolean mPlaying;

    public ChatAudioAnimation(Drawable[] drawables) {
        mDrawables = drawables;
    }

    public ChatAudioAnimation duration(int duration) {
        mDuration = duration;
        return this;
    }

    public ChatAudioAnimation bind(ImageView view) {
        mView = view;
        return this;
    }

    public ChatAudioAnimation start() {
        return start(0);
    }

    public ChatAudioAnimation start(int index) {
        mPlaying = true;
        removeMessage();
        setIndex(index);

        if (mHandler != null) {
            mHandler.sendEmptyMessage(PLAY);
        }
        return this;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public ChatAudioAnimation stop() {
        // Passing the length wraps to index 0, so a stopped animation shows the first frame.
        return stop(mDrawables.length);
    }

    public ChatAudioAnimation stop(int index) {
        mPlaying = false;
        removeMessage();
        setIndex(index);
        setBackground(mIndex);
        return this;
    }

    private void setIndex(int index) {
        if (mDrawables != null) {
            // Any index at or past the end wraps to 0.
            if (index >= mDrawables.length) {
                mIndex = 0;
            } else {
                mIndex = index;
            }
        }
    }

    private void setBackground(int index) {
        if (mView != null && mDrawables != null) {
            mView.setImageDrawable(mDrawables[index]);
        }
    }

    private void removeMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(NEXT);
            mHandler.removeMessages(PLAY);
        }
    }

}
