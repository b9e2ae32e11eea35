/*
 * Stand-in for the Vungle Publisher SDK 5.x (com.vungle:publisher-sdk-android), which can't be had
 * here. There is no ad service: see VunglePub for how it answers.
 */
package com.vungle.publisher;

public interface VungleAdEventListener {

    void onAdEnd(String placementId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdStart(String placementId);

    void onUnableToPlayAd(String reason, String placementId);

    void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);
}
