package com.zennono.hula.call2;

import static com.zennono.hula.call2.CallTest.ACCEPT;
import static com.zennono.hula.call2.CallTest.INVITE;
import static com.zennono.hula.call2.CallTest.JOIN;
import static com.zennono.hula.call2.CallTest.LEAVE;
import static com.zennono.hula.call2.CallTest.REFUSE;
import static com.zennono.hula.call2.CallTest.heard;
import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.ui.GroupCallActivity;
import com.zennono.hula.contact.SelectContactsActivity;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.message.chat2.ChatRoomActivity;
import com.zennono.hula.rtc.SignalManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.StubServer;

/**
 * Group calls of the app's user with two friends (Peers) in a group made on the app's contact
 * picker: CallG with its checks and the group screen, and the call bar of the group chat room.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private int mUid;
    private Peer mPeer1;
    private Peer mPeer2;
    private String mGroup;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        int port = Uri.parse(Server.getUserUrl()).getPort();
        mServer = StubServer.start(port);
        EntryRespData me = ChatUsers.register("group-caller");
        mUid = me.getUid();
        mPeer1 = Peer.of(ChatUsers.register("group-friend1"), port);
        mPeer2 = Peer.of(ChatUsers.register("group-friend2"), port);
        CallTest.befriend(mServer, mUid, mPeer1);
        CallTest.befriend(mServer, mUid, mPeer2);
        ChatUsers.login(me);
        await(SignalManager.getInstance()::isOnline);

        // the group: both friends picked on the contact picker
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class,
                new Intent().putExtra("operation", 1)).setup().get();
        RecyclerView.Adapter<?> friends = ((RecyclerView) select.findViewById(
                com.zennono.hula.contact.R.id.select_contacts_list_rv)).getAdapter();
        for (int i = 0; i < friends.getItemCount(); i++) {
            if (friends.getItemViewType(i) == 2) select.onFriendItemClick(i);
        }
        select.onMenuItemClick();
        await(() -> !IMGroupDBManager.getInstance().getList(mUid).isEmpty());
        mGroup = IMGroupDBManager.getInstance().getList(mUid).get(0).getGid();
    }

    @After
    public void tearDown() throws Exception {
        mPeer1.close();
        mPeer2.close();
        mServer.stop();
    }

    /**
     * The user calls both friends of the group; the members are told the call started, one
     * answers and one refuses, and the call ends (told to the members) when the last one leaves.
     */
    @Test
    public void groupCallWithTwoFriendsStartsAndEnds() throws Exception {
        assertEquals(0, CallManager.getInstance().startPhoning(3, mGroup, Arrays.asList(mPeer1.uid, mPeer2.uid)));
        GroupCallActivity screen = Robolectric.buildActivity(GroupCallActivity.class, CallTest.started(GroupCallActivity.class)).setup().get();
        assertEquals("Mute", ((TextView) screen.findViewById(R.id.group_call_toggle_mute_tv)).getText().toString());
        String channel = heard(mPeer1, INVITE).getString("chatId");
        assertEquals("call_" + mGroup + "3", channel);
        heard(mPeer2, INVITE);
        told(mPeer2, 2051);

        mPeer1.send(JOIN, channel, 0, null);
        mPeer1.send(ACCEPT, channel, mUid, null);
        ICall call = CallManager.getInstance().getCall();
        await(4, call::getState);
        mPeer2.send(REFUSE, channel, mUid, null);
        await(false, () -> call.getMemberList().contains(mPeer2.uid));
        await("00:01", () -> ((TextView) screen.findViewById(R.id.group_call_time_tv)).getText().toString());
        assertEquals(4, call.getState());

        mPeer1.send(LEAVE, channel, 0, null);
        await(() -> CallManager.getInstance().getCall() == null);
        told(mPeer2, 2052);
    }

    /** With two members in the group's call, the group chat room shows the call bar and their avatars. */
    @Test
    public void groupChatShowsTheCallInProgress() throws Exception {
        String channel = "call_" + mGroup + "3";
        mPeer1.send(JOIN, channel, 0, null);
        mPeer2.send(JOIN, channel, 0, null);
        heard(mPeer1, JOIN);

        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", mGroup).putExtra("chat_type", 2)).setup().get();
        TextView title = room.findViewById(com.zennono.hula.message.R.id.chat_room_call_title_tv);
        await("2 members are in a voice call", () -> title.getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(com.zennono.hula.message.R.id.chat_room_call_channel_view).getVisibility());
        room.findViewById(com.zennono.hula.message.R.id.chat_room_call_bar_view).performClick();
        RecyclerView members = room.findViewById(com.zennono.hula.message.R.id.chat_room_call_member_rv);
        assertEquals(2, members.getAdapter().getItemCount());
        members.measure(0, 0);
        members.layout(0, 0, 1080, 200);
        assertEquals(2, members.getChildCount());
    }

    /** Waits until peer is told of the group call's start (2051) or end (2052) in a group message. */
    private static void told(Peer peer, int event) throws InterruptedException {
        boolean[] told = new boolean[1];
        await(() -> {
            JSONObject msg = peer.chat(9);
            return told[0] |= msg != null && JsonUtils.toJsonObj(msg.optString("content")).optInt("event") == event;
        });
    }
}
