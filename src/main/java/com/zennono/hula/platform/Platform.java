/*
 * Provides the app's single IPlatform, tying app and activity hooks to the Facebook SDK and Google
 * Play billing. Login, registration, activity results and destroy are handed to the Facebook
 * class, while onStart answers at once with code 1. Each user login opens a new billing connection
 * whose listener settles purchases left unconsumed from earlier sessions. Logout ends that
 * connection and logs out of Facebook.
 */
package com.zennono.hula.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.PurchaseVerifyReqData;
import com.zennono.hula.core.tools.Prefs;

import java.util.List;

public class Platform implements IPlatform {
    private static IPlatform sInstance = null;
    private GooglePay mGooglePay;

    /**
     * Created on the first call and reused after that.
     */
    public static IPlatform getInstance() {
        if (sInstance  == null) {
            sInstance = new Platform();
        }
        return sInstance;
    }

    @Override
    public void onAppCreate(Application app) {
        FacebookSdk.sdkInitialize(app);
    }

    @Override
    public void onAppAttach(Context context) {

    }

    @Override
    public void onAppTerminate() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Facebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityDestroy() {
        Facebook.onDestroy();
    }

    @Override
    public void onStart(Activity activity, PlatformCallback callback) {
        if (callback != null) {
            callback.onCallback(1, null);
        }
    }

    @Override
    public void startLogin(Activity activity, int platform, PlatformCallback callback) {
        // Neither startLogin nor startRegister uses the platform argument; both go to Facebook,
        // and startRegister does not pass on the activity.
        Facebook.startLogin(activity, callback);
    }

    @Override
    public void startRegister(Activity activity, int platform, PlatformCallback callback) {
        Facebook.startRegister(callback);
    }

    @Override
    public void onUserLogin() {
        // The listener below reads mGooglePay, so the field must be set before connect reports
        // setup success.
        mGooglePay = new GooglePay(mGooglePayListener);
        mGooglePay.connect();
    }

    @Override
    public void onUserLogout() {
        if (mGooglePay != null) {
            mGooglePay.destroy();
            mGooglePay = null;
        }
        // Runs even when no billing connection was open.
        LoginManager.getInstance().logOut();
    }

    //------------------------------------------------------------
    // inner class area
    // Verifies and consumes purchases left over from earlier sessions
    private GooglePay.GooglePayListener mGooglePayListener = new GooglePay.GooglePayListener() {
        @Override
        public void onSetupFail() {

        }

        @Override
        public void onSetupSuccess() {
            // Unlike PaymentActivity, every owned purchase is sent for verification in one pass
            // without waiting for earlier answers. Consume results are ignored, since
            // onConsumeResponse is empty.
            List<Purchase> purchases = mGooglePay.query();
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    PurchaseVerifyReqData data = new PurchaseVerifyReqData();
                    data.setCode(String.valueOf(1));
                    if (purchase != null) {
                        data.setPoid(Prefs.getPayOrder(purchase.getSku()));
                        data.setSignature(purchase.getSignature());
                        data.setAutoRenewing(purchase.isAutoRenewing());
                        data.setPackageName(purchase.getPackageName());
                        data.setProductId(purchase.getSku());
                        data.setPurchaseTime(purchase.getPurchaseTime());
                        data.setPurchaseState(0);
                        data.setOrderId(purchase.getOrderId());
                        data.setPurchaseToken(purchase.getPurchaseToken());
                    }
                    API.paymentApi((rc, resp) -> {
                        // A purchase the payment API does not accept stays unconsumed, so query
                        // returns it again after the next login.
                        if (resp.isSuccess()) {
                            if (mGooglePay != null && purchase != null) {
                                mGooglePay.consume(purchase.getSku(), purchase.getPurchaseToken());
                            }
                        }
                    }, (byte) 124, data);
                }
            }
        }

        @Override
        public void onPurchaseFail() {

        }

        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {

        }

        @Override
        public void onConsumeResponse(boolean consume) {

        }
    };
}
