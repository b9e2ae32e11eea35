/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model.
 */
package com.elrotec.plugable.api.game.model;

/**
 * Whether a player is signed in.
 */
public enum LoginStatus {
    NotLogin, AccountLogin
}
