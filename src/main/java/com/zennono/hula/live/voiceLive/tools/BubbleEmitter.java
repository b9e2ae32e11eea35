/*
 * Plays heart bubbles on a BubbleSurfaceView for repeated taps and rewards every thirtieth counted
 * tap. post() schedules mPostRunnable, which shows one bubble and counts it; when the count
 * reaches NUMBER it resets, starts an automatic run through auto() and asks the current voice room
 * to send a bubble message. The automatic run re-posts mAutoRunnable every DURATION ms until
 * mAutoCount reaches zero. init must run first, since every other method uses mBubbleView;
 * onStarted and onStopped zero both counters and cancel both pending runnables, and onStopped also
 * pauses.
 */
package com.zennono.hula.live.voiceLive.tools;

import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.widgets.BubbleSurfaceView;

/**
 * 心动泡泡发射器
 */
public class BubbleEmitter {

    /**
     * Counted taps needed for a reward, and also the number of bubbles in one automatic run.
     */
    private final static int NUMBER = 30;
    private final static int DELAYED = 100;
    private final static int DURATION = 200;

    private BubbleSurfaceView mBubbleView;
    private boolean mPaused;
    private int mPlayCount;
    private int mAutoCount;

    public void init(BubbleSurfaceView view) {
        mBubbleView = view;
        //加载0到8号泡泡
        mBubbleView.setResources(new int[]{
                //0
                R.drawable.voice_live_bubble_heart1,
                //1
                R.drawable.voice_live_bubble_heart2,
                //2
                R.drawable.voice_live_bubble_heart3,
                //3
                R.drawable.voice_live_bubble_heart4,
                //4
                R.drawable.voice_live_bubble_heart5,
                //5
                R.drawable.voice_live_bubble_heart6,
                //6
                R.drawable.voice_live_bubble_heart7,
                //7
                R.drawable.voice_live_bubble_heart8,
                //8
                R.drawable.voice_live_bubble_heart9,
        });
    }

    public void onStarted() {
        mPaused = false;
        mAutoCount = 0;
        mPlayCount = 0;
        mBubbleView.removeCallbacks(mPostRunnable);
        mBubbleView.removeCallbacks(mAutoRunnable);
    }

    public void onStopped() {
        mPaused = true;
        mAutoCount = 0;
        mPlayCount = 0;
        mBubbleView.removeCallbacks(mPostRunnable);
        mBubbleView.removeCallbacks(mAutoRunnable);
    }

    /**
     * 开始发射泡泡
     */
    public void post() {
        if (mPaused) {
            return;
        }

        // Each call queues its own delayed run, so five quick taps give five bubbles, each 100 ms
        // after its tap.
        mBubbleView.postDelayed(mPostRunnable, DELAYED);
    }

    private void send() {
        IVoiceLiveRoom voiceLiveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (voiceLiveRoom != null) {
            voiceLiveRoom.sendLiveBubble();
        }
    }

    /**
     * 自动发射泡泡
     */
    public void auto() {
        if (mPaused) {
            return;
        }

        // A nonzero count means an automatic run is still going, so a second reward does not
        // restart or extend it.
        if (mAutoCount > 0) {
            return;
        }

        mAutoCount = NUMBER;
        postAutoRunnable();
    }

    private void postAutoRunnable() {
        if (mAutoCount > 0) {
            // Removing first keeps at most one auto callback queued; with 30 bubbles 200 ms apart
            // the run ends about 6 s after it starts.
            mBubbleView.removeCallbacks(mAutoRunnable);
            mBubbleView.postDelayed(mAutoRunnable, DURATION);
        }
    }

    private Runnable mAutoRunnable = () -> {
        // When paused the chain stops without decrementing; the leftover count is cleared by the
        // next onStarted or onStopped.
        if (!mPaused) {
            //发射泡泡
            mBubbleView.postBubble();
            //剩余泡泡自减1个
            mAutoCount--;
            //延迟发射
            postAutoRunnable();
        }
    };

    private Runnable mPostRunnable = () -> {
        if (!mPaused) {
            //1. 播放心动动画
            mBubbleView.postBubble();
            //2. 如果没自动发射时，发射总数自增1个
            if (mAutoCount <= 0) {
                // Taps during an automatic run still show a bubble but do not count toward the
                // next reward.
                mPlayCount++;
            }
            //3. 满足发射总数，自动发射并发送心动消息
            if (mPlayCount >= NUMBER) {
                //4. 准备下一次发射总数
                mPlayCount = 0;
                //5. 自动发射
                auto();
                //6. 发送心动消息
                send();
            }
        }
    };
}
