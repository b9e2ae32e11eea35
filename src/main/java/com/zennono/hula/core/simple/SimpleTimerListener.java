package com.zennono.hula.core.simple;

/**
 * SecondTimer listener with empty defaults; override only what is needed.
 */
public class SimpleTimerListener implements SecondTimer.SecondTimerListener {

    @Override
    public void onTimerStart() {
    }

    @Override
    public void onTimerTick(long second) {
    }

    @Override
    public void onTimerFinish() {
    }

    @Override
    public void onTimerStop() {
    }
}
