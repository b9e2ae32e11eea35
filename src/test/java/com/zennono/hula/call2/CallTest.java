package com.zennono.hula.call2;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.ui.SingleCallActivity;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.message.chat2.ChatRoomActivity;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

/**
 * 1:1 calls between the app and another user's phone (Peer) over stubs/server: the app's own
 * CallManager, call screen and floating window; each call ends with its record in the chat room.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    static final int JOIN = 3, LEAVE = 4, INSTANT = 7, INVITE = 8, ACCEPT = 9, REFUSE = 10, END = 11;

    private StubServer mServer;
    private int mUid;
    private Peer mPeer;

    @Before
    public void signIn() throws Exception {
        // the ring tone plays through Robolectric's MediaPlayer, which must be told what a source holds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        int port = Uri.parse(Server.getUserUrl()).getPort();
        mServer = StubServer.start(port);
        EntryRespData me = ChatUsers.register("call-me");
        mUid = me.getUid();
        mPeer = Peer.of(ChatUsers.register("call-peer"), port);
        befriend(mServer, mUid, mPeer);
        ChatUsers.login(me);
        await(SignalManager.getInstance()::isOnline);
    }

    @After
    public void signOut() throws Exception {
        mPeer.close();
        mServer.stop();
    }

    /** A calls B (a friend, checked with the server), B answers, both talk an hour, A hangs up. */
    @Test
    public void outgoingCallIsAnsweredAndHungUp() throws Exception {
        String chat = String.valueOf(mPeer.uid);
        assertEquals(0, CallManager.getInstance().startPhoning(2, chat, Collections.emptyList()));
        SingleCallActivity screen = Robolectric.buildActivity(SingleCallActivity.class, started(SingleCallActivity.class)).setup().get();
        JSONObject invite = heard(mPeer, INVITE);
        String channel = invite.getString("chatId");
        assertEquals("call_" + chat + "2", channel);
        assertEquals(2, new JSONObject(invite.getString("content")).getInt("type"));

        mPeer.send(JOIN, channel, 0, null);
        mPeer.send(ACCEPT, channel, mUid, null);
        await("00:01", () -> text(screen, R.id.single_call_time_tv));
        // an hour on, the time shows its hours
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        await("01:00:01", () -> text(screen, R.id.single_call_time_tv));
        screen.findViewById(R.id.single_call_hangup_btn_iv).performClick();

        assertEquals(mUid, heard(mPeer, LEAVE).getInt("from"));
        await(() -> CallManager.getInstance().getCall() == null);
        recordShown(chat, "Call length 01:00:0\\d");
    }

    /** A refused call and a call nobody answers within 30 s end with their own records. */
    @Test
    public void refusedAndUnansweredCallsAreRecorded() throws Exception {
        String chat = String.valueOf(mPeer.uid);
        CallManager.getInstance().startPhoning(2, chat, Collections.emptyList());
        mPeer.send(REFUSE, heard(mPeer, INVITE).getString("chatId"), mUid, null);
        await(() -> CallManager.getInstance().getCall() == null);
        recordShown(chat, "The call was declined");

        CallManager.getInstance().startPhoning(1, chat, Collections.emptyList());
        heard(mPeer, INVITE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("call_" + chat + "1", heard(mPeer, END).getString("chatId"));
        await(() -> CallManager.getInstance().getCall() == null);
        recordShown(chat, "No answer");
    }

    /**
     * B's video call rings on the app's call screen and is answered, with the ringing screen's
     * mask gone from the video; the user
     * switches to audio (B is told), mutes, turns the speaker on and minimizes to the floating
     * window, whose tap reopens the call; B hangs up.
     */
    @Test
    public void incomingCallIsAnsweredControlledMinimizedAndEnded() throws Exception {
        String channel = "call_" + mUid + "1";
        mPeer.send(JOIN, channel, 0, null);
        mPeer.send(INVITE, channel, mUid, new JSONObject().put("sender", mPeer.uid).put("chatId", String.valueOf(mUid))
                .put("type", 1).put("array", new JSONArray(Arrays.asList(mUid, mPeer.uid))).toString());
        await(() -> CallManager.getInstance().getCall() != null);
        ICall call = CallManager.getInstance().getCall();
        SingleCallActivity screen = Robolectric.buildActivity(SingleCallActivity.class, started(SingleCallActivity.class)).setup().get();
        await(3, call::getState);
        screen.findViewById(R.id.single_call_answer_btn_iv).performClick();
        heard(mPeer, ACCEPT);
        await("00:01", () -> text(screen, R.id.single_call_time_tv));
        assertEquals(View.GONE, screen.findViewById(R.id.single_call_render_mask_view).getVisibility());

        screen.findViewById(R.id.single_call_left_btn_iv).performClick();
        assertEquals(10, new JSONObject(heard(mPeer, INSTANT).getString("content")).getInt("cmd"));
        await(2, call::getType);
        screen.findViewById(R.id.single_call_left_btn_iv).performClick();
        assertEquals(1, call.getSetting("mute_audio"));
        screen.findViewById(R.id.single_call_right_btn_iv).performClick();
        assertTrue(RtcManager.isSpeakerphone());

        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.single_call_minimize_iv).performClick();
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof CallAlertWindow && window.isShowing());
        await(true, () -> text(window, R.id.floating_call_text_tv).startsWith("00:0"));
        window.findViewById(R.id.floating_call_content_view).performClick();
        started(SingleCallActivity.class);

        mPeer.send(LEAVE, channel, 0, null);
        await(() -> CallManager.getInstance().getCall() == null);
        recordShown(String.valueOf(mPeer.uid), "Call length 00:0\\d");
    }

    static void befriend(StubServer server, int uid, Peer peer) {
        server.makeFriends(uid, peer.uid);
        FriendDBManager.getInstance().tryInsert(uid, peer.uid);
    }

    /** The first command of that kind the peer has heard, waiting for it. */
    static JSONObject heard(Peer peer, int command) throws InterruptedException {
        JSONObject[] msg = new JSONObject[1];
        await(() -> msg[0] != null || (msg[0] = peer.heard(command)) != null);
        return msg[0];
    }

    /** The next screen of that class the app started (screens started before it are passed over). */
    static Intent started(Class<?> screen) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !screen.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(intent);
        return intent;
    }

    private static String text(Object holder, int id) {
        TextView view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id)
                : ((SingleCallActivity) holder).findViewById(id);
        return view.getText().toString();
    }

    /** Opens the 1:1 chat room with chatId and waits until its newest row is a call record whose text matches. */
    private static void recordShown(String chatId, String text) throws InterruptedException {
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", chatId).putExtra("chat_type", 1)).setup().get();
        RecyclerView list = room.findViewById(com.zennono.hula.message.R.id.chat_room_message_list_rv);
        // the text found, or what the newest row shows instead
        await(text, () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // the list runs newest first (drawn from the bottom up)
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            TextView call = row == null ? null : row.itemView.findViewById(com.zennono.hula.message.R.id.chat_item_right_call_text_tv);
            if (call == null && row != null) call = row.itemView.findViewById(com.zennono.hula.message.R.id.chat_item_left_call_text_tv);
            String shown = call == null ? null : call.getText().toString();
            return shown != null && Pattern.compile(text).matcher(shown).find() ? text : shown;
        });
        room.finish();
    }
}
