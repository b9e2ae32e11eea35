package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Registration: the login device info plus the new account's details, all in the params JSON.
 * getParams is also what Prefs stores between the register screens, and the String constructor
 * reads it back.
 */
public class RegisterReqData extends LoginReqData {

    private static final long serialVersionUID = 1L;

    public RegisterReqData() {
    }

    public RegisterReqData(String json) {
        JSONObject o = JsonUtils.toJsonObj(json);
        if (o != null) {
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, o.opt(key));
            }
            setAuthType(o.optInt("authType"));
        }
    }

    /**
     * Kept in the params as well, so the saved JSON restores it.
     */
    @Override
    public void setAuthType(int authType) {
        super.setAuthType(authType);
        put("authType", authType);
    }

    public void setAuthCode(String authCode) {
        put("authCode", authCode);
    }

    public String getMobile() {
        return getString("mobile");
    }

    public void setMobile(String mobile) {
        put("mobile", mobile);
    }

    public String getCountryCode() {
        return getString("countryCode");
    }

    public void setCountryCode(String countryCode) {
        put("countryCode", countryCode);
    }

    public void setNickName(String nickName) {
        put("nickName", nickName);
    }

    public int getSex() {
        return getInt("sex");
    }

    public void setSex(int sex) {
        put("sex", sex);
    }

    public void setBirthday(String birthday) {
        put("birthday", birthday);
    }

    public String getAvatar() {
        return getString("avatar");
    }

    public void setAvatar(String avatar) {
        put("avatar", avatar);
    }

    public String getUserName() {
        return getString("userName");
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public String getTpUid() {
        return getString("tpUid");
    }

    public void setTpUid(String tpUid) {
        put("tpUid", tpUid);
    }

}
