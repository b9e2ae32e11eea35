/*
 * Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), which can't
 * be had here. There is no Play store on this machine: see BillingClient for how it answers.
 */
package com.android.billingclient.api;

// The product to buy; the stand-in buys nothing, so only the builder is kept
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
