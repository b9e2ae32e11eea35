package com.zennono.hula.core.data;

/**
 * The caller's settings in a group: {gid, alias, mute, keep}; only the fields set are sent.
 */
public class UpdateGroupSettingReqData extends CommonGeneralReqData {

    public void setGid(String gid) {
        put("gid", gid);
    }

    public void setAlias(String alias) {
        put("alias", alias);
    }

    public void setMute(int mute) {
        put("mute", mute);
    }

    public void setKeep(boolean keep) {
        put("keep", keep);
    }

}
