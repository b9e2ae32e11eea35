/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * The game as it signs up with the host: its app id and app key.
 */
public class AppInfo {

    public int appId;
    public String appKey;
}
