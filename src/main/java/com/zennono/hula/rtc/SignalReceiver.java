package com.zennono.hula.rtc;

/**
 * Peer messages and call invitations. "Self" callbacks concern what I sent or received, "user"
 * ones what the other side did: uid is always the other side.
 */
public interface SignalReceiver {

    void onReceiveInstantMessage(String uid, String message);

    /**
     * uid invites me into channelId.
     */
    void onSelfInviteReceived(String channelId, String uid, String extra);

    /**
     * My invitation reached uid.
     */
    void onUserInviteReceived(String channelId, String uid);

    /**
     * My invitation could not be delivered to uid.
     */
    void onSelfInviteFailed(String channelId, String uid, int code, String extra);

    void onUserInviteRefused(String channelId, String uid, String extra);

    void onUserInviteAccepted(String channelId, String uid, String extra);

    /**
     * I withdrew my invitation to uid.
     */
    void onSelfInviteEnd(String channelId, String uid);

    /**
     * uid withdrew the invitation sent to me.
     */
    void onUserInviteEnd(String channelId, String uid, String extra);
}
