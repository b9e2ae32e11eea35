/*
 * Drives Facebook login and then gathers the data needed to register the logged-in user, reporting
 * each outcome to a PlatformCallback with a Bundle whose type is 8. startLogin registers a fresh
 * CallbackManager and opens a public_profile login; the result reaches it only through
 * onActivityResult, which the host activity must forward. startRegister runs after a successful
 * login. It fills a RegisterReqData from the current token and chains three async steps, the /me
 * name, then the picture URL, then the avatar download, ending in one success callback. Static
 * fields carry the callback, request and manager between these steps, and onDestroy clears them.
 */
package com.zennono.hula.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Collections;

import org.json.JSONObject;

public class Facebook {

    private static CallbackManager sCallbackManager;
    private static RegisterReqData sRegisterInfo;
    private static PlatformCallback sCallback;

    public static void startLogin(Activity activity, PlatformCallback callback) {
        sCallbackManager = CallbackManager.Factory.create();
        sCallback = callback;
        LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken accessToken = result.getAccessToken();
                if (sCallback != null) {
                    Bundle bundle = new Bundle();
                    // Success reports code 1 with only the user id; cancel reports 0, and errors
                    // report -1 with the message.
                    bundle.putInt("type", 8);
                    bundle.putString("userId", accessToken.getUserId());
                    sCallback.onCallback(1, bundle);
                }
            }

            @Override
            public void onCancel() {
                if (sCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 8);
                    sCallback.onCallback(0, bundle);
                }
            }

            @Override
            public void onError(FacebookException e) {
                // An authorization error while a token is still held logs out, so the next login
                // starts without that token.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                if (sCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 8);
                    bundle.putString("error", e.getMessage());
                    sCallback.onCallback(-1, bundle);
                }
            }
        });
        // Login runs in a separate activity, and its result comes back only via onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public static void startRegister(PlatformCallback callback) {
        sCallback = callback;
        // Requires a current access token, so it must follow a successful login.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        sRegisterInfo = AppData.buildRegisterRequest();
        sRegisterInfo.setAuthType(8);
        // The Facebook user id fills the third-party id, the user name and the password alike.
        sRegisterInfo.setTpUid(accessToken.getUserId());
        sRegisterInfo.setUserName(accessToken.getUserId());
        sRegisterInfo.setPassword(accessToken.getUserId());
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            // A failed /me request leaves the nickname unset, and the chain goes on to the avatar
            // regardless.
            if (object != null && sRegisterInfo != null) {
                sRegisterInfo.setNickName(object.optString("name"));
            }
            getAvatarUrl();
        });
        Bundle bundle = new Bundle();
        bundle.putString("fields", "id,name");
        request.setParameters(bundle);
        request.executeAsync();
    }

    private static void getAvatarUrl() {
        Bundle bundle = new Bundle();
        // With redirect off, the picture edge answers with JSON holding data.url instead of the
        // image bytes; 200x200 is the requested size.
        bundle.putBoolean("redirect", false);
        bundle.putString("width", "200");
        bundle.putString("height", "200");
        bundle.putString("type", "normal");
        AccessToken token = AccessToken.getCurrentAccessToken();
        String path = "/" + token.getUserId() + "/picture";
        GraphRequest request = GraphRequest.newGraphPathRequest(token, path, response -> {
            JSONObject objectData = JsonUtils.getJsonObj(response.getJSONObject(), "data");
            String url = JsonUtils.getString(objectData, "url");
            downloadImage(url);
        });
        request.setParameters(bundle);
        request.executeAsync();
    }

    private static void downloadImage(String url) {
        // An empty URL, a finished download and a failed one all end in code 1; only a downloaded
        // file sets the avatar path.
        if (StringUtils.isEmpty(url)) {
            if (sRegisterInfo != null) {
                sRegisterInfo.setAvatar(null);
            }
            if (sCallback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 8);
                bundle.putSerializable("data", sRegisterInfo);
                sCallback.onCallback(1, bundle);
            }
        } else {
            // The image is saved to the temp image directory under a name from PathManager, and
            // that local path, not the URL, becomes the avatar.
            String saveDir = PathManager.getTempImageDir();
            String fileName = PathManager.getImageFileName();
            FileDownloader downloader = new FileDownloader(url, saveDir, fileName);
            downloader.setListener(new SimpleFileLoaderListener() {
                @Override
                public void onSuccess(MFile mFile) {
                    // The null checks drop results that arrive after onDestroy has cleared the
                    // static state.
                    if (sRegisterInfo != null) {
                        sRegisterInfo.setAvatar(mFile.getFilePath());
                    }
                    if (sCallback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 8);
                        bundle.putSerializable("data", sRegisterInfo);
                        sCallback.onCallback(1, bundle);
                    }
                }

                @Override
                public void onFailed(int reason) {
                    if (sRegisterInfo != null) {
                        sRegisterInfo.setAvatar(null);
                    }
                    if (sCallback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 8);
                        bundle.putSerializable("data", sRegisterInfo);
                        sCallback.onCallback(1, bundle);
                    }
                }
            });
            downloader.start();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored until startLogin has created a CallbackManager, and again after onDestroy.
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        if (sCallbackManager != null) {
            // Unregistering stops LoginManager from delivering later results to the old callback.
            LoginManager.getInstance().unregisterCallback(sCallbackManager);
            sCallbackManager = null;
        }
        sRegisterInfo = null;
        sCallback = null;
    }

}
