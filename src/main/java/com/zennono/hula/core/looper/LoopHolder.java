package com.zennono.hula.core.looper;

/**
 * A step that only carries data: it succeeds at once, so the data reaches onNext in queue order.
 */
public class LoopHolder extends LoopObject {

    private String mId;

    public LoopHolder(int type, Object data, String id) {
        super(type);
        setData(data);
        mId = id;
    }

    public String getId() {
        return mId;
    }

    @Override
    protected void run() {
        success();
    }
}
