package com.zennono.hula.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zennono.hula.core.AppData;

/**
 * Stores the FCM push token once Firebase has one (HulaApp starts it when none was ready).
 */
public class TokenRefreshService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            AppData.setPushToken(token);
        }
    }
}
