package com.sdk.commplatform.impl.util;

import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;

import android.os.Bundle;

/**
 * Copies between the SDK's entry types and the plugin's model types (com.elrotec...game.model),
 * field by field. A null in gives a null out.
 */
public class SwitchData {

    public static com.elrotec.plugable.api.game.model.AppInfo switchAppInfo(AppInfo appInfo) {
        if (appInfo == null) return null;
        com.elrotec.plugable.api.game.model.AppInfo info = new com.elrotec.plugable.api.game.model.AppInfo();
        info.appId = appInfo.appId;
        info.appKey = appInfo.appKey;
        return info;
    }

    public static com.elrotec.plugable.api.game.model.Payment switchToDyPayment(Payment payment) {
        if (payment == null) return null;
        com.elrotec.plugable.api.game.model.Payment dy = new com.elrotec.plugable.api.game.model.Payment();
        dy.tradeNo = payment.tradeNo;
        dy.productId = payment.productId;
        dy.productName = payment.productName;
        dy.price = payment.price;
        dy.count = payment.count;
        return dy;
    }

    public static com.elrotec.plugable.api.game.model.QueryPayment switchToDyQueryPayment(QueryPayment query) {
        if (query == null) return null;
        com.elrotec.plugable.api.game.model.QueryPayment dy = new com.elrotec.plugable.api.game.model.QueryPayment();
        dy.tradeNo = query.tradeNo;
        return dy;
    }

    public static PayResult switchToPayResult(com.elrotec.plugable.api.game.model.PayResult data) {
        if (data == null) return null;
        PayResult result = new PayResult();
        result.tradeNo = data.tradeNo;
        result.productId = data.productId;
        return result;
    }

    public static PaymentState switchToPaymentState(com.elrotec.plugable.api.game.model.PaymentState data) {
        if (data == null) return null;
        PaymentState state = new PaymentState();
        state.tradeNo = data.tradeNo;
        state.paid = data.paid;
        return state;
    }

    public static BundleList<BundleInfo> switchToBundleList(
            com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo> data) {
        if (data == null) return null;
        BundleList<BundleInfo> list = new BundleList<>();
        for (com.elrotec.plugable.api.game.model.BundleInfo item : data) {
            BundleInfo info = new BundleInfo();
            info.bundleId = item.bundleId;
            info.name = item.name;
            info.price = item.price;
            list.add(info);
        }
        return list;
    }

    public static MyBundleList<MyBundleInfo> switchToMyBundleList(
            com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo> data) {
        if (data == null) return null;
        MyBundleList<MyBundleInfo> list = new MyBundleList<>();
        for (com.elrotec.plugable.api.game.model.MyBundleInfo item : data) {
            MyBundleInfo info = new MyBundleInfo();
            info.bundleId = item.bundleId;
            info.name = item.name;
            info.expire = item.expire;
            list.add(info);
        }
        return list;
    }

    public static GiftList<Bundle> switchToGiftList(com.elrotec.plugable.api.game.model.GiftList<Bundle> data) {
        if (data == null) return null;
        GiftList<Bundle> list = new GiftList<>();
        list.addAll(data);
        return list;
    }

    public static MyGiftList<MyGiftInfo> switchToMyGiftList(
            com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo> data) {
        if (data == null) return null;
        MyGiftList<MyGiftInfo> list = new MyGiftList<>();
        for (com.elrotec.plugable.api.game.model.MyGiftInfo item : data) {
            MyGiftInfo info = new MyGiftInfo();
            info.giftId = item.giftId;
            info.name = item.name;
            info.code = item.code;
            list.add(info);
        }
        return list;
    }

    public static SkuDetail switchToSkuDetail(com.elrotec.plugable.api.game.model.SkuDetail data) {
        if (data == null) return null;
        SkuDetail detail = new SkuDetail();
        detail.sku = data.sku;
        detail.title = data.title;
        detail.price = data.price;
        return detail;
    }

    public static LoginInfo switchToLoginInfo(com.elrotec.plugable.api.game.model.LoginInfo data) {
        if (data == null) return null;
        LoginInfo info = new LoginInfo();
        info.uin = data.uin;
        info.sessionId = data.sessionId;
        return info;
    }

    public static UserProfile switchToUserProfile(com.elrotec.plugable.api.game.model.UserProfile data) {
        if (data == null) return null;
        UserProfile profile = new UserProfile();
        profile.uin = data.uin;
        profile.nickName = data.nickName;
        return profile;
    }

    public static LoginStatus switchToLoginStatus(com.elrotec.plugable.api.game.model.LoginStatus status) {
        return status == null ? LoginStatus.NotLogin : LoginStatus.valueOf(status.name());
    }
}
