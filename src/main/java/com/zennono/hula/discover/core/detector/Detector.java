package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.looper.LoopObject;

/**
 * A looper step that fetches one page (start, end = 0) of a dynamic's likes or comments; the
 * response is its data.
 */
public abstract class Detector extends LoopObject {

    private final String mDynamicId;
    private final int mStart;

    Detector(String dynamicId, int start, int type) {
        super(type);
        mDynamicId = dynamicId;
        mStart = start;
    }

    /** The op of the page. */
    abstract byte getCode();

    @Override
    protected void run() {
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.setStart(mStart);
        req.putString("did", mDynamicId);
        API.dynamicApi((header, resp) -> {
            if (resp.isSuccess()) {
                setData(resp);
                success();
            } else {
                error(resp.getDesc());
            }
        }, getCode(), req);
    }
}
