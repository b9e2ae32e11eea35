package com.zennono.hula.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.IChannelHandler;
import com.zennono.hula.core.socket2.SocketService2;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactFlowTest {

    private StubServer mServer;
    private EntryRespData mAsker, mFriend;
    private BaseRespData mResult;
    private final HttpReceiver mReceiver = (header, resp) -> mResult = resp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mAsker = register("asker");
        mFriend = register("friend");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The asker applies from FriendApplyActivity; the notice reaches the friend's channel handler,
     * the friend accepts in FriendValidationActivity, and the asker's friend sync then holds them.
     */
    @Test
    public void applyAcceptAndSync() throws Exception {
        login(mFriend);
        BlockingQueue<IMMessage> pushes = new LinkedBlockingQueue<>();
        SocketService2 socket = connect(pushes);

        login(mAsker);
        FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class, new Intent()
                .putExtra("uid", mFriend.getUid()).putExtra("nickname", "friend")).setup().get();
        ((EditText) apply.findViewById(R.id.friend_apply_content_et)).setText("hello, it's me");
        apply.onMenuItemClick();
        idleUntil(apply::isFinishing);

        login(mFriend);
        IMMessage notice = pushes.poll(5, TimeUnit.SECONDS);
        new ContactChannelHandler().onChannelMessage(RuntimeEnvironment.getApplication(), true, notice);
        assertEquals("hello, it's me", ApplyDBManager.getInstance().getContent(mFriend.getUid(), mAsker.getUid()));

        FriendValidationActivity accept = Robolectric.buildActivity(FriendValidationActivity.class, new Intent()
                .putExtra("uid", mAsker.getUid()).putExtra("content", "hello, it's me")).setup().get();
        accept.onMenuItemClick();
        idleUntil(accept::isFinishing);
        assertTrue(FriendDBManager.getInstance().getFriendList(mFriend.getUid()).contains(mAsker.getUid()));

        login(mAsker);
        FriendsManager.getInstance().sync();
        idleUntil(() -> FriendDBManager.getInstance().getFriendList(mAsker.getUid()).contains(mFriend.getUid()));
        socket.disconnect();
    }

    /** Accepting with no application pending is refused by the server: the screen stays open. */
    @Test
    public void acceptWithoutApplicationStoresNoFriend() throws Exception {
        login(mFriend);
        FriendValidationActivity accept = Robolectric.buildActivity(FriendValidationActivity.class, new Intent()
                .putExtra("uid", mAsker.getUid())).setup().get();
        accept.onMenuItemClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(accept.isFinishing());
    }

    private EntryRespData register(String name) throws InterruptedException {
        RegisterReqData register = new RegisterReqData();
        register.setAuthType(8);
        register.setUserName(name);
        API.authApi(mReceiver, (byte) 10, register);
        return (EntryRespData) await();
    }

    private static void login(EntryRespData entry) {
        AppData.onLogin(entry.getUid(), entry.getSid(), new Account(), entry.getUserModel());
        App.setOnline(true);
        App.setSessionEffective(true);
    }

    private static SocketService2 connect(BlockingQueue<IMMessage> pushes) throws InterruptedException {
        boolean[] active = new boolean[1];
        SocketService2 service = Robolectric.setupService(SocketService2.class);
        service.bind(new IChannelHandler() {
            @Override public void onChannelActive() { active[0] = true; }
            @Override public void onChannelInactive() { }
            @Override public void onChannelKickOut() { }
            @Override public void onChannelDisable() { }
            @Override public void onChannelMessage(boolean offline, IMMessage message) { pushes.add(message); }
            @Override public void onChannelMessages(boolean offline, List<IMMessage> messages) { }
            @Override public void onChannelResponse(int request, int code) { }
        });
        service.connect();
        idleUntil(() -> active[0]);
        return service;
    }

    private BaseRespData await() throws InterruptedException {
        mResult = null;
        idleUntil(() -> mResult != null);
        return mResult;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
