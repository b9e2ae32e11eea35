/*
 * Stand-in for the Vungle Publisher SDK 5.x (com.vungle:publisher-sdk-android), which can't be had
 * here. There is no ad service: init succeeds, no placement ever has an ad (listeners are told
 * so when added), and a play request plays nothing and reports that it could not play.
 */
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    private static final VunglePub sInstance = new VunglePub();

    private final List<VungleAdEventListener> mListeners = new ArrayList<>();
    private String[] mPlacements = new String[0];
    private AdConfig mGlobalConfig;

    public static VunglePub getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, String appId, String[] placements, VungleInitListener listener) {
        mPlacements = placements;
        mGlobalConfig = new AdConfig();
        listener.onSuccess();
    }

    public AdConfig getGlobalAdConfig() {
        return mGlobalConfig;
    }

    public synchronized void addEventListeners(VungleAdEventListener... listeners) {
        mListeners.addAll(Arrays.asList(listeners));
        for (VungleAdEventListener listener : listeners) {
            for (String placement : mPlacements) {
                listener.onAdAvailabilityUpdate(placement, false);
            }
        }
    }

    public synchronized void clearEventListeners() {
        mListeners.clear();
    }

    public boolean isAdPlayable(String placementId) {
        return false;
    }

    public synchronized void playAd(String placementId, AdConfig config) {
        for (VungleAdEventListener listener : new ArrayList<>(mListeners)) {
            listener.onUnableToPlayAd("No ad available", placementId);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
