package com.zennono.hula.live;

import static com.zennono.hula.live.VoiceRoomTest.await;
import static com.zennono.hula.live.VoiceRoomTest.createRoom;
import static com.zennono.hula.live.VoiceRoomTest.firstListedRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.app.HulaApp;
import com.zennono.hula.core.App;
import com.zennono.hula.core.Server;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.ui.VoiceLiveRoomActivity;
import com.zennono.hula.rtc.SignalManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * A guest in another user's voice room, through the room screen, with signalling over the
 * server's relay (HulaApp routes it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HulaApp.class)
public class VoiceRoomGuestTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() {
        VoiceLiveManager.getInstance().exitLiveRoom();
        App.getApp().onUserLogout();
        mServer.stop();
    }

    /** LV6-LV8: a guest enters the room screen, takes seat 2, sends a text that comes back over the room channel, and leaves. */
    @Test
    public void guestEntersTakesSeatChatsAndLeaves() throws Exception {
        VoiceRoomTest.signIn("room-owner2");
        int rid = createRoom();
        int guest = VoiceRoomTest.signIn("room-guest");
        App.getApp().onUserLogin();
        await(() -> SignalManager.getInstance().isOnline() ? true : null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceLiveRoomActivity.class).putExtra("id", rid);
        ActivityController<VoiceLiveRoomActivity> screen = Robolectric.buildActivity(VoiceLiveRoomActivity.class, intent).setup();
        await(() -> VoiceLiveManager.getInstance().isActivated() ? true : null);
        IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
        assertEquals(rid, live.getRoomId());

        RecyclerView seats = screen.get().findViewById(R.id.voice_room_seat_view);
        seats.measure(0, 0);
        seats.layout(0, 0, 1080, 600);
        seats.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> live.getSeatUser(2) == guest ? true : null);
        assertEquals(2, live.getUserSeat(guest));

        screen.get().onSendTextMessage("hello room");
        VoiceLiveMessage text = await(() -> live.getMessageList().isEmpty()
                || live.getMessageList().get(0).getType() != 2 ? null : live.getMessageList().get(0));
        assertEquals("hello room", text.getContent());
        assertEquals(guest, text.getFrom());

        screen.get().findViewById(R.id.voice_room_exit_button_view).performClick();
        assertNull(VoiceLiveManager.getInstance().getLiveRoom());
        await(() -> firstListedRoom().getPeople() == 0 ? true : null);
    }

}
