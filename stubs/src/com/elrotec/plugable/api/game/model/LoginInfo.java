/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * The signed-in account: its uin and session id.
 */
public class LoginInfo {

    public String uin;
    public String sessionId;
}
