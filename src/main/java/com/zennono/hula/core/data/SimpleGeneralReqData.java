package com.zennono.hula.core.data;

/**
 * Carries a params JSON the caller has already built.
 */
public class SimpleGeneralReqData extends GeneralReqData {

    private String mParams;

    public void setParams(String params) {
        this.mParams = params;
    }

    @Override
    public String getParams() {
        return mParams == null ? "" : mParams;
    }

}
