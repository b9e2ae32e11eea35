/*
 * Stand-in for the Vungle Publisher SDK 5.x (com.vungle:publisher-sdk-android), which can't be had
 * here. There is no ad service: see VunglePub for how it answers.
 */
package com.vungle.publisher;

// Playback options; as no ad ever plays, the options are taken and not kept
public class AdConfig {

    public void setSoundEnabled(boolean enabled) {
    }

    public void setImmersiveMode(boolean enabled) {
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setTransitionAnimationEnabled(boolean enabled) {
    }

    public void setIncentivizedUserId(String userId) {
    }

    public void setIncentivizedCancelDialogTitle(String title) {
    }

    public void setIncentivizedCancelDialogBodyText(String text) {
    }

    public void setIncentivizedCancelDialogCloseButtonText(String text) {
    }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
    }
}
