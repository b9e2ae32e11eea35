package com.zennono.hula.core.data;

/**
 * Version check: params {version, channel, platform, packageId}.
 */
public class VersionReqData extends AuthReqData {

    public void setVersion(int version) {
        put("version", version);
    }

    public void setChannel(String channel) {
        put("channel", channel);
    }

    public void setPlatform(String platform) {
        put("platform", platform);
    }

    public void setPackageId(String packageId) {
        put("packageId", packageId);
    }

}
