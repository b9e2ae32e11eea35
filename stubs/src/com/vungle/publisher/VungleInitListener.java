/*
 * Stand-in for the Vungle Publisher SDK 5.x (com.vungle:publisher-sdk-android), which can't be had
 * here. There is no ad service: see VunglePub for how it answers.
 */
package com.vungle.publisher;

public interface VungleInitListener {

    void onSuccess();

    void onFailure(Throwable e);
}
