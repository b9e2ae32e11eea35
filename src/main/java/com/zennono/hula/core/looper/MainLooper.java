/*
 * Runs queued LoopObjects strictly one at a time, and the next one starts only when the current
 * step calls success. A call to error clears the queue and reports the failure.
 */
package com.zennono.hula.core.looper;

import java.util.LinkedList;
import java.util.Queue;

public class MainLooper implements Looper {

    public static Looper looper(LoopListener listener){
        return new MainLooper(listener);
    }

    private LoopListener mListener;

    private Queue<LoopObject> mQueue = new LinkedList<LoopObject>();

    private MainLooper(LoopListener listener){
        mListener = listener;
    }

    @Override
    public void put(LoopObject r) {
        if(r != null){
            r.setLooper(this);
            mQueue.offer(r);
        }
    }

    @Override
    public void start() {
        next();
    }

    @Override
    public void clear() {
        mQueue.clear();
    }

    @Override
    public void loop(LoopObject object) {
        if(mListener != null){
            mListener.onNext(object);
        }
        next();
    }

    /**
     * A null poll means every queued step succeeded, so onComplete fires, and calling start on an
     * empty queue completes at once.
     */
    private void next(){
        LoopObject head = mQueue.poll();

        if(head != null){
            head.run();
        }else{
            mQueue.clear();
            if(mListener != null){
                mListener.onComplete();
            }
        }
    }

    /**
     * Clearing first guarantees that no later step runs after a failure.
     */
    @Override
    public void stop(String error) {
        mQueue.clear();
        if(mListener != null){
            mListener.onError(error);
        }
    }
}
