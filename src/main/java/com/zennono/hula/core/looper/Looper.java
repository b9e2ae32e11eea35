package com.zennono.hula.core.looper;

/**
 * A queue of LoopObject steps run one after another. Each step reports back through loop (done)
 * or stop (failed).
 */
public interface Looper {

    void put(LoopObject object);

    void start();

    void loop(LoopObject object);

    void stop(String error);

    void clear();
}
