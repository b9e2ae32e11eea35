/*
 * Stand-in for the plugin host (com.elrotec Framework), which can't be had here: the result
 * callback of its game plugin.
 */
package com.elrotec.plugable.api.game.callback;

public interface GamePluginCallback<T> {
    void onResult(int resultCode, T data);
}
