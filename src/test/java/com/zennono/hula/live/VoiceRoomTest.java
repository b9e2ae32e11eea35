package com.zennono.hula.live;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.MainActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.VersionReqData;
import com.zennono.hula.core.data.VersionRespData;
import com.zennono.hula.core.db.mgt.TagDBManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.live.config.LiveConfig;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.list.VoiceRoomListAdapter1;
import com.zennono.hula.live.voiceLive.ui.CreateVoiceRoomActivity;
import com.zennono.hula.live.voiceLive.ui.LivePageFragment;
import com.zennono.hula.live.voiceLive.ui.VoiceLiveRoomActivity;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomMemberAdapter;
import com.zennono.hula.live.voiceLive.ui.VoiceRoomMemberActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceRoomRankingActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceRoomSettingActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceRoomSettingPermissionActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceRoomSettingTitleActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceUserRoomListActivity;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.smilies.view.StickerSpan;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Voice rooms of the owner (the app, user A) against stubs/server; the guest B is another phone
 * (RoomPeer) in the same room.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private EntryRespData mOwner;
    private RoomPeer mGuest;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mOwner = ChatUsers.register("room-owner");
        mGuest = new RoomPeer(ChatUsers.register("room-guest", "Vera Guest"));
        ChatUsers.login(mOwner);
    }

    @After
    public void tearDown() throws Exception {
        VoiceLiveManager.getInstance().exitLiveRoom();
        mGuest.close();
        App.getApp().onUserLogout();
        mServer.stop();
    }

    /** A creates a room on the create screen, which opens it; the live tab and my rooms show it. */
    @Test
    public void createdRoomIsInTheLiveTabAndMyRooms() throws Exception {
        CreateVoiceRoomActivity create = Robolectric.buildActivity(CreateVoiceRoomActivity.class).setup().get();
        create.findViewById(R.id.create_voice_room_confirm_button).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceLiveRoomActivity.class.getName(), started.getComponent().getClassName());
        int rid = started.getIntExtra("id", 0);

        BaseActivity tab = ChatUsers.openMessageTab();
        tab.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LivePageFragment()).commitNow();
        RecyclerView rooms = tab.findViewById(R.id.swipe_content_view);
        await(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 2);
        assertEquals(rid, ((VoiceRoomListAdapter1) rooms.getAdapter()).getItem(1).getRid());
        // a tap on the room opens it
        layout(rooms).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(rid, shadowOf(tab).getNextStartedActivity().getIntExtra("id", 0));

        VoiceUserRoomListActivity mine = Robolectric.buildActivity(VoiceUserRoomListActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.swipe_content_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1
                && roomAt(list, 1) != null && roomAt(list, 1).getRid() == rid);
        assertEquals(mOwner.getUid(), roomAt(list, 1).getOwner());
    }

    /**
     * On the main screen's live tab, with its labelled tabs, B's room shows in the grid;
     * the lobby side shows the ranking cards, the tags and B's room under the first tag (a tap
     * asks for the microphone before it opens the room), and not under another.
     */
    @Test
    public void liveTabShowsRoomsAndLobbyShowsCardsAndTags() throws Exception {
        VoiceRoomGuestTest.syncCatalogues();
        await(() -> TagDBManager.getInstance().getDefault() > 0);
        int rid = mGuest.live(-50, "{\"decorId\":1}").getInt("rid");
        mGuest.live(-78, "{\"lrid\":" + rid + ",\"tag\":[" + TagDBManager.getInstance().getDefault() + "]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.zennono.hula.R.id.main_nav_view3).performClick();
        ViewPager pager = main.findViewById(com.zennono.hula.R.id.main_view_pager);
        Fragment tab = (Fragment) ((BaseFragmentAdapter<?>) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals("Rooms", ((TextView) tab.getView().findViewById(R.id.live_page_left_tab_tv)).getText().toString());
        assertEquals("Lobby", ((TextView) tab.getView().findViewById(R.id.live_page_right_tab_tv)).getText().toString());

        // laid out as the screen lays it out: the header row, then the room
        RecyclerView grid = list(tab, "0");
        await(() -> grid.getHeight() > 0 && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(rid, ((VoiceRoomListAdapter1) grid.getAdapter()).getItem(1).getRid());

        tab.getView().findViewById(R.id.live_page_right_tab_tv).performClick();
        RecyclerView lobby = list(tab, "1");
        await(() -> lobby.getAdapter() != null && lobby.getAdapter().getItemCount() == 5);
        await(() -> lobby.findViewHolderForAdapterPosition(3) != null);
        View card = lobby.findViewById(R.id.item_lobby_ranking_card_view1);
        assertTrue(card.isShown() && card.getHeight() > 0);
        assertEquals(main.getString(R.string.ranking_room_title),
                ((TextView) card.findViewById(R.id.lobby_ranking_card_type_tv)).getText().toString());
        RecyclerView tags = (RecyclerView) lobby.findViewHolderForAdapterPosition(3).itemView;
        await(() -> tags.getChildCount() > 0 && tags.getChildAt(0).getHeight() > 0);
        assertEquals(TagDBManager.getInstance().getList().size(), tags.getAdapter().getItemCount());
        lobby.scrollToPosition(4);
        await(() -> lobby.findViewHolderForAdapterPosition(4) != null);
        assertEquals(rid, roomAt(lobby, 4).getRid());
        // without the microphone a tap on the room asks for it and opens nothing; once given, a tap opens the room
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        lobby.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        lobby.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(rid, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
        // another tag lists its own rooms: B's room is no longer there
        lobby.scrollToPosition(3);
        layout(tags).findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> lobby.getAdapter().getItemCount() == 4);
    }

    /** The list of the live tab's side (child fragment) tagged tag. */
    private static RecyclerView list(Fragment tab, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return tab.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.swipe_content_view);
    }

    /**
     * In A's room B takes seat 2, says something and gives A a gift; A sees
     * all three, silences B (off the seat) and kicks B out; B leads the room's ranking.
     */
    @Test
    public void ownerSeesGuestChatAndGiftThenSilencesAndKicks() throws Exception {
        int rid = createRoom();
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", rid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();

        int b = mGuest.uid;
        // the room's first member query (handled on the app's thread pool) has come back
        await(() -> live.getGuestList().contains(mOwner.getUid()));
        assertNotNull(mGuest.live(-51, "{\"lrid\":" + rid + "}"));
        mGuest.join(rid);
        await(() -> live.getGuestList().contains(b));
        assertEquals(true, mGuest.live(-61, "{\"lrid\":" + rid + ",\"index\":2}").getBoolean("result"));
        mGuest.say(rid, 5, 1, null, "{\"index\":2}");
        await(() -> live.getSeatUser(2) == b);

        mGuest.say(rid, 2, 0, "hello owner", null);
        await(() -> newest(live) != null && newest(live).getType() == 2);
        assertEquals("hello owner", newest(live).getContent());

        mGuest.user(69, "{}");
        JSONObject gift = mGuest.user(-22, "{\"uid\":" + mOwner.getUid() + ",\"iid\":101,\"count\":1,\"conType\":3,\"typeArg\":" + rid + "}");
        assertEquals(true, gift.getBoolean("result"));
        mGuest.say(rid, 4, 0, "{\"iid\":101,\"count\":1}", "{\"target\":" + mOwner.getUid() + "}");
        await(() -> newest(live).getType() == 4);
        RecyclerView messages = layout(room.findViewById(R.id.voice_room_message_view));
        TextView count = messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.voice_room_gift_msg_number_iv);
        assertEquals(room.getString(R.string.number_content, 1), count.getText().toString());

        // A opens B's card from the seat, silences B and kicks B out
        layout(room.findViewById(R.id.voice_room_seat_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog card = ShadowDialog.getLatestDialog();
        click(card, R.id.voice_room_operation_mute_audio_iv);
        assertEquals("Mute this user? They leave their seat and can't chat.", message());
        confirm();
        await(() -> live.isUserSilent(b) && live.getSeatUser(2) == 0);
        await(() -> mGuest.heard(5, 9) != null);
        assertEquals("[" + b + "]", mGuest.live(-82, "{\"lrid\":" + rid + "}").getJSONArray("list").toString());
        click(card, R.id.voice_room_operation_kick_out_iv);
        assertEquals("Remove this user from the room?", message());
        confirm();
        await(() -> mGuest.heard(5, 4) != null);
        assertEquals(mOwner.getUid(), mGuest.heard(5, 4).getFrom());
        assertEquals(1, mGuest.live(-49, "{}").getJSONArray("list").getJSONObject(0).getInt("people"));

        // the ranking is refreshed every 10 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        await(() -> live.getRankingList2().size() == 1);
        VoiceRoomRankingActivity ranking = Robolectric.buildActivity(VoiceRoomRankingActivity.class).setup().get();
        RecyclerView rows = ranking.findViewById(R.id.voice_room_ranking_list_view);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        assertEquals("All time", ((TextView) ranking.findViewById(R.id.voice_room_ranking_right_tab_tv)).getText().toString());
        assertEquals(b, live.getRankingList2().get(0).getUid());
        assertEquals(1, live.getUserRanking(b));
    }

    /** A renames the room in its settings through the title editor, makes member B an admin and finds B by name. */
    @Test
    public void ownerRenamesRoomAndMakesMemberAdmin() throws Exception {
        int rid = createRoom();
        assertEquals(true, mGuest.live(-62, "{\"lrid\":" + rid + "}").getBoolean("result"));

        ActivityController<VoiceRoomSettingActivity> setting = Robolectric.buildActivity(VoiceRoomSettingActivity.class,
                new Intent().putExtra("id", rid)).setup();
        await(() -> "Everyone".equals(((TextView) setting.get().findViewById(R.id.voice_room_editor_permission_value_tv)).getText().toString()));
        await(() -> {
            setting.get().findViewById(R.id.voice_room_editor_title_view).performClick();
            return shadowOf(setting.get()).peekNextStartedActivityForResult() != null;
        });
        Intent editor = shadowOf(setting.get()).getNextStartedActivityForResult().intent;
        VoiceRoomSettingTitleActivity title = Robolectric.buildActivity(VoiceRoomSettingTitleActivity.class, editor).setup().get();
        ((EditText) title.findViewById(R.id.voice_room_setting_title_input_et)).setText("Night talk");
        title.onMenuItemClick();
        shadowOf(setting.get()).receiveResult(editor, shadowOf(title).getResultCode(), shadowOf(title).getResultIntent());
        await(() -> "Night talk".equals(roomTitle()));

        VoiceRoomMemberActivity members = Robolectric.buildActivity(VoiceRoomMemberActivity.class, new Intent()
                .putExtra("id", rid).putExtra("room_owner", mOwner.getUid()).putExtra("room_level", 1)).setup().get();
        RecyclerView list = members.findViewById(R.id.swipe_content_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        int row = ((VoiceRoomMemberAdapter) list.getAdapter()).getItem(0).getUid() == mGuest.uid ? 0 : 1;
        layout(list).findViewHolderForAdapterPosition(row).itemView.performClick();
        layout(list).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.voice_room_member_admin_btn).performClick();
        await(() -> "[2]".equals(guestRole(rid)));

        // the search finds the member by name
        EditText keyword = members.findViewById(R.id.common_search_bar_et);
        keyword.setText("vera");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = members.findViewById(R.id.voice_room_member_search_rv);
        await(() -> found.getAdapter().getItemCount() == 1
                && ((VoiceRoomMemberAdapter) found.getAdapter()).getItem(0).getUid() == mGuest.uid);
    }

    /**
     * The room menu's upgrade opens on the next level with its price in diamonds beside the
     * diamond icon; A has too few diamonds, so the confirm asks A to get more.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upgradeShowsThePriceOfTheNextLevel() throws Exception {
        // the client config of the start's version check holds the levels' prices
        VersionRespData[] version = new VersionRespData[1];
        API.authApi((code, resp) -> version[0] = (VersionRespData) resp, (byte) 1, new VersionReqData());
        await(() -> version[0] != null);
        com.zennono.hula.core.Config.setClient(version[0].getClient());
        int rid = createRoom();
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", rid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        room.findViewById(R.id.voice_room_menu_view).performClick();
        RecyclerView menu = layout(ShadowDialog.getLatestDialog().findViewById(R.id.voice_room_menu_list_rv));
        View upgradeItem = menu.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Upgrade", ((TextView) upgradeItem.findViewById(R.id.widget_popup_item_title_tv)).getText().toString());
        upgradeItem.performClick();
        CreateVoiceRoomActivity upgrade = Robolectric.buildActivity(CreateVoiceRoomActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();

        TextView confirm = upgrade.findViewById(R.id.create_voice_room_confirm_button);
        Spanned text = (Spanned) confirm.getText();
        assertTrue(text.toString(), text.toString().startsWith("Upgrade (" + LiveConfig.Privileges.getPriceNumber(2) + " "));
        assertEquals(1, text.getSpans(0, text.length(), StickerSpan.class).length);
        confirm.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssetsPromptDialog);
    }

    /** The mic permission screen marks the room's choice (members) and returns the one tapped (admins). */
    @Test
    public void micPermissionScreenReturnsTheTappedChoice() {
        VoiceRoomSettingPermissionActivity screen = Robolectric.buildActivity(VoiceRoomSettingPermissionActivity.class,
                new Intent().putExtra("id", 2)).setup().get();
        RecyclerView list = layout(screen.findViewById(R.id.voice_room_setting_permission_list_rv));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.voice_room_permission_selected_iv).getVisibility());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(3, shadowOf(screen).getResultIntent().getIntExtra("result", -1));
    }

    private String roomTitle() {
        try {
            return mGuest.live(-49, "{}").getJSONArray("list").getJSONObject(0).getString("title");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String guestRole(int rid) {
        try {
            JSONObject page = mGuest.live(-64, "{\"lrid\":" + rid + ",\"uid\":[" + mGuest.uid + "]}");
            return "[" + page.getJSONArray("list").getJSONObject(0).getInt("role") + "]";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int createRoom() throws InterruptedException {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("decorId", 1);
        CreateVoiceRoomRespData[] resp = new CreateVoiceRoomRespData[1];
        API.liveApi((code, r) -> resp[0] = (CreateVoiceRoomRespData) r, (byte) -50, data);
        await(() -> resp[0] != null);
        return resp[0].getRid();
    }

    static VoiceLiveMessage newest(IVoiceLiveRoom live) {
        return live.getMessageList().isEmpty() ? null : live.getMessageList().get(0);
    }

    static RecyclerView layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static RoomObject roomAt(RecyclerView list, int position) {
        Object data = ((BaseViewAdapter<?>) list.getAdapter()).getItem(position).getData();
        return data instanceof RoomObject ? (RoomObject) data : null;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The question of the message dialog on top. */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The confirm button of the message dialog on top. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
