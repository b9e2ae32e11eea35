package com.sdk.commplatform.entry;

/**
 * Whether a player is signed in.
 */
public enum LoginStatus {
    NotLogin, AccountLogin
}
