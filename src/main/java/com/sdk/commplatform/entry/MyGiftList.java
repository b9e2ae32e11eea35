package com.sdk.commplatform.entry;

import java.util.ArrayList;

/**
 * A page of the player's gifts.
 */
public class MyGiftList<T> extends ArrayList<T> {
}
