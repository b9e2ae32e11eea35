/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * The answer to a UniPayExt payment: its trade number and product.
 */
public class PayResult {

    public String tradeNo;
    public String productId;
}
