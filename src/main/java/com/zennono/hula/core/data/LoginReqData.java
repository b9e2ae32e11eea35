package com.zennono.hula.core.data;

/**
 * Login: the device info and the country code go in the params JSON; auth type, principal,
 * credential and sid go in the request fields.
 */
public class LoginReqData extends AuthReqData {

    public void setUuid(String uuid) {
        put("uuid", uuid);
    }

    public void setAppVersion(String appVersion) {
        put("appVersion", appVersion);
    }

    public void setPhoneModel(String phoneModel) {
        put("phoneModel", phoneModel);
    }

    public void setSystemVersion(String systemVersion) {
        put("systemVersion", systemVersion);
    }

    public void setSystemName(String systemName) {
        put("systemName", systemName);
    }

    public void setDeviceId(String deviceId) {
        put("deviceId", deviceId);
    }

    public void setChannel(String channel) {
        put("channel", channel);
    }

    public void setPlatform(String platform) {
        put("platform", platform);
    }

    public void setHardId(String hardId) {
        put("hardId", hardId);
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    public void setPackageName(String packageName) {
        put("packageName", packageName);
    }

    public void setCode(String code) {
        put("code", code);
    }

}
