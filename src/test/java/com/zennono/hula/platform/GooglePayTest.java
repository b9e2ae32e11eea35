package com.zennono.hula.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.zennono.hula.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GooglePayTest {

    @Test
    public void purchaseWithoutPlayEndsUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        GooglePay googlePay = new GooglePay(new GooglePay.GooglePayListener() {
            @Override
            public void onSetupFail() {
                calls.add("setupFail");
            }

            @Override
            public void onSetupSuccess() {
                calls.add("setup");
            }

            @Override
            public void onPurchaseFail() {
                calls.add("purchaseFail");
            }

            @Override
            public void onPurchaseSuccess(List<Purchase> purchases) {
                calls.add("paid");
            }

            @Override
            public void onConsumeResponse(boolean consume) {
                calls.add("consumed");
            }
        });

        googlePay.connect();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing left over from earlier sessions to verify
        assertTrue(googlePay.query().isEmpty());
        googlePay.pay(activity, "diamond_60");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("setup", "purchaseFail"), calls);
    }
}
