package com.zennono.hula.rtc;

import com.zennono.hula.core.AppData;

/**
 * A signalling channel the user takes part in (a voice room, a call). Once bound to SignalManager
 * it hears what happens in the channel through the callbacks below, which do nothing here.
 * Accounts are uids as text.
 */
public abstract class SignalChannel {

    private String mChannelId;

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public boolean isCurrent(String channelId) {
        return mChannelId != null && mChannelId.equals(channelId);
    }

    public boolean isSelf(int uid) {
        return uid == AppData.getUid();
    }

    public void onSelfJoinChannelSuccess() {
    }

    public void onSelfJoinChannelFailed(int code) {
    }

    public void onSelfChannelLeaved(int code) {
    }

    public void onUserChannelJoined(String account) {
    }

    public void onUserChannelLeaved(String account) {
    }

    /**
     * Everyone in the channel, self included, as reported right after joining.
     */
    public void onChannelUserList(String[] accounts) {
    }

    public void onReceiveChannelMessage(String account, String message) {
    }

    public void onReceiveInstantMessage(String account, String message) {
    }

    public void onReconnecting() {
    }

    public void onReconnected() {
    }
}
