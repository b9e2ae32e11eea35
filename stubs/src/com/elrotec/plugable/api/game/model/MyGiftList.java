/*
 * Stand-in for the plugin host (com.elrotec Framework and its game plugin), which can't be had here:
 * its game-plugin model, as the SDK bridge hands it over.
 */
package com.elrotec.plugable.api.game.model;

import java.util.ArrayList;

/**
 * A page of the player's gifts.
 */
public class MyGiftList<T> extends ArrayList<T> {
}
