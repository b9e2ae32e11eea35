package com.sdk.commplatform.entry;

/**
 * The outcome of one order (SearchPayResultInfo).
 */
public class PayResultInfo {

    public boolean isSuccess;
    public String orderSerial;
    public String goodsId;
    public String goodsName;
    public int goodsCount;
    public String payDescription;
}
