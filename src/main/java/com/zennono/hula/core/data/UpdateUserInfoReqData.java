package com.zennono.hula.core.data;

/**
 * Profile change: only the fields set are sent, {nickName, sex, region, signature, birthday,
 * avatarUrl, extend}.
 */
public class UpdateUserInfoReqData extends CommonGeneralReqData {

    public void setNickName(String nickName) {
        put("nickName", nickName);
    }

    public void setSex(int sex) {
        put("sex", sex);
    }

    public void setRegion(String region) {
        put("region", region);
    }

    public void setSignature(String signature) {
        put("signature", signature);
    }

    public void setBirthday(String birthday) {
        put("birthday", birthday);
    }

    public void setAvatarUrl(String avatarUrl) {
        put("avatarUrl", avatarUrl);
    }

    public void setExtend(String extend) {
        put("extend", extend);
    }

}
