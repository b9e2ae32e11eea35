package com.zennono.hula.core.data;

/**
 * Captcha request: params {code, mobile, type}, code being the country code.
 */
public class CaptchaReqData extends AuthReqData {

    public String getCode() {
        return getString("code");
    }

    public void setCode(String code) {
        put("code", code);
    }

    public String getMobile() {
        return getString("mobile");
    }

    public void setMobile(String mobile) {
        put("mobile", mobile);
    }

    public int getType() {
        return getInt("type");
    }

    public void setType(int type) {
        put("type", type);
    }

}
