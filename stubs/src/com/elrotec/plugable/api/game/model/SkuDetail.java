/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * A product of the store, with its price text.
 */
public class SkuDetail {

    public String sku;
    public String title;
    public String price;
}
