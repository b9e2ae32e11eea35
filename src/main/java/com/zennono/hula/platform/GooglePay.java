/*
 * Wraps a Play Billing client for one-time in-app products and turns its callbacks into
 * GooglePayListener calls. connect builds the client once and starts a connection.
 * onBillingSetupFinished and onBillingServiceDisconnected keep mServiceConnected in step and
 * report setup success or failure. Once connected, query reads owned purchases and pay opens the
 * purchase flow, whose result comes back in onPurchasesUpdated. consume releases a purchase so it
 * can be bought again and reports through onConsumeResponse. destroy ends the connection and drops
 * the listener, after which connect starts over with a new client.
 */
package com.zennono.hula.platform;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.zennono.hula.core.App;

import java.util.List;

public class GooglePay implements PurchasesUpdatedListener,
        BillingClientStateListener, ConsumeResponseListener {

    public static final String TAG = "GooglePay";

    private BillingClient mBillingClient;
    private GooglePayListener mGoogleListener;
    private boolean mServiceConnected = false;

    /**
     * Read once per instance from an app string array; consume acts only on SKUs listed here.
     */
    private String[] mProducts = App.getAppResources().getStringArray(R.array.google_products);
    private String mSkuType = BillingClient.SkuType.INAPP;

    public interface GooglePayListener {

        void onSetupFail();
        void onSetupSuccess();

        void onPurchaseFail();
        void onPurchaseSuccess(List<Purchase> purchases);
        void onConsumeResponse(boolean consume);

    }

    /**
     * Package-private, so only classes in this package create instances. The listener can be
     * swapped or cleared later with setListener.
     */
    GooglePay(GooglePayListener listener) {
        mGoogleListener = listener;
    }

    public void setListener(GooglePayListener listener) {
        mGoogleListener = listener;
    }

    /**
     * While connected, a repeat call does nothing beyond returning this. While disconnected it
     * restarts the connection on the same client, and the listener hears the result later through
     * onBillingSetupFinished.
     */
    public synchronized GooglePay connect() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient
                    .newBuilder(App.getContext())
                    .setListener(this)
                    .build();
        }
        if (!mServiceConnected) {
            mBillingClient.startConnection(this);
        }
        return this;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            mServiceConnected = true;
            if (mGoogleListener != null) {
                mGoogleListener.onSetupSuccess();
            }
        } else {
            mServiceConnected = false;
            if (mGoogleListener != null) {
                mGoogleListener.onSetupFail();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection is reported as onSetupFail, the same as a failed setup, and pay
        // then fails until connect succeeds again.
        mServiceConnected = false;
        if (mGoogleListener != null) {
            mGoogleListener.onSetupFail();
        }
    }

    /**
     * A synchronous read of owned purchases. It returns null, not an empty list, when
     * disconnected, when the client is gone, or on any non-OK response, so callers must check for
     * null.
     */
    public synchronized List<Purchase> query() {
        if (!mServiceConnected) {
            return null;
        }
        if (mBillingClient == null) {
            return null;
        }
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(mSkuType);
        if (purchasesResult != null) {
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                return purchasesResult.getPurchasesList();
            }
        }
        return null;
    }

    public synchronized void consume(String sku, String token) {
        // An unlisted or null SKU, a null token or a destroyed client makes this call do nothing,
        // and no onConsumeResponse follows.
        if (isProduct(sku) && mBillingClient != null && token != null) {
            mBillingClient.consumeAsync(token, this);
        }
    }

    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {
        if (mGoogleListener != null) {
            mGoogleListener.onConsumeResponse(
                    responseCode == BillingClient.BillingResponse.OK
            );
        }
    }

    /**
     * Both guards report onPurchaseFail at once without opening any UI. When the flow does launch,
     * its outcome arrives later through onPurchasesUpdated, not from this method.
     */
    public void pay(Activity activity, String sku) {
        if (!mServiceConnected) {
            if (mGoogleListener != null) {
                mGoogleListener.onPurchaseFail();
            }
            return;
        }
        if (mBillingClient == null) {
            if (mGoogleListener != null) {
                mGoogleListener.onPurchaseFail();
            }
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(mSkuType)
                .build();
        mBillingClient.launchBillingFlow(activity, flowParams);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A user cancel, an error, or OK with a null list all become onPurchaseFail. The list is
        // passed on as delivered, without checking its SKUs.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            if (mGoogleListener != null) {
                mGoogleListener.onPurchaseSuccess(purchases);
            }
        } else {
            if (mGoogleListener != null) {
                mGoogleListener.onPurchaseFail();
            }
        }
    }

    public void destroy() {
        // The listener is cleared first, so callbacks triggered while ending the connection reach
        // nobody. The client reference is dropped even if endConnection throws.
        mGoogleListener = null;
        if (mBillingClient != null) {
            try {
                mBillingClient.endConnection();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mBillingClient = null;
            }
        }
        mServiceConnected = false;
    }

    //------------------------------------------------------------
    // private method area
    private boolean isProduct(String product) {
        if (product != null) {
            for (String pd : mProducts) {
                if (pd.equals(product)) {
                    return true;
                }
            }
        }
        return false;
    }

}
