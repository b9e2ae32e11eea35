package com.zennono.hula.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetVoiceRoomListRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.ui.CreateVoiceRoomActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceLiveRoomActivity;

import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Voice rooms against stubs/server: a user creates a room on the create screen and the room list
 * shows it. Helpers here serve VoiceRoomGuestTest too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class VoiceRoomTest {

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

    /** LV5 + LV1: the owner creates a level-1 room on the create screen, which opens it; the list shows it. */
    @Test
    public void createdRoomIsOpenedAndListed() throws Exception {
        int owner = signIn("room-owner");
        CreateVoiceRoomActivity create = Robolectric.buildActivity(CreateVoiceRoomActivity.class).setup().get();
        create.findViewById(R.id.create_voice_room_confirm_button).performClick();
        Intent room = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(VoiceLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        int rid = room.getIntExtra("id", 0);
        assertTrue(rid > 0);

        RoomObject listed = await(() -> firstListedRoom());
        assertEquals(rid, listed.getRid());
        assertEquals(owner, listed.getOwner());
        assertEquals(1, listed.getDecorId());
    }

    static int signIn(String name) throws Exception {
        EntryRespData[] entry = new EntryRespData[1];
        RegisterReqData data = new RegisterReqData();
        data.setAuthType(8);
        data.setUserName(name);
        data.setTpUid(name);
        API.authApi((header, resp) -> entry[0] = (EntryRespData) resp, (byte) 10, data);
        EntryRespData me = await(() -> entry[0]);
        Account account = new Account();
        account.setUid(me.getUid());
        AppData.onLogin(me.getUid(), me.getSid(), account, me.getUserModel());
        return me.getUid();
    }

    static int createRoom() throws Exception {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("decorId", 1);
        CreateVoiceRoomRespData[] resp = new CreateVoiceRoomRespData[1];
        API.liveApi((code, r) -> resp[0] = (CreateVoiceRoomRespData) r, (byte) -50, data);
        return await(() -> resp[0]).getRid();
    }

    static RoomObject firstListedRoom() {
        RoomObject[] room = new RoomObject[1];
        API.liveApi((code, resp) -> room[0] = ((GetVoiceRoomListRespData) resp).getList().get(0),
                (byte) -49, CommonGeneralReqData.newInstance());
        try {
            return await(() -> room[0]);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and its clock) until what comes back is not null. */
    static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            T value = what.get();
            if (value != null) return value;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
