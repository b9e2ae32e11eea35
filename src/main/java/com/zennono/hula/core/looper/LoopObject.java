/*
 * One step in a sequence run by a Looper: run does the work, then calls success to advance or
 * error to halt. The type, data and meta values travel with the object to the listener.
 */
package com.zennono.hula.core.looper;

public abstract class LoopObject {

    private int mType;
    private Object mData;
    private Object mMeta;
    private Looper mLooper;

    public LoopObject(int type){
        mType = type;
    }

    void setLooper(Looper looper){
        mLooper = looper;
    }

    protected abstract void run();

    /**
     * Until put has attached a looper, success and error do nothing, so the step never reports
     * back.
     */
    protected void success(){
        if(mLooper != null){
            mLooper.loop(this);
        }
    }

    protected void error(String msg){
        if(mLooper != null){
            mLooper.stop(msg);
        }
    }

    public int getType(){
        return mType;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public Object getMeta(){
        return mMeta;
    }

    public void setMeta(Object meta){
        mMeta = meta;
    }
}
