/*
 * Stand-in for the Google Play Billing Library 1.x (com.android.billingclient:billing), which can't
 * be had here. A plain billing service: it connects, owns no purchases, and every purchase flow
 * answers that the user cancelled, so nothing is ever paid. Only test code can place an owned
 * purchase, through the package-private sOwned list. Callbacks come later on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    // Purchases the account owns and has not consumed; nothing in main code adds to it
    static final List<Purchase> sOwned = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (sOwned) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(sOwned));
        }
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mHandler.post(() -> mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        boolean owned = false;
        synchronized (sOwned) {
            for (int i = 0; i < sOwned.size() && !owned; i++) {
                if (purchaseToken.equals(sOwned.get(i).getPurchaseToken())) {
                    sOwned.remove(i);
                    owned = true;
                }
            }
        }
        int code = owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mHandler.post(() -> listener.onConsumeResponse(code, purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
