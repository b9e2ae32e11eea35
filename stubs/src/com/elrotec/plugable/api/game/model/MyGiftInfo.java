/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

/**
 * A gift the player has taken, with its redeem code.
 */
public class MyGiftInfo {

    public String giftId;
    public String name;
    public String code;
}
