package com.zennono.hula.core.socket2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.IChannelHandler;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SocketService2Test {

    private StubServer mServer;
    private EntryRespData mEntry;
    private boolean mActive;
    private final BlockingQueue<IMMessage> mMessages = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    /** Alloc, connect and bind; then pushes come through, also after a heartbeat and its answer. */
    @Test
    public void connectsBindsAndReceivesPushes() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        RegisterReqData register = new RegisterReqData();
        register.setAuthType(8);
        register.setUserName("socket-user");
        API.authApi((header, resp) -> mEntry = (EntryRespData) resp, (byte) 10, register);
        await(() -> mEntry != null);
        AppData.onLogin(mEntry.getUid(), mEntry.getSid(), new Account(), mEntry.getUserModel());
        App.setOnline(true);
        App.setSessionEffective(true);

        SocketService2 service = Robolectric.setupService(SocketService2.class);
        service.bind(new Recorder());
        service.connect();
        await(() -> mActive);
        assertTrue(service.connected());

        assertTrue(mServer.push(mEntry.getUid(), 6, "{\"chatId\":\"c1\",\"content\":\"one\",\"msgType\":1}"));
        assertEquals("one", mMessages.poll(5, TimeUnit.SECONDS).getContent());
        service.onHeartbeat();
        Thread.sleep(200);
        assertTrue(mServer.push(mEntry.getUid(), 6, "{\"chatId\":\"c1\",\"content\":\"two\",\"msgType\":1}"));
        assertEquals("two", mMessages.poll(5, TimeUnit.SECONDS).getContent());
        assertTrue(service.connected());
        service.disconnect();
    }

    /** HTTP results and the service's steps are posted to the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private class Recorder implements IChannelHandler {
        @Override public void onChannelActive() { mActive = true; }
        @Override public void onChannelInactive() { }
        @Override public void onChannelKickOut() { }
        @Override public void onChannelDisable() { }
        @Override public void onChannelMessage(boolean offline, IMMessage message) { mMessages.add(message); }
        @Override public void onChannelMessages(boolean offline, List<IMMessage> messages) { }
        @Override public void onChannelResponse(int request, int code) { }
    }
}
