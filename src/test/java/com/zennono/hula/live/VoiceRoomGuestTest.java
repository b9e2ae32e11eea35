package com.zennono.hula.live;

import static com.zennono.hula.live.VoiceRoomTest.confirm;
import static com.zennono.hula.live.VoiceRoomTest.layout;
import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.app.EntryManager;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetUserVoiceRoomListRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.data.VersionReqData;
import com.zennono.hula.core.data.VersionRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.ui.VoiceLiveRoomActivity;
import com.zennono.hula.message.ChatUsers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * A guest (the app, user B) in the voice room of another user (A, a RoomPeer), with signalling
 * over the server's relay.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomGuestTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private RoomPeer mOwner;
    private int mRid;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mOwner = new RoomPeer(ChatUsers.register("room-owner2"));
        mRid = mOwner.live(-50, "{\"decorId\":1}").getInt("rid");
        mOwner.live(-51, "{\"lrid\":" + mRid + "}");
        mOwner.join(mRid);
        EntryRespData guest = ChatUsers.register("room-guest2");
        ChatUsers.login(guest);
    }

    @After
    public void tearDown() throws Exception {
        VoiceLiveManager.getInstance().exitLiveRoom();
        mOwner.close();
        App.getApp().onUserLogout();
        mServer.stop();
    }

    /**
     * B enters A's room, follows and joins it, takes seat 2, says something and gives A a gift
     * (A hears each), then leaves the room.
     */
    @Test
    public void guestTakesSeatChatsGivesAndLeaves() throws Exception {
        syncCatalogues();
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", mRid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
        int me = AppData.getUid();

        room.findViewById(R.id.voice_room_info_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.voice_room_info_window_follow_btn).performClick();
        await(() -> VoiceLiveManager.getInstance().getRoomInfo().isFollow());
        // joining as a member (free here) after its confirm dialog
        room.findViewById(R.id.voice_room_info_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.voice_room_info_window_join_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Become a member of this room? It is free.", VoiceRoomTest.message());
        confirm();
        await(() -> VoiceLiveManager.getInstance().getRoomInfo().isJoin());
        GetUserVoiceRoomListRespData[] followed = new GetUserVoiceRoomListRespData[1];
        API.liveApi((code, resp) -> followed[0] = (GetUserVoiceRoomListRespData) resp, (byte) -55,
                CommonGeneralReqData.newInstance());
        await(() -> followed[0] != null);
        assertEquals(mRid, followed[0].getList().get(0).getRid());

        layout(room.findViewById(R.id.voice_room_seat_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> live.getSeatUser(2) == me);
        await(() -> mOwner.heard(5, 1) != null);
        assertEquals(me, mOwner.heard(5, 1).getFrom());

        room.onSendTextMessage("hello room");
        await(() -> mOwner.heard(2, 0) != null);
        assertEquals("hello room", mOwner.heard(2, 0).getContent());

        // A's card from seat 1, its gift button, and the gift sheet's send button
        layout(room.findViewById(R.id.voice_room_seat_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        VoiceRoomTest.click(ShadowDialog.getLatestDialog(), R.id.voice_room_action_gift_view);
        Dialog gifts = ShadowDialog.getLatestDialog();
        VoiceRoomTest.click(gifts, R.id.voice_room_gift_window_send_btn);
        await(() -> mOwner.heard(4, 0) != null);
        assertEquals(mOwner.uid, new JSONObject(mOwner.heard(4, 0).getExtend()).getInt("target"));
        assertEquals(0, AppData.getGold());

        room.findViewById(R.id.voice_room_exit_button_view).performClick();
        assertNull(VoiceLiveManager.getInstance().getLiveRoom());
        await(() -> people() == 1);
    }

    /** A gives B a gift in A's room, with both users known to B's app; B's room shows its barrage. */
    @Test
    public void giftInTheRoomShowsItsBarrageToTheOthers() throws Exception {
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", mRid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        int me = AppData.getUid();
        // both users are known to B's app, as once their cards were seen
        boolean[] known = new boolean[2];
        Cache.getUserRepository().check(user -> known[0] = user != null, mOwner.uid);
        Cache.getUserRepository().check(user -> known[1] = user != null, me);
        await(() -> known[0] && known[1]);

        mOwner.user(69, "{}");
        // the barrage slides across and goes: kept as it comes in
        View[] shown = new View[1];
        ((ViewGroup) room.findViewById(R.id.voice_room_barrage_view)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        shown[0] = child;
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        assertEquals(true, mOwner.user(-22, "{\"uid\":" + me + ",\"iid\":105,\"count\":2,\"conType\":3,\"typeArg\":"
                + mRid + "}").getBoolean("result"));
        await(() -> shown[0] != null);
        assertEquals(room.getString(R.string.voice_room_gift_barrage_content, Users.getName(mOwner.uid), Users.getName(me)),
                ((TextView) shown[0].findViewById(R.id.voice_room_gift_barrage_content_tv)).getText().toString());
        assertEquals("+2", ((TextView) shown[0].findViewById(R.id.voice_room_gift_barrage_number_tv)).getText().toString());
    }

    /** People in the room as the room list tells it. */
    private int people() {
        try {
            return mOwner.live(-49, "{}").getJSONArray("list").getJSONObject(0).getInt("people");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The day's check-in gold, shown as the store page shows it; then what the entry screens do
     * after the version check: the catalogues (gifts among the items), until the entry opens the
     * main screen at the chain's end (taken off the started screens here). The database outlives
     * a test, so an earlier test's rows are no sign of the end: the chain still clears and refills
     * its tables (themes among them).
     */
    static void syncCatalogues() throws InterruptedException {
        boolean[] done = new boolean[1];
        API.userApi((code, resp) -> done[0] = true, (byte) 69, GeneralReqData.newInstance());
        await(() -> done[0]);
        API.userApi((code, resp) -> AppData.updateCurrency(((GetUserCurrencyRespData) resp).getDiamond(),
                ((GetUserCurrencyRespData) resp).getGold()), (byte) 18, GeneralReqData.newInstance());
        await(() -> AppData.getGold() > 0);

        VersionRespData[] version = new VersionRespData[1];
        API.authApi((code, resp) -> version[0] = (VersionRespData) resp, (byte) 1, new VersionReqData());
        await(() -> version[0] != null);
        Config.setClient(version[0].getClient());
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class);
        screen.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        BaseActivity entry = screen.setup().get();
        new EntryManager(entry).syncData(8);
        await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        assertTrue(shadowOf(entry).getNextStartedActivity().getComponent().getClassName().endsWith(".MainActivity"));
        assertFalse(ItemDBManager.getInstance().getList(1, 2).isEmpty());
    }
}
