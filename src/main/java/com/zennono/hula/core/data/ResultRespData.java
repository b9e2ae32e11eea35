package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A reply whose params carry {"result": bool}.
 */
public class ResultRespData extends BaseRespData {

    private boolean mResult;

    public boolean isResult() {
        return mResult;
    }

    @Override
    protected void onParse(JSONObject json) {
        mResult = json.optBoolean("result");
    }

}
