/*
 * Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), which can't
 * be had here. There is no Play store on this machine: see BillingClient for how it answers.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
