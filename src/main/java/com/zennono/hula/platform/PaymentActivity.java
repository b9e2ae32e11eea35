/*
 * Drives one Google Play purchase for a product and game given in the intent, showing nothing but
 * a loading dialog. Once the billing connection is up, any purchases still owned are first
 * verified with the payment API and consumed, one at a time. Only then is an order created, and
 * its product number is used as the SKU for the purchase flow. The purchase result, success or
 * failure, is sent back for verification against the order's poid. Every path ends in doFinish,
 * which posts a PayEvent with id 1501 and closes the screen.
 */
package com.zennono.hula.platform;

import android.os.Bundle;
import android.view.KeyEvent;

import com.android.billingclient.api.Purchase;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateOrderRespData;
import com.zennono.hula.core.data.PurchaseVerifyReqData;
import com.zennono.hula.core.event.PayEvent;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaymentActivity extends BaseActivity implements GooglePay.GooglePayListener {

    private static final String TAG = "PaymentActivity";

    private GooglePay mGooglePay;
    private CreateOrderRespData mOrderInfo;
    private int mProductId;
    private int mGameId;
    private String mProductNo;
    private int mPoId;
    /**
     * Starts at 0 and becomes 1 or -1 once a purchase result arrives. onSetupFail finishes with
     * whatever it holds, so a setup failure before any purchase reports 0.
     */
    private int mResultCode;
    /**
     * Queue of owned purchases waiting for verification; the head is the one in flight.
     */
    private LinkedList<Purchase> mPurchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent_layout);

        getBundle(savedInstanceState);
        mGooglePay = new GooglePay(this);
        mGooglePay.connect();
        showLoadingDialog();
    }

    private void getBundle(Bundle savedInstanceState) {
        // The queue and order data are not saved, so a recreated activity starts over from a fresh
        // connection with only the product and game ids.
        mPurchases = new LinkedList<>();
        if (savedInstanceState != null) {
            mProductId = savedInstanceState.getInt("id");
            mGameId = savedInstanceState.getInt("game_id");
        } else {
            mProductId = getIntent().getIntExtra("id", 0);
            mGameId = getIntent().getIntExtra("game_id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("id", mProductId);
        outState.putInt("game_id", mGameId);
        super.onSaveInstanceState(outState);
    }

    //------------------------------------------------------------
    // GooglePayListener
    @Override
    public void onSetupFail() {
        dismissLoadingDialog();
        doFinish(mResultCode);
    }

    @Override
    public void onSetupSuccess() {
        List<Purchase> purchases = mGooglePay.query();
        // A null query result, as on a non-OK response, is treated as having no leftovers and goes
        // straight to a new order.
        if (purchases != null && purchases.size() > 0) {
            mPurchases.addAll(purchases);
            submitPurchase();
        } else {
            createOrder();
        }
    }

    // Verifies pending purchases one by one before creating a new order
    private void submitPurchase() {
        // An empty queue hands off to createOrder. Example: with purchases A and B queued, A is
        // verified and consumed and then removed on the OK response. B goes the same way, and the
        // now empty queue leads to createOrder.
        if (mPurchases == null || mPurchases.isEmpty()) {
            createOrder();
            return;
        }
        Purchase purchase = mPurchases.getFirst();
        PurchaseVerifyReqData data = new PurchaseVerifyReqData();
        data.setCode(String.valueOf(1));
        if (purchase != null) {
            // The poid is looked up by SKU from what createOrder saved under the product number,
            // which links a leftover purchase to its order.
            data.setPoid(Prefs.getPayOrder(purchase.getSku()));
            data.setSignature(purchase.getSignature());
            data.setAutoRenewing(purchase.isAutoRenewing());
            data.setPackageName(purchase.getPackageName());
            data.setProductId(purchase.getSku());
            data.setPurchaseTime(purchase.getPurchaseTime());
            data.setPurchaseState(0);
            data.setOrderId(purchase.getOrderId());
            data.setPurchaseToken(purchase.getPurchaseToken());
        }
        API.paymentApi((rc, resp) -> {
            if (resp.isSuccess()) {
                if (mGooglePay != null && purchase != null) {
                    mGooglePay.consume(purchase.getSku(), purchase.getPurchaseToken());
                }
            } else {
                // A rejected leftover ends the whole payment, so no new order is created while it
                // stays unconsumed.
                doFinish(-1);
            }
        }, (byte) 124, data);

    }

    @Override
    public void onConsumeResponse(boolean success) {
        if (success) {
            // On a failed consume the head stays queued, and the same purchase is sent for
            // verification and consumed again.
            mPurchases.removeFirst();
        }
        submitPurchase();
    }

    private void createOrder() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("proid", mProductId);
        data.putInt("paytype", 4);
        data.putString("package", getPackageName());
        data.putString("gameId", String.valueOf(mGameId));

        API.paymentApi((rc, resp) -> {
            if (resp.isSuccess()) {
                try {
                    dismissLoadingDialog();
                    mOrderInfo = (CreateOrderRespData) resp;
                    mProductNo = mOrderInfo.getProductNo();

                    mPoId = mOrderInfo.getPoid();
                    // The product number serves as the Play SKU. Storing the poid under it lets a
                    // purchase left unconsumed be matched to this order later through
                    // Prefs.getPayOrder.
                    Prefs.savePayOrder(mProductNo, mPoId);
                    if (mGooglePay != null) {
                        mGooglePay.pay(this, mProductNo);
                    }
                } catch (Exception e) {
                    doFinish(-1);
                }
            } else {
                doFinish(-1);
            }
        }, (byte) 120, data);
    }

    @Override
    public void onPurchaseSuccess(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            dismissLoadingDialog();
            doFinish(-1);
            return;
        }
        Purchase purchase = purchases.get(0);
        // Only the first purchase in the list is consumed and verified.
        mGooglePay.consume(purchase.getSku(), purchase.getPurchaseToken());
        // Clearing the listener right after starting the consume keeps its response from reaching
        // onConsumeResponse. That method would otherwise take from the already empty queue and
        // restart submitPurchase.
        mGooglePay.setListener(null);
        mResultCode = 1;
        purchaseVerify(mResultCode, mPoId, purchase);
    }

    @Override
    public void onPurchaseFail() {
        mResultCode = -1;
        // With no purchase, the request carries only the poid and code -1. mPoId is still 0 if no
        // order was ever created.
        purchaseVerify(mResultCode, mPoId, null);
    }

    private void purchaseVerify(int resultCode, int poId, Purchase purchase) {
        showLoadingDialog(R.string.query_pay_status);
        PurchaseVerifyReqData data = new PurchaseVerifyReqData();
        data.setPoid(poId);
        data.setCode(String.valueOf(resultCode));
        if (purchase != null) {
            data.setSignature(purchase.getSignature());
            data.setAutoRenewing(purchase.isAutoRenewing());
            data.setPackageName(purchase.getPackageName());
            data.setProductId(purchase.getSku());
            data.setPurchaseTime(purchase.getPurchaseTime());
            data.setPurchaseState(0);
            data.setOrderId(purchase.getOrderId());
            data.setPurchaseToken(purchase.getPurchaseToken());
        }
        API.paymentApi((rc, resp) -> {
            dismissLoadingDialog();
            if (resp.isSuccess()) {
                // Saving 0 under the product number clears the stored poid once the result has
                // been accepted.
                Prefs.savePayOrder(mProductNo, 0);
                doFinish(mResultCode);
            } else {
                doFinish(-1);
            }
        }, (byte) 124, data);
    }

    private void doFinish(int resultCode) {
        dismissLoadingDialog();
        PayEvent event = new PayEvent();
        event.setId(1501);
        event.put("result", resultCode);
        event.put("gameId", mGameId);
        event.put("productId", mProductId);
        event.put("poId", mPoId);
        EventBus.getDefault().post(event);
        // -1 is Activity.RESULT_OK whatever resultCode was; the real outcome, 1, 0 or -1, travels
        // only in the event's result value.
        setResult(-1);
        silentlyFinish();
    }

    //------------------------------------------------------------
    // activity override method area
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if (mGooglePay != null) {
            // destroy also clears GooglePay's listener, so no billing callback reaches this
            // activity after it is gone.
            mGooglePay.destroy();
            mGooglePay = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
