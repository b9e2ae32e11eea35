package com.zennono.hula.fcm;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennono.hula.core.App;

/**
 * Funnel events sent to Firebase Analytics.
 */
public class FirebaseLog {

    public static void onLoginOK() {
        FirebaseAnalytics.getInstance(App.getContext()).logEvent("login", null);
    }

    public static void onRegisterOK() {
        FirebaseAnalytics.getInstance(App.getContext()).logEvent("sign_up", null);
    }
}
