/*
 * Wraps CountDownTimer in whole seconds, reports start, ticks, finish and stop to one listener,
 * and tracks whether the timer is running. run attaches the listener before starting, so the
 * listener always receives onTimerStart.
 */
package com.zennono.hula.core.simple;

import android.os.CountDownTimer;

public class SecondTimer extends CountDownTimer {

    private SecondTimerListener mListener;
    private boolean mRunning = false;

    private int mSecond;
    private int mInterval;

    private SecondTimer(int second, int interval) {
        // Seconds become milliseconds, so run(60, 1, l) counts 60000 ms in 1000 ms steps, and int
        // multiplication overflows above about 2147483 seconds.
        super(second * 1000, interval * 1000);
        mSecond   = second;
        mInterval = interval;
    }

    public boolean isRunning() {
        return mRunning;
    }
    public int getSecond() {
        return mSecond;
    }
    public int getInterval() {
        return mInterval;
    }

    public static SecondTimer run(int second, int interval, SecondTimerListener listener) {
        SecondTimer timer = new SecondTimer(second, interval);
        timer.setSecondTimerListener(listener);
        timer.onStart();

        return timer;
    }

    private void setSecondTimerListener(SecondTimerListener listener) {
        mListener = listener;
    }

    /**
     * 开始计时任务
     */
    public void onStart() {
        start();
        mRunning = true;

        if (mListener != null) {
            mListener.onTimerStart();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {

        if (mListener != null) {
            // Remaining time is truncated to whole seconds, so 4999 ms reports 4.
            mListener.onTimerTick(millisUntilFinished / 1000);
        }
    }

    @Override
    public void onFinish() {
        mRunning = false;

        if (mListener != null) {
            mListener.onTimerFinish();
        }
    }

    /**
     * 停止计时
     */
    public void stop() {
        // onTimerStop fires even if the timer had already finished, since mRunning is not checked.
        cancel();
        mRunning = false;

        if (mListener != null) {
            mListener.onTimerStop();
        }
    }

    public interface SecondTimerListener {

        public void onTimerStart();

        public void onTimerTick(long second);

        public void onTimerFinish();

        public void onTimerStop();
    }
}
