package com.zennono.hula.platform;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.home.StoreActivityV2;
import com.zennono.hula.message.ChatUsers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private StubServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    /**
     * A store purchase that Play (the stand-in) leaves unpaid credits nothing and the store
     * says so; once test code makes Play hold the paid purchase, the next login verifies it with
     * the server, which credits the diamonds.
     */
    @Test
    public void unpaidPurchaseCreditsNothingAndAPaidOneIsCreditedAtLogin() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        EntryRespData user = ChatUsers.register("pay-test");
        AppData.onLogin(user.getUid(), user.getSid(), new Account(), user.getUserModel());

        StoreActivityV2 store = Robolectric.buildActivity(StoreActivityV2.class).setup().get();
        // product 1 is diamond_60
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra("id", 1).putExtra("game_id", 7)).setup().get();
        await(payment::isFinishing);
        assertEquals(store.getString(com.zennono.hula.home.R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) store.findViewById(com.zennono.hula.home.R.id.store_diamond_text_view)).getText().toString());
        assertEquals(0, serverDiamonds());

        // Play charged that order after all: its purchase is verified and consumed at the next login
        List<Purchase> owned = owned();
        owned.add(new Purchase("{\"productId\":\"diamond_60\",\"purchaseToken\":\"token-1\",\"orderId\":\"GPA.1\"}", "sig"));
        Platform.getInstance().onUserLogin();
        await(owned::isEmpty);
        assertEquals(60, serverDiamonds());
    }

    /** The user's diamonds as the server holds them (user 18, the app's currency query). */
    private static int serverDiamonds() throws InterruptedException {
        GetUserCurrencyRespData[] currency = new GetUserCurrencyRespData[1];
        API.userApi((header, resp) -> currency[0] = (GetUserCurrencyRespData) resp, (byte) 18, GeneralReqData.newInstance());
        await(() -> currency[0] != null);
        assertTrue(currency[0].isSuccess());
        return currency[0].getDiamond();
    }

    /** The purchases Play holds for the account: only test code may add one (as paid). */
    @SuppressWarnings("unchecked")
    private static List<Purchase> owned() throws Exception {
        Field field = BillingClient.class.getDeclaredField("sOwned");
        field.setAccessible(true);
        return (List<Purchase>) field.get(null);
    }
}
