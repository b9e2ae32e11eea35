/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * Whether the payment of a trade number is paid.
 */
public class PaymentState {

    public String tradeNo;
    public boolean paid;
}
