package com.zennono.hula.call2.core;

/**
 * Told once when a call has released its engine and channel (CallManager frees its slot).
 */
interface CallListener {

    void onCallFinish();
}
