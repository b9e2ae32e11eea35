/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * A bundle on sale: its id, name and price text.
 */
public class BundleInfo {

    public String bundleId;
    public String name;
    public String price;
}
