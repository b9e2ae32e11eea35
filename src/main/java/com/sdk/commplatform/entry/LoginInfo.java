package com.sdk.commplatform.entry;

/**
 * The signed-in account: its uin and session id.
 */
public class LoginInfo {

    public String uin;
    public String sessionId;
}
