/*
 * Stand-in for the plugin host's game plugin (com.elrotec Framework), which can't be had here. A
 * plain plugin with no account server and no payment provider behind it: it signs the device's
 * guest player in, answers each call from its arguments, and reports every payment, VIP or
 * subscription as unpaid (UNPAID); it sells no bundles and holds no gifts.
 */
package com.elrotec.plugable;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.plugable.api.IServiceGamePlugin;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GamePluginService implements IServiceGamePlugin {

    public static final int OK = 0;
    public static final int NOT_INIT = -2;
    public static final int NOT_LOGIN = -3;
    /** A payment, VIP or subscription the player has not paid for. */
    public static final int UNPAID = -4;
    public static final int NOT_FOUND = -6;

    private final Context mContext;
    private AppInfo mAppInfo;
    private String mUin;
    private String mSessionId;
    private GamePluginCallback<UserProfile> mProfileListener;
    /** Orders of UniPay by serial, for SearchPayResultInfo. */
    private final Map<String, BuyInfo> mOrders = new HashMap<>();

    public GamePluginService(Context context) {
        mContext = context;
    }

    // ---- setup
    @Override
    public void Init(int orientation, AppInfo appInfo, GamePluginCallback<Integer> callback) {
        mAppInfo = appInfo;
        callback.onResult(appInfo == null ? NOT_INIT : OK, appInfo == null ? 0 : appInfo.appId);
    }

    @Override
    public int init(Activity activity, AppInfo appInfo, GamePluginCallback<Integer> callback) {
        Init(0, appInfo, callback);
        return OK;
    }

    @Override
    public void ClientInit(int orientation, AppInfo appInfo, String commServerHost, GamePluginCallback<Integer> callback) {
        Init(orientation, appInfo, callback);
    }

    @Override
    public void destroy() {
        Logout(0, mContext);
        mAppInfo = null;
    }

    @Override
    public String getAppName() {
        return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
    }

    @Override
    public int getAppId() {
        return mAppInfo == null ? 0 : mAppInfo.appId;
    }

    // no log files and no screens of its own here
    @Override
    public void SetDebugMode(Context context, boolean isDebug, int fWriteFile, int fileLevel) {
    }

    @Override
    public void setScreenOrientation(int orientation) {
    }

    @Override
    public int validApp(Context context, String appId, String packageName, String authKey, GamePluginCallback<Integer> callback) {
        boolean valid = mAppInfo != null && String.valueOf(mAppInfo.appId).equals(appId)
                && context.getPackageName().equals(packageName);
        callback.onResult(valid ? OK : NOT_FOUND, getAppId());
        return OK;
    }

    @Override
    public void getChannelInfo(Context context, Bundle channelInfo) {
        channelInfo.putInt("appId", getAppId());
        channelInfo.putString("packageName", context.getPackageName());
    }

    // ---- account
    @Override
    public void Login(Context context, GamePluginCallback<Bundle> callback) {
        LoginEx(context, null, callback);
    }

    /** Signs in the uin of bundle, or the guest player of this app. */
    @Override
    public void LoginEx(Context context, Bundle bundle, GamePluginCallback<Bundle> callback) {
        if (mAppInfo == null) {
            callback.onResult(NOT_INIT, null);
            return;
        }
        String uin = bundle == null ? null : bundle.getString("uin");
        mUin = uin != null ? uin : "guest" + mAppInfo.appId;
        mSessionId = UUID.randomUUID().toString();
        if (mProfileListener != null) mProfileListener.onResult(OK, profile());
        callback.onResult(OK, account());
    }

    @Override
    public void ClientLogin(Context context, GamePluginCallback<Bundle> callback) {
        Login(context, callback);
    }

    @Override
    public void ClientLogin4HiGame(Context context, Bundle param, GamePluginCallback<Bundle> callback) {
        LoginEx(context, param, callback);
    }

    @Override
    public void LoginService(Context context, GamePluginCallback<LoginInfo> callback) {
        LoginInfo info = new LoginInfo();
        info.uin = mUin;
        info.sessionId = mSessionId;
        callback.onResult(isLogined() ? OK : NOT_LOGIN, info);
    }

    @Override
    public void Logout(int force, Context context) {
        mUin = null;
        mSessionId = null;
    }

    @Override
    public boolean isLogined() {
        return mUin != null;
    }

    @Override
    public LoginStatus getLoginStatus() {
        return isLogined() ? LoginStatus.AccountLogin : LoginStatus.NotLogin;
    }

    @Override
    public String getLoginUin() {
        return mUin;
    }

    @Override
    public String getSessionId() {
        return mSessionId == null ? "" : mSessionId;
    }

    @Override
    public void setProfileUpdateListener(GamePluginCallback<UserProfile> listener) {
        mProfileListener = listener;
    }

    @Override
    public int getProfile(Context context, GamePluginCallback<Bundle> callback) {
        callback.onResult(isLogined() ? OK : NOT_LOGIN, account());
        return OK;
    }

    @Override
    public int enterUserSetting(Context context) {
        return isLogined() ? OK : NOT_LOGIN;
    }

    @Override
    public void pause(GamePluginCallback<Integer> callback) {
        callback.onResult(OK, 0);
    }

    // the player always chooses to go on playing
    @Override
    public void gameResumeOrExit(Context context, GamePluginCallback<Integer> onResume, GamePluginCallback<Integer> onExit) {
        onResume.onResult(OK, 0);
    }

    // ---- payment
    @Override
    public int UniPay(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener) {
        if (!isLogined()) {
            listener.finishPayProcess(NOT_LOGIN);
            return NOT_LOGIN;
        }
        mOrders.put(buyInfo.getSerial(), buyInfo);
        listener.finishPayProcess(UNPAID);
        return OK;
    }

    @Override
    public int UniPayAsyn(BuyInfo buyInfo, Context context, MiscCallbackListener.OnPayProcessListener listener) {
        return UniPay(buyInfo, context, listener);
    }

    @Override
    public int UniPayExt(Payment payment, Context context, GamePluginCallback<PayResult> callback) {
        PayResult result = new PayResult();
        result.tradeNo = payment.tradeNo;
        result.productId = payment.productId;
        callback.onResult(isLogined() ? UNPAID : NOT_LOGIN, result);
        return OK;
    }

    @Override
    public int queryPayment(QueryPayment queryPayment, Context context, GamePluginCallback<PaymentState> callback) {
        PaymentState state = new PaymentState();
        state.tradeNo = queryPayment.tradeNo;
        callback.onResult(OK, state);
        return OK;
    }

    @Override
    public void SearchPayResultInfo(String orderSn, Context context, GamePluginCallback<PayResultInfo> callback) {
        BuyInfo order = mOrders.get(orderSn);
        if (order == null) {
            callback.onResult(NOT_FOUND, null);
            return;
        }
        PayResultInfo info = new PayResultInfo();
        info.orderSerial = orderSn;
        info.goodsId = order.getProductId();
        info.goodsName = order.getProductName();
        info.goodsCount = order.getCount();
        info.payDescription = order.getPayDescription();
        callback.onResult(OK, info);
    }

    @Override
    public void checkPaySuccess(String orderSn, Context context, GamePluginCallback<Boolean> callback) {
        callback.onResult(mOrders.containsKey(orderSn) ? OK : NOT_FOUND, false);
    }

    @Override
    public int getSkuDetails(Context context, GamePluginCallback<List<SkuDetail>> callback) {
        callback.onResult(OK, new ArrayList<>());
        return OK;
    }

    // ---- bundles, gifts, VIP and subscriptions
    @Override
    public int getBundleInfo(Context context, GamePluginCallback<BundleList<BundleInfo>> callback) {
        callback.onResult(OK, new BundleList<>());
        return OK;
    }

    @Override
    public int subscribeBundle(Context context, String channel, String cputag, GamePluginCallback<Integer> callback) {
        callback.onResult(UNPAID, 0);
        return OK;
    }

    @Override
    public int getMyBundle(Context context, int pageIndex, GamePluginCallback<MyBundleList<MyBundleInfo>> callback) {
        callback.onResult(OK, new MyBundleList<>());
        return OK;
    }

    @Override
    public int getGiftList(Context context, int page, String sort, int limit, int offset, GamePluginCallback<GiftList<Bundle>> callback) {
        callback.onResult(OK, new GiftList<>());
        return OK;
    }

    @Override
    public int getGift(Context context, String giftId, String csrfToken, GamePluginCallback<String> callback) {
        callback.onResult(NOT_FOUND, giftId);
        return OK;
    }

    @Override
    public int getMyGifts(Context context, int page, int limit, GamePluginCallback<GiftList<Bundle>> callback) {
        callback.onResult(OK, new GiftList<>());
        return OK;
    }

    @Override
    public int getMyGift(Context context, int page, GamePluginCallback<MyGiftList<MyGiftInfo>> callback) {
        callback.onResult(OK, new MyGiftList<>());
        return OK;
    }

    @Override
    public int subVIP(Context context, GamePluginCallback<Integer> callback) {
        callback.onResult(UNPAID, 0);
        return OK;
    }

    @Override
    public int unSubVIP(Context context, GamePluginCallback<Integer> callback) {
        callback.onResult(NOT_FOUND, 0);
        return OK;
    }

    @Override
    public int subscribePkg(Context context, Bundle param, GamePluginCallback<Bundle> callback) {
        callback.onResult(UNPAID, param);
        return OK;
    }

    @Override
    public int subscribe(Context context, Bundle bundle, GamePluginCallback<Bundle> callback) {
        return subscribePkg(context, bundle, callback);
    }

    @Override
    public void querySubscription(Context context, Bundle param, GamePluginCallback<Bundle> callback) {
        Bundle state = param == null ? new Bundle() : new Bundle(param);
        state.putBoolean("subscribed", false);
        callback.onResult(OK, state);
    }

    private Bundle account() {
        Bundle bundle = new Bundle();
        bundle.putString("uin", mUin);
        bundle.putString("sessionId", mSessionId);
        return bundle;
    }

    private UserProfile profile() {
        UserProfile profile = new UserProfile();
        profile.uin = mUin;
        profile.nickName = mUin;
        return profile;
    }
}
