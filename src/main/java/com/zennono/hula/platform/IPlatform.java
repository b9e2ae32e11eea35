package com.zennono.hula.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Hooks the app and its screens call into the platform layer (SDK setup, third-party login and
 * registration, billing tied to the user session).
 */
public interface IPlatform {

    void onAppCreate(Application app);

    void onAppAttach(Context context);

    void onAppTerminate();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityDestroy();

    void onStart(Activity activity, PlatformCallback callback);

    void startLogin(Activity activity, int platform, PlatformCallback callback);

    void startRegister(Activity activity, int platform, PlatformCallback callback);

    void onUserLogin();

    void onUserLogout();
}
