package com.sdk.commplatform;

/**
 * Outcome of Commplatform.init.
 */
public interface OnInitCompleteListener {

    void finishInitProcess(int code);
}
