/*
 * Stand-in for the plugin host (com.elrotec Framework), which can't be had here: the payment
 * listener of its game plugin.
 */
package com.elrotec.plugable.api.game.callback;

public class MiscCallbackListener {

    public interface OnPayProcessListener {
        void finishPayProcess(int code);
    }
}
