package com.zennono.hula.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.Looper;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.receiver.BluetoothReceiver;
import com.zennono.hula.core.receiver.ConnectivityReceiver;
import com.zennono.hula.core.receiver.HeadsetReceiver;
import com.zennono.hula.core.ui.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppStartTest {

    static {
        // Binds the manifest's SocketService2 for real, so App gets its ISocketBinder.
        System.setProperty("robolectric.bindRealServices", "true");
    }


    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void startOpensDatabaseRegistersReceiversAndBindsSocket() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        List<Class<?>> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            receivers.add(receiver.getClass());
        }
        assertTrue(receivers.contains(ConnectivityReceiver.class));
        assertTrue(receivers.contains(HeadsetReceiver.class));
        assertTrue(receivers.contains(BluetoothReceiver.class));
        assertEquals(0, AccountDBManager.getInstance().getAccountCount());
        // Bound but offline: no socket before a login.
        assertTrue(!App.isConnected());
    }

    @Test
    public void afterLoginTheSocketConnectsThroughAlloc() throws Exception {
        StubServer server = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        try {
            EntryRespData[] entry = new EntryRespData[1];
            RegisterReqData data = new RegisterReqData();
            data.setAuthType(8);
            data.setUserName("fb-start-test");
            data.setTpUid("fb-start-test");
            API.authApi((header, resp) -> entry[0] = (EntryRespData) resp, (byte) 10, data);
            idleUntil(() -> entry[0] != null);
            assertEquals(1110, entry[0].getCode());

            Account account = new Account();
            account.setUid(entry[0].getUid());
            AppData.onLogin(entry[0].getUid(), entry[0].getSid(), account, entry[0].getUserModel());
            App.getApp().onUserLogin();
            idleUntil(() -> App.isConnected() && server.push(entry[0].getUid(), 6, "{}"));
            assertTrue(App.isConnected());
            assertTrue(server.push(entry[0].getUid(), 6, "{}"));
        } finally {
            App.getApp().onUserLogout();
            server.stop();
        }
    }

    @Test
    public void activitiesJoinAndLeaveTheStack() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        BaseActivity activity = controller.setup().get();
        assertSame(activity, App.getTopActivity());
        controller.pause().stop().destroy();
        assertNull(App.getTopActivity());
    }
}
