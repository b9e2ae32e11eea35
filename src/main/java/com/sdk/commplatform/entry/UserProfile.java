package com.sdk.commplatform.entry;

/**
 * The signed-in player's profile.
 */
public class UserProfile {

    public String uin;
    public String nickName;
}
