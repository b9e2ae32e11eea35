package com.zennono.hula.core.data;

/**
 * A crash report: {data}, the report JSON as text.
 */
public class ErrorFeedbackReqData extends CommonGeneralReqData {

    public void setData(String data) {
        put("data", data);
    }

}
