package com.zennono.hula.core.looper;

public interface LoopListener {

    void onNext(LoopObject object);

    void onError(String error);

    void onComplete();
}
