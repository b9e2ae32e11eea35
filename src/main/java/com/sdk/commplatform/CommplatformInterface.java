package com.sdk.commplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;

import java.util.List;

/**
 * The calls a game makes on the platform (Commplatform.getInstance()). Results come back through
 * the listeners; an int return is the immediate status (0 sent, negative not sent).
 */
public interface CommplatformInterface {

    // setup
    void Init(int nFlag, AppInfo appInfo, CallbackListener<Integer> callback);
    int init(Activity activity, AppInfo appInfo, OnInitCompleteListener listener);
    void ClientInit(int nFlag, AppInfo appInfo, String country, CallbackListener<Integer> callback);
    void onCreate(Context context, Bundle bundle);
    void attachBaseContext(Context context, Bundle bundle);
    void destroy();
    void SetDebugMode(Context ctx, boolean debug, int rsaId, int urlId);
    void setScreenOrientation(int orientation);
    String getAppName();
    int getAppId();
    int validApp(Context ctx, String appId, String packageName, String keyHashEncrypt, CallbackListener<Integer> callback);
    void getChannelInfo(Context ctx, Bundle bundle);

    // account
    void Login(Context ctx, MiscCallbackListener.OnLoginProcessListener listener);
    void LoginEx(Context ctx, Bundle param, CallbackListener<Bundle> listener);
    void ClientLogin(Context ctx, MiscCallbackListener.OnLoginProcessListener listener);
    void ClientLogin4HiGame(Context ctx, Bundle bundle, MiscCallbackListener.OnClientLoginProcessListener listener);
    void LoginService(Context ctx, CallbackListener<LoginInfo> callback);
    void Logout(int nFlag, Context ctx);
    boolean isLogined();
    LoginStatus getLoginStatus();
    String getLoginUin();
    String getSessionId();
    void setProfileUpdateListener(CallbackListener<UserProfile> listener);
    int getProfile(Context ctx, CallbackListener<Bundle> callback);
    int enterUserSetting(Context ctx);
    void pause(PageCallbackListener.OnPauseCompleteListener listener);
    void gameResumeOrExit(Context ctx, CallbackListener<Integer> resumeListener, CallbackListener<Integer> exitListener);

    // payment
    int UniPay(BuyInfo order, Context ctx, MiscCallbackListener.OnPayProcessListener listener);
    int UniPayAsyn(BuyInfo order, Context ctx, MiscCallbackListener.OnPayProcessListener listener);
    int UniPayExt(Payment payment, Context ctx, CallbackListener<PayResult> listener);
    int queryPayment(QueryPayment queryPayment, Context ctx, CallbackListener<PaymentState> listener);
    void SearchPayResultInfo(String orderSerial, Context ctx, CallbackListener<PayResultInfo> callback);
    void checkPaySuccess(String orderSerial, Context ctx, CallbackListener<Boolean> callback);
    int getSkuDetails(Context ctx, CallbackListener<List<SkuDetail>> callback);

    // bundles, gifts, VIP and subscriptions
    int getBundleInfo(Context ctx, CallbackListener<BundleList<BundleInfo>> callback);
    int subscribeBundle(Context ctx, String bundleId, String priceObjId, CallbackListener<Integer> callback);
    int getMyBundle(Context ctx, int type, CallbackListener<MyBundleList<MyBundleInfo>> callback);
    int getGiftList(Context ctx, int type, String appId, int pageNo, int pageSize, CallbackListener<GiftList<Bundle>> callback);
    int getGift(Context ctx, String appId, String giftId, CallbackListener<String> callback);
    int getMyGifts(Context ctx, int pageNo, int pageSize, CallbackListener<GiftList<Bundle>> callback);
    int getMyGift(Context ctx, int type, CallbackListener<MyGiftList<MyGiftInfo>> callback);
    int subVIP(Context ctx, CallbackListener<Integer> callback);
    int unSubVIP(Context ctx, CallbackListener<Integer> callback);
    int subscribe(Context ctx, Bundle param, CallbackListener<Bundle> result);
    void querySubscription(Context ctx, Bundle param, CallbackListener<Bundle> callback);
}
