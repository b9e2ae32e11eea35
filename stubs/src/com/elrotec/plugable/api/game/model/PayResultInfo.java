/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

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
