/*
 * Builds a JSON error report and sends it as a string through API.errorApi. The report holds the
 * caller's payload under the given key plus device, app, user and account sections. Subclasses
 * feed it the payload, as ExceptionHandler does for crashes.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.zennono.hula.core.AppConfig;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.ErrorFeedbackReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.utils.ApolloUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandler {

    public void postErrorData(Context context, String key, JSONObject jsonValue) {
        JSONObject jsonData = new JSONObject();
        try {
            // putOpt skips null values, so a null jsonValue leaves its key out. If a section
            // throws, the sections already added are still sent.
            jsonData.putOpt(key, jsonValue);
            jsonData.putOpt("deviceInfo", getDeviceInfo(context));
            jsonData.putOpt("appInfo", getAppInfo(context));
            jsonData.putOpt("userInfo", getUserInfo());
            jsonData.putOpt("accountInfo", getAccountInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ErrorFeedbackReqData data = new ErrorFeedbackReqData();
        data.setData(jsonData.toString());
        API.errorApi(null, (byte) 0, data);
    }

    private JSONObject getDeviceInfo(Context context) throws JSONException {
        JSONObject result = new JSONObject();
        result.putOpt("model", Build.MODEL);
        result.putOpt("system", Build.VERSION.RELEASE);
        result.putOpt("sdk", Build.VERSION.SDK_INT);
        result.putOpt("brand", Build.BRAND);
        result.putOpt("cpu", ApolloUtils.getCpuName());
        // The device identifier from ApolloUtils.getIMEI is sent under the key "uuid".
        result.putOpt("uuid", ApolloUtils.getIMEI(context));
        return result;
    }

    private JSONObject getAppInfo(Context context) throws JSONException {
        JSONObject result = new JSONObject();
        PackageInfo info = ApolloUtils.getPackageInfo(context);
        if (info != null) {
            result.putOpt("versionCode", info.versionCode);
            result.putOpt("versionName", info.versionName);
        }
        // These two values are fixed numbers, not read from the package.
        result.putOpt("appVersion", 42);
        result.putOpt("dbVersion", 18);
        result.putOpt("channel", AppConfig.getChannel());
        return result;
    }

    /**
     * Session identifiers held in AppData; the push token goes under "deviceId".
     */
    private JSONObject getUserInfo() throws JSONException {
        JSONObject result = new JSONObject();
        result.putOpt("uid", AppData.getUid());
        result.putOpt("sid", AppData.getSid());
        result.putOpt("unionId", AppData.getUnionId());
        result.putOpt("deviceId", AppData.getPushToken());
        return result;
    }

    /**
     * Left as an empty object when AppData has no account model.
     */
    private JSONObject getAccountInfo() throws JSONException {
        JSONObject result = new JSONObject();
        Account account = AppData.getAccountModel();
        if (account != null) {
            result.putOpt("uid", account.getUid());
            result.putOpt("account", account.getAccount());
            result.putOpt("type", account.getAccount());
        }
        return result;
    }


}
