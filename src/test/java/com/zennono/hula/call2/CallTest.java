package com.zennono.hula.call2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zennono.hula.app.HulaApp;
import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.ui.SingleCallActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.rtc.SignalManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * Calls between the app (user A) and other users' phones (Peer) over stubs/server: the app's own
 * CallManager, calls and call screen, signalling through the server's relay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HulaApp.class)
public class CallTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private static final int JOIN = 3, LEAVE = 4, INSTANT = 7, INVITE = 8, ACCEPT = 9, REFUSE = 10;

    private StubServer mServer;
    private int mPort;
    private int mUid;
    private Peer mPeer;
    private Peer mPeer2;

    @Before
    public void signIn() throws Exception {
        // the ring tone plays through Robolectric's MediaPlayer, which must be told what a source holds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        mPort = Uri.parse(Server.getUserUrl()).getPort();
        mServer = StubServer.start(mPort);
        mPeer = peer("call-peer");
        EntryRespData me = register("call-me");
        mUid = me.getUid();
        Account account = new Account();
        account.setUid(mUid);
        AppData.onLogin(mUid, me.getSid(), account, me.getUserModel());
        befriend(mPeer);
        App.getApp().onUserLogin();
        await(() -> SignalManager.getInstance().isOnline() ? true : null);
    }

    @After
    public void signOut() throws Exception {
        App.getApp().onUserLogout();
        mPeer.close();
        if (mPeer2 != null) mPeer2.close();
        mServer.stop();
    }

    /** CL1: A calls B (a friend, checked with the server), B answers; both talk; A hangs up on the call screen. */
    @Test
    public void outgoingCallIsAnsweredAndHungUp() throws Exception {
        assertEquals(0, CallManager.getInstance().startPhoning(2, String.valueOf(mPeer.uid), Collections.emptyList()));
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SingleCallActivity.class.getName(), screen.getComponent().getClassName());
        JSONObject invite = await(() -> mPeer.heard(INVITE));
        String channel = invite.getString("chatId");
        assertEquals("call_" + mPeer.uid + "2", channel);
        assertEquals(2, new JSONObject(invite.getString("content")).getInt("type"));

        mPeer.send(JOIN, channel, 0, null);
        mPeer.send(ACCEPT, channel, mUid, null);
        ICall call = CallManager.getInstance().getCall();
        await(() -> call.getState() == 4 ? true : null);
        SingleCallActivity activity = Robolectric.buildActivity(SingleCallActivity.class, screen).setup().get();
        activity.findViewById(R.id.single_call_hangup_btn_iv).performClick();

        assertEquals(String.valueOf(mUid), String.valueOf(await(() -> mPeer.heard(LEAVE)).getInt("from")));
        await(() -> CallManager.getInstance().getCall() == null ? true : null);
        assertEquals(5, callCode(String.valueOf(mPeer.uid)));
    }

    /** CL1: a refused call and a call nobody answers within 30 s end with their own records. */
    @Test
    public void refusedAndUnansweredCallsAreRecorded() throws Exception {
        String chat = String.valueOf(mPeer.uid);
        CallManager.getInstance().startPhoning(2, chat, Collections.emptyList());
        JSONObject invite = await(() -> mPeer.heard(INVITE));
        mPeer.send(REFUSE, invite.getString("chatId"), mUid, null);
        await(() -> CallManager.getInstance().getCall() == null ? true : null);
        assertEquals(4, callCode(chat));

        CallManager.getInstance().startPhoning(1, chat, Collections.emptyList());
        await(() -> mPeer.heard(INVITE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("call_" + chat + "1", await(() -> mPeer.heard(11)).getString("chatId"));
        await(() -> CallManager.getInstance().getCall() == null ? true : null);
        assertEquals(7, callCode(chat));
    }

    /**
     * CL2 + CL3: B's video call reaches the app, which rings and answers on the call screen; the
     * user switches to audio (B is told) and B hangs up.
     */
    @Test
    public void incomingCallIsAnsweredSwitchedToAudioAndEnded() throws Exception {
        String channel = "call_" + mUid + "1";
        mPeer.send(JOIN, channel, 0, null);
        mPeer.send(INVITE, channel, mUid, new JSONObject().put("sender", mPeer.uid).put("chatId", String.valueOf(mUid))
                .put("type", 1).put("array", new org.json.JSONArray(Arrays.asList(mUid, mPeer.uid))).toString());
        ICall call = await(CallManager.getInstance()::getCall);
        await(() -> call.getState() == 3 ? true : null);
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SingleCallActivity activity = Robolectric.buildActivity(SingleCallActivity.class, screen).setup().get();
        activity.findViewById(R.id.single_call_answer_btn_iv).performClick();
        await(() -> mPeer.heard(ACCEPT));
        await(() -> call.getState() == 4 ? true : null);

        activity.findViewById(R.id.single_call_left_btn_iv).performClick();
        assertEquals(10, new JSONObject(await(() -> mPeer.heard(INSTANT)).getString("content")).getInt("cmd"));
        assertEquals(2, call.getType());

        mPeer.send(LEAVE, channel, 0, null);
        await(() -> CallManager.getInstance().getCall() == null ? true : null);
        assertEquals(6, callCode(String.valueOf(mPeer.uid)));
    }

    /** CL4: a group call with two friends: both invited, one answers, the other refuses, it ends when the last leaves. */
    @Test
    public void groupCallWithTwoFriendsStartsAndEnds() throws Exception {
        mPeer2 = peer("call-peer2");
        befriend(mPeer2);
        String group = "g" + mUid;
        assertEquals(0, CallManager.getInstance().startPhoning(3, group, Arrays.asList(mPeer.uid, mPeer2.uid)));
        String channel = await(() -> mPeer.heard(INVITE)).getString("chatId");
        assertEquals("call_" + group + "3", channel);
        assertNotNull(await(() -> mPeer2.heard(INVITE)));

        mPeer.send(JOIN, channel, 0, null);
        mPeer.send(ACCEPT, channel, mUid, null);
        ICall call = CallManager.getInstance().getCall();
        await(() -> call.getState() == 4 ? true : null);
        mPeer2.send(REFUSE, channel, mUid, null);
        await(() -> call.getMemberList().contains(mPeer2.uid) ? null : true);
        assertTrue(call.getMemberList().contains(mPeer.uid));

        mPeer.send(LEAVE, channel, 0, null);
        await(() -> CallManager.getInstance().getCall() == null ? true : null);
        assertNull(CallManager.getInstance().getCall());
    }

    private Peer peer(String name) throws Exception {
        EntryRespData entry = register(name);
        return new Peer(mPort + 1, entry.getUid(), entry.getSid());
    }

    private void befriend(Peer peer) {
        mServer.makeFriends(mUid, peer.uid);
        FriendDBManager.getInstance().tryInsert(mUid, peer.uid);
    }

    private static EntryRespData register(String name) throws Exception {
        EntryRespData[] entry = new EntryRespData[1];
        RegisterReqData data = new RegisterReqData();
        data.setAuthType(8);
        data.setUserName(name);
        data.setTpUid(name);
        API.authApi((header, resp) -> entry[0] = (EntryRespData) resp, (byte) 10, data);
        return await(() -> entry[0]);
    }

    /** The code of the last call record in the chat. */
    private int callCode(String chatId) throws Exception {
        List<IMMessage> page = IMMessageDBManager.getInstance().getPage(mUid, chatId, 10);
        IMMessage last = page.get(0);
        for (IMMessage message : page) {
            if (message.getTime() > last.getTime()) last = message;
        }
        assertEquals(25, last.getContentType());
        return new JSONObject(last.getExtend()).getInt("code");
    }

    /** Runs the main looper (and its clock) until what comes back is not null. */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T value = what.get();
            if (value != null) return value;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
