/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * A bundle the player holds, until expire (epoch ms).
 */
public class MyBundleInfo {

    public String bundleId;
    public String name;
    public long expire;
}
