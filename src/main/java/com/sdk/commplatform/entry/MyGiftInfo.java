package com.sdk.commplatform.entry;

/**
 * A gift the player has taken, with its redeem code.
 */
public class MyGiftInfo {

    public String giftId;
    public String name;
    public String code;
}
