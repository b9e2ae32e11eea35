/*
 * Wraps the VunglePub ad SDK for one rewarded placement and relays its callbacks to EventBus as
 * AdEvent objects. init must finish successfully before play, since the global AdConfig it stores
 * is what playAd receives. play remembers the requesting game id and attaches the shared listener.
 * The listener's end callback reports that id after a fully watched ad and triggers TaskTrigger.
 * onPause and onResume forward lifecycle calls, and onDestroy detaches the listener and resets the
 * static state.
 */
package com.zennono.hula.platform;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.event.AdEvent;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.TaskTrigger;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import org.greenrobot.eventbus.EventBus;

public class Advertising {

    private static final String TAG = "Advertising";

    private static final String APP_ID = "YOUR_VUNGLE_APP_ID";
    private static final String REF_ID = "YOUR_VUNGLE_PLACEMENT_ID";

    private static int sGameId;
    private static AdConfig sGlobalConfig;

    private static final VungleAdEventListener sListener = new VungleAdEventListener() {

        @Override
        public void onAdEnd(String placementId, boolean wasSuccessFulView, boolean wasCallToActionClicked) {
            // Detaching here means later SDK callbacks are ignored until play attaches the
            // listener again.
            VunglePub.getInstance().clearEventListeners();
            Logger.info(TAG, "onAdEnd", "wasSuccessfulView", wasSuccessFulView, "wasCallToActionClicked", wasCallToActionClicked);
            // Only a successful view posts event 202 with the game id; a skipped ad posts nothing.
            if (wasSuccessFulView) {
                AdEvent event = new AdEvent();
                event.setId(202);
                event.put("gameId", sGameId);
                EventBus.getDefault().post(event);
                TaskTrigger.onAdvertisingOK();
            }
        }

        @Override
        public void onAdStart(String placementId) {
            Logger.info(TAG, "onAdStart");
            AdEvent event = new AdEvent();
            event.setId(201);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onUnableToPlayAd(String reason, String placementId) {
        }

        @Override
        public void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
            Logger.info(TAG, "onAdAvailabilityUpdate");
            AdEvent event = new AdEvent();
            event.setId(204);
            // Availability changes are forwarded as event 204 whether or not an ad is playing.
            event.put("available", isAdAvailable);
            event.put("placementId", placementId);
            EventBus.getDefault().post(event);
        }

    };

    public static void init(final Context context) {
        // Registers exactly one placement, the same one that play checks and plays.
        VunglePub.getInstance().init(context, APP_ID, new String[]{REF_ID}, new VungleInitListener() {

            @Override
            public void onSuccess() {
                Logger.info(TAG, "init success");
                sGlobalConfig = VunglePub.getInstance().getGlobalAdConfig();
                if (sGlobalConfig != null) {
                    sGlobalConfig.setSoundEnabled(true);
                    sGlobalConfig.setImmersiveMode(true);
                    sGlobalConfig.setBackButtonImmediatelyEnabled(false);
                    // Reports the app's user id with incentivized views and sets the texts of the
                    // dialog shown when the viewer tries to close a rewarded ad early.
                    sGlobalConfig.setIncentivizedUserId(String.valueOf(AppData.getUid()));
                    sGlobalConfig.setIncentivizedCancelDialogTitle(context.getString(R.string.vungle_incentivized_cancel_title));
                    sGlobalConfig.setIncentivizedCancelDialogBodyText(context.getString(R.string.vungle_incentivized_body_text));
                    sGlobalConfig.setIncentivizedCancelDialogCloseButtonText(context.getString(R.string.vungle_incentivized_close_text));
                    sGlobalConfig.setIncentivizedCancelDialogKeepWatchingButtonText(context.getString(R.string.vungle_incentivized_keep_text));
                    sGlobalConfig.setTransitionAnimationEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Failure is only logged, so sGlobalConfig keeps its old value, null on a first
                // init, and play still passes it to playAd.
                Logger.exception(TAG, "init", "onFailure", e.getMessage());
            }
        });
    }

    public static void play(int gameId) {
        sGameId = gameId;
        // Clearing before adding keeps the listener registered once, even after repeated play
        // calls.
        VunglePub.getInstance().clearEventListeners();
        VunglePub.getInstance().addEventListeners(sListener);
        // When no ad is playable, nothing plays and no event is posted; only availability updates
        // inform subscribers.
        if (VunglePub.getInstance().isAdPlayable(REF_ID)) {
            VunglePub.getInstance().playAd(REF_ID, sGlobalConfig);
        }
    }

    public static void onPause() {
        VunglePub.getInstance().onPause();
    }

    public static void onResume() {
        VunglePub.getInstance().onResume();
    }

    public static void onDestroy() {
        VunglePub.getInstance().clearEventListeners();
        sGlobalConfig = null;
        sGameId = 0;
    }

}
