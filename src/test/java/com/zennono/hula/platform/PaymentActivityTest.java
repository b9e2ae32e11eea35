package com.zennono.hula.platform;

import static com.zennono.hula.entry2.EntryFlow.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.event.PayEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PaymentActivityTest {

    private StubServer mServer;
    private final List<PayEvent> mEvents = new ArrayList<>();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (mServer != null) mServer.stop();
    }

    @Subscribe
    public void onPayEvent(PayEvent event) {
        mEvents.add(event);
    }

    @Test
    public void unpaidPurchaseCreditsNothingAndAPaidOneIsCreditedAtLogin() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        EventBus.getDefault().register(this);
        EntryRespData user = entry(10, "pay-test", null);
        AppData.onLogin(user.getUid(), user.getSid(), new Account(), user.getUserModel());

        // Product 1 is diamond_60; the billing stand-in reports it unpaid
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra("id", 1).putExtra("game_id", 7)).setup().get();
        idleUntil(() -> !mEvents.isEmpty());
        assertEquals(-1, mEvents.get(0).getInt("result"));
        assertTrue(activity.isFinishing());
        assertEquals(0, entry(11, "pay-test", user.getSid()).getDiamond());

        // Play charged that order after all: its purchase is verified and consumed at the next login
        List<Purchase> owned = owned();
        owned.add(new Purchase("{\"productId\":\"diamond_60\",\"purchaseToken\":\"token-1\",\"orderId\":\"GPA.1\"}", "sig"));
        Platform.getInstance().onUserLogin();
        idleUntil(owned::isEmpty);
        assertTrue(owned.isEmpty());
        assertEquals(60, entry(11, "pay-test", user.getSid()).getDiamond());
    }

    /** Registers (10) a Facebook user, or goes on with its session (11, auth type 6). */
    private static EntryRespData entry(int op, String account, String sid) throws InterruptedException {
        EntryRespData[] entry = new EntryRespData[1];
        if (op == 10) {
            RegisterReqData data = new RegisterReqData();
            data.setAuthType(8);
            data.setUserName(account);
            data.setTpUid(account);
            API.authApi((header, resp) -> entry[0] = (EntryRespData) resp, (byte) 10, data);
        } else {
            LoginReqData data = new LoginReqData();
            data.setAuthType(6);
            data.setPrincipal(account);
            data.setSid(sid);
            API.authApi((header, resp) -> entry[0] = (EntryRespData) resp, (byte) 11, data);
        }
        idleUntil(() -> entry[0] != null);
        return entry[0];
    }

    /** The purchases Play holds for the account: only test code may add one (as paid). */
    @SuppressWarnings("unchecked")
    private static List<Purchase> owned() throws Exception {
        Field field = BillingClient.class.getDeclaredField("sOwned");
        field.setAccessible(true);
        return (List<Purchase>) field.get(null);
    }
}
