/*
 * Sends user-action log records for login, registration and captcha flows to the auth API. Each
 * public method picks an account string and optional JSON params, then calls postLog. postLog adds
 * an extend JSON with version and device identifiers and sends the record with action -5.
 * Phone-based flows use the country code joined to the mobile number, Account-based ones use
 * getAccount, and flows with no account use "non". The server reply is only logged.
 */
package com.zennono.hula.app;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.UserLogReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLog {

    public static final String EVENT_LOGIN_OK = "login_ok";
    public static final String EVENT_LOGIN_ERROR = "login_error";
    
    public static final String EVENT_REGISTER_OK = "register_ok";
    
    public static final String EVENT_FACEBOOK_BUTTON = "facebook_button";
    public static final String EVENT_HUAWEI_BUTTON = "huawei_button";
    public static final String EVENT_START_REGISTER = "start_register";
    
    public static final String EVENT_PHONE_BUTTON = "phone_button";
    public static final String EVENT_GET_CAPTCHA = "captcha_button";
    public static final String EVENT_GET_CAPTCHA2 = "captcha_button2";
    public static final String EVENT_CAPTCHA_OK = "captcha_ok";
    
    public static final String EVENT_BIRTH_BUTTON = "birth_button";
    public static final String EVENT_GENDER_BUTTON = "gender_button";
    public static final String EVENT_AVATAR_BUTTON = "avatar_button";
    public static final String EVENT_AVATAR_OK = "avatar_ok";
    public static final String EVENT_CLIP_BUTTON = "clip_button";
    public static final String EVENT_NAME_BUTTON = "name_button";
    public static final String EVENT_FEATURE_OK = "feature_ok";
    
    public static final String EVENT_FACEBOOK_BUTTON2 = "facebook_button2";
    public static final String EVENT_START_LOGIN = "start_login";
    public static final String EVENT_ENTRY_VIEW = "entry_view";
    public static final String EVENT_ACCOUNT_LOGIN = "account_login";
    public static final String EVENT_ACCOUNT_VIEW = "account_view";

    /**
     * One receiver is shared by every post and only logs the response code; a failed post is not
     * retried.
     */
    private static HttpReceiver sReceiver = (action, result) -> {
        Logger.info("UserLog", "response", "code", result.getCode());
    };
    
    /**
     * Only the success record adds the current uid next to the login type.
     */
    public static void postSuccess(Account account, String event) {
        JSONObject json = JsonUtils.buildJson(
                "uid", AppData.getUid(),
                "accountType", account.getLoginType());
        postLog(getAccount(account), event, json.toString());
    }
    
    public static void postRegStep(RegisterReqData data, String event) {
        JSONObject json = JsonUtils.buildJson("registerType", data.getAuthType());
        // Country code and mobile are joined with no separator, so "1" and "5550100" give
        // "15550100". By Java concatenation, a null part appears as the text "null".
        postLog(data.getCountryCode() + data.getMobile(), event, json.toString());
    }

    public static void postRegister(RegisterReqData data) {
        JSONObject json = JsonUtils.buildJson("registerType", data.getAuthType());
        postLog(data.getCountryCode() + data.getMobile(), EVENT_START_REGISTER, json.toString());
    }

    /**
     * This overload takes the register type as an argument, whereas the RegisterReqData one reads
     * it from getAuthType().
     */
    public static void postRegister(Account account, int registerType) {
        JSONObject json = JsonUtils.buildJson("registerType", registerType);
        postLog(getAccount(account), EVENT_START_REGISTER, json.toString());
    }

    public static void postCaptcha(String countryCode, String mobile, int captchaType, String event) {
        JSONObject json = JsonUtils.buildJson("captchaType", captchaType);
        postLog(countryCode + mobile, event, json.toString());
    }

    public static void postCaptchaOK(String countryCode, String mobile) {
        // Null params mean the record carries no JSON beyond the extend data.
        postLog(countryCode + mobile, EVENT_CAPTCHA_OK, null);
    }

    public static void postLogin(Account account, String event) {
        JSONObject json = JsonUtils.buildJson("accountType", account.getLoginType());
        postLog(getAccount(account), event, json.toString());
    }

    public static void post(String event) {
        // "non" marks records sent before any account is known.
        postLog("non", event, null);
    }

    public static void postError(String event, String error) {
        JSONObject json = JsonUtils.buildJson("error", error);
        postLog("non", event, json.toString());
    }

    private static void postLog(String account, String event, String params) {
        UserLogReqData data = new UserLogReqData();
        data.setEvent(event);
        data.setAccount(account);
        data.setParams(params);
        data.setExtend(buildExtend());
        API.authApi(sReceiver, (byte) -5, data);
    }

    /**
     * Built fresh on every post. putOpt skips null values, so a missing hard id leaves out its
     * key. A JSONException is printed and whatever was added so far is still returned.
     */
    private static String buildExtend() {
        final JSONObject json = new JSONObject();
        try {
            // appVersion is a fixed value, while versionCode is read from the installed package
            // each time.
            json.putOpt("appVersion", 42);
            json.putOpt("versionCode", ApolloUtils.getAppVersionCode(App.getContext()));
            json.putOpt("hardId", AppData.getHardId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The login code comes first, then the account, each skipped when empty. If both are empty the
     * result is "".
     */
    private static String getAccount(Account account) {
        String code = "";
        if (!StringUtils.isEmpty(account.getLoginCode())) {
            code += account.getLoginCode();
        }
        if (!StringUtils.isEmpty(account.getAccount())) {
            code += account.getAccount();
        }
        return code;
    }
}
