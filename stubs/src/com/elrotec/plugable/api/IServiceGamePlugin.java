/*
 * Stand-in for the plugin host (com.elrotec Framework), which can't be had here: the game-plugin
 * service that the SDK's GamePluginServiceBridge calls (answered by GamePluginService).
 */
package com.elrotec.plugable.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.plugable.api.game.callback.GamePluginCallback;
import com.elrotec.plugable.api.game.callback.MiscCallbackListener;
import com.elrotec.plugable.api.game.model.AppInfo;
import com.elrotec.plugable.api.game.model.BundleInfo;
import com.elrotec.plugable.api.game.model.BundleList;
import com.elrotec.plugable.api.game.model.BuyInfo;
import com.elrotec.plugable.api.game.model.GiftList;
import com.elrotec.plugable.api.game.model.LoginInfo;
import com.elrotec.plugable.api.game.model.LoginStatus;
import com.elrotec.plugable.api.game.model.MyBundleInfo;
import com.elrotec.plugable.api.game.model.MyBundleList;
import com.elrotec.plugable.api.game.model.MyGiftInfo;
import com.elrotec.plugable.api.game.model.MyGiftList;
import com.elrotec.plugable.api.game.model.PayResult;
import com.elrotec.plugable.api.game.model.PayResultInfo;
import com.elrotec.plugable.api.game.model.Payment;
import com.elrotec.plugable.api.game.model.PaymentState;
import com.elrotec.plugable.api.game.model.QueryPayment;
import com.elrotec.plugable.api.game.model.SkuDetail;
import com.elrotec.plugable.api.game.model.UserProfile;

import java.util.List;

public interface IServiceGamePlugin {

    void Init(int orientation, AppInfo appInfo, GamePluginCallback<Integer> callback);
    int init(Activity activity, AppInfo appInfo, GamePluginCallback<Integer> callback);
    void ClientInit(int orientation, AppInfo appInfo, String commServerHost, GamePluginCallback<Integer> callback);
    void destroy();
    String getAppName();
    int getAppId();
    void SetDebugMode(Context context, boolean isDebug, int fWriteFile, int fileLevel);
    void setScreenOrientation(int orientation);
    int validApp(Context context, String appId, String packageName, String authKey, GamePluginCallback<Integer> callback);
    void getChannelInfo(Context context, Bundle channelInfo);

    void Login(Context context, GamePluginCallback<Bundle> callback);
    void LoginEx(Context context, Bundle bundle, GamePluginCallback<Bundle> callback);
    void ClientLogin(Context context, GamePluginCallback<Bundle> callback);
    void ClientLogin4HiGame(Context context, Bundle param, GamePluginCallback<Bundle> callback);
    void LoginService(Context context, GamePluginCallback<LoginInfo> callback);
    void Logout(int force, Context context);
    boolean isLogined();
    LoginStatus getLoginStatus();
    String getLoginUin();
    String getSessionId();
    void setProfileUpdateListener(GamePluginCallback<UserProfile> listener);
    int getProfile(Context context, GamePluginCallback<Bundle> callback);
    int enterUserSetting(Context context);
    void pause(GamePluginCallback<Integer> callback);
    void gameResumeOrExit(Context context, GamePluginCallback<Integer> onResume, GamePluginCallback<Integer> onExit);

    int UniPay(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener);
    int UniPayAsyn(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener);
    int UniPayExt(Payment payment, Context context, GamePluginCallback<PayResult> callback);
    int queryPayment(QueryPayment queryPayment, Context context, GamePluginCallback<PaymentState> callback);
    void SearchPayResultInfo(String orderSn, Context context, GamePluginCallback<PayResultInfo> callback);
    void checkPaySuccess(String orderSn, Context context, GamePluginCallback<Boolean> callback);
    int getSkuDetails(Context context, GamePluginCallback<List<SkuDetail>> callback);

    int getBundleInfo(Context context, GamePluginCallback<BundleList<BundleInfo>> callback);
    int subscribeBundle(Context context, String channel, String cputag, GamePluginCallback<Integer> callback);
    int getMyBundle(Context context, int pageIndex, GamePluginCallback<MyBundleList<MyBundleInfo>> callback);
    int getGiftList(Context context, int page, String sort, int limit, int offset, GamePluginCallback<GiftList<Bundle>> callback);
    int getGift(Context context, String giftId, String csrfToken, GamePluginCallback<String> callback);
    int getMyGifts(Context context, int page, int limit, GamePluginCallback<GiftList<Bundle>> callback);
    int getMyGift(Context context, int page, GamePluginCallback<MyGiftList<MyGiftInfo>> callback);
    int subVIP(Context context, GamePluginCallback<Integer> callback);
    int unSubVIP(Context context, GamePluginCallback<Integer> callback);
    int subscribePkg(Context context, Bundle param, GamePluginCallback<Bundle> callback);
    int subscribe(Context context, Bundle bundle, GamePluginCallback<Bundle> callback);
    void querySubscription(Context context, Bundle param, GamePluginCallback<Bundle> callback);
}
