package com.zennono.hula.core.tools;

/**
 * Outcome of a file check by FileTools: code 1 passes, otherwise reason tells the user why not.
 */
public class ValidateResult {

    private int mCode;
    private String mReason;

    public void setCode(int code) {
        mCode = code;
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    public int getCode() {
        return mCode;
    }

    public String getReason() {
        return mReason;
    }
}
