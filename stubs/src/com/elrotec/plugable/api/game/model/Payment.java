/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * A payment request of UniPayExt: the game's trade number and what it buys.
 */
public class Payment {

    public String tradeNo;
    public String productId;
    public String productName;
    public double price;
    public int count;
}
