package com.zennono.hula.live;

import static com.zennono.hula.live.VoiceRoomTest.layout;
import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetLiveThemeListRespData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.data.GetUserVoiceRoomListRespData;
import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.mgt.ThemeDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomThemeAdapter;
import com.zennono.hula.live.voiceLive.ui.VoiceRoomThemesActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceLiveRoomActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceRoomMusicListActivity;
import com.zennono.hula.live.voiceLive.ui.VoiceRoomRecommendListActivity;
import com.zennono.hula.live.voiceLive.window.VoiceRoomFloatingWindow;
import com.zennono.hula.message.ChatUsers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The smaller voice room jobs of the app's user A; B is another phone (RoomPeer). */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomExtrasTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private RoomPeer mPeer;

    @Before
    public void setUp() throws Exception {
        ChatUsers.releaseMainEvents();
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mPeer = new RoomPeer(ChatUsers.register("extras-peer"));
        EntryRespData me = ChatUsers.register("extras-me");
        ChatUsers.login(me);
    }

    @After
    public void tearDown() throws Exception {
        VoiceLiveManager.getInstance().exitLiveRoom();
        mPeer.close();
        App.getApp().onUserLogout();
        mServer.stop();
    }

    /** A picks B's room among the recommended ones and follows it; the screen closes. */
    @Test
    public void followsRecommendedRoom() throws Exception {
        int rid = mPeer.live(-50, "{\"decorId\":1}").getInt("rid");
        VoiceRoomRecommendListActivity screen = Robolectric.buildActivity(VoiceRoomRecommendListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.voice_room_recommend_list_view);
        await(() -> list.getAdapter().getItemCount() == 1);
        // every room comes selected; a tap unselects it, and confirm waits for a selection
        layout(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(screen.findViewById(R.id.voice_room_recommend_confirm_btn).isEnabled());
        layout(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.voice_room_recommend_confirm_btn).performClick();
        await(screen::isFinishing);
        GetUserVoiceRoomListRespData[] followed = new GetUserVoiceRoomListRespData[1];
        API.liveApi((code, resp) -> followed[0] = (GetUserVoiceRoomListRespData) resp, (byte) -55,
                CommonGeneralReqData.newInstance());
        await(() -> followed[0] != null);
        assertEquals(rid, followed[0].getList().get(0).getRid());
    }

    /** "keep" shrinks A's room to the floating window; a tap on it opens the room again. */
    @Test
    public void keptRoomFloatsAndReopens() throws Exception {
        int rid = VoiceRoomTest.createRoom();
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", rid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        room.findViewById(R.id.voice_room_keep_button_view).performClick();
        assertTrue(room.isFinishing());
        VoiceRoomFloatingWindow window = (VoiceRoomFloatingWindow) App.getFloatingWindow(room);
        assertEquals(rid, VoiceLiveManager.getInstance().getRid());
        window.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceLiveRoomActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(rid, started.getIntExtra("id", 0));
    }

    /** A gives the room another (free) theme on the themes screen; the room's setting keeps it, the screen marks it. */
    @Test
    public void setsRoomTheme() throws Exception {
        VoiceRoomGuestTest.syncCatalogues();
        await(() -> ThemeDBManager.getInstance().getList().size() > 1);
        int rid = VoiceRoomTest.createRoom();
        VoiceRoomThemesActivity screen = Robolectric.buildActivity(VoiceRoomThemesActivity.class,
                new Intent().putExtra("id", rid).putExtra("theme_id", 1)).setup().get();
        RecyclerView list = layout(screen.findViewById(R.id.voice_room_themes_list_view));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        int theme = ((VoiceRoomThemeAdapter) list.getAdapter()).getItem(1).getTid();
        await(theme, () -> {
            try {
                return mPeer.live(-77, "{\"lrid\":" + rid + "}").getJSONObject("setting").getInt("themeId");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(theme, mPeer.live(-77, "{\"lrid\":" + rid + "}").getJSONObject("setting").getInt("themeId"));
        // the picked theme is marked, and says it is owned
        await(View.VISIBLE, () -> layout(list).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.voice_room_theme_selected_iv).getVisibility());
        View picked = list.findViewHolderForAdapterPosition(1).itemView;
        assertNotNull(((ImageView) picked.findViewById(R.id.voice_room_theme_selected_iv)).getDrawable());
        assertEquals("Owned", ((TextView) picked.findViewById(R.id.voice_room_theme_owner_tv)).getText().toString());
    }

    /** A picks a theme from A's own room; the room's background shows its picture, and theme 1 brings back the default. */
    @Test
    public void ownRoomShowsPickedTheme() throws Exception {
        VoiceRoomGuestTest.syncCatalogues();
        await(() -> ThemeDBManager.getInstance().getList().size() > 1);
        int rid = VoiceRoomTest.createRoom();
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", rid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        ImageView background = room.findViewById(R.id.voice_room_background_view);
        int plain = ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0);
        room.onMenuItemClick(R.string.voice_room_menu_themes);
        VoiceRoomThemesActivity screen = Robolectric.buildActivity(VoiceRoomThemesActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.voice_room_themes_list_view);
        await(() -> layout(list).findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0) != plain);
        layout(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        await(plain, () -> ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
    }

    /**
     * Theme 3 is for sale, 10 gold for 7 days. With no gold a tap prompts and buys nothing;
     * after the day's sign-in gold it is bought, reads Owned with its days left, and once picked
     * A's room shows its picture.
     */
    @Test
    public void buysThemeForSale() throws Exception {
        API.userApi((code, resp) -> AppData.updateCurrency(((GetUserCurrencyRespData) resp).getDiamond(),
                ((GetUserCurrencyRespData) resp).getGold()), (byte) 18, GeneralReqData.newInstance());
        await(0, AppData::getGold);
        boolean[] synced = new boolean[1];
        API.liveApi((code, resp) -> {
            ThemeDBManager.getInstance().insertList(((GetLiveThemeListRespData) resp).getList());
            synced[0] = true;
        }, (byte) -75, CommonGeneralReqData.newInstance());
        await(() -> synced[0]);
        int rid = VoiceRoomTest.createRoom();
        VoiceRoomThemesActivity poor = Robolectric.buildActivity(VoiceRoomThemesActivity.class,
                new Intent().putExtra("id", rid).putExtra("theme_id", 1)).setup().get();
        RecyclerView cells = layout(poor.findViewById(R.id.voice_room_themes_list_view));
        assertEquals("10", ((TextView) cells.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.voice_room_theme_price_tv)).getText().toString());
        cells.findViewHolderForAdapterPosition(2).itemView.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof AssetsPromptDialog && prompt.isShowing());
        assertEquals("You don't have enough gold. Get more?",
                ((TextView) prompt.findViewById(R.id.assets_prompt_content_tv)).getText().toString());
        assertFalse(((VoiceRoomThemeAdapter) cells.getAdapter()).isOwner(3));

        VoiceRoomGuestTest.syncCatalogues();
        await(() -> ThemeDBManager.getInstance().getList().size() > 2);
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", rid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        room.onMenuItemClick(R.string.voice_room_menu_themes);
        VoiceRoomThemesActivity screen = Robolectric.buildActivity(VoiceRoomThemesActivity.class,
                shadowOf(room).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.voice_room_themes_list_view);
        await(() -> layout(list).findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, ((VoiceRoomThemeAdapter) list.getAdapter()).getItem(2).getTid());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(View.VISIBLE, () -> layout(list).findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.voice_room_theme_owner_tv).getVisibility());
        View bought = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Expires in 6 days", ((TextView) bought.findViewById(R.id.voice_room_theme_time_tv)).getText().toString());
        assertEquals(0, AppData.getGold());
        bought.performClick();
        ImageView background = room.findViewById(R.id.voice_room_background_view);
        await(0xFF1B3D2F, () -> background.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0) : 0);
    }

    /** A shares the room to a chat: the share sheet opens the chat picker with the room in the message. */
    @Test
    public void sharesRoomToChat() throws Exception {
        int rid = VoiceRoomTest.createRoom();
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", rid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        room.findViewById(R.id.voice_room_share_nav_btn).performClick();
        VoiceRoomTest.click(ShadowDialog.getLatestDialog(), R.id.share_way_hula_view);
        Intent picker = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals("com.zennono.hula.message.SelectTargetActivity", picker.getComponent().getClassName());
        ShareInfo share = (ShareInfo) picker.getSerializableExtra("share_info");
        assertEquals(rid, ((IMExtendS) share.getIMExtend()).getRoomId());
    }

    /** A picks an added song in the room's music list; the room plays it. */
    @Test
    public void playsPickedMusic() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "night.mp3");
        new FileOutputStream(song).close();
        LiveMusic music = new LiveMusic();
        music.setFile(song.getPath());
        music.setName("night");
        music.setLetter("N");
        LiveMusicDBManager.getInstance().insertList(Collections.singletonList(music));
        LiveMusicDBManager.getInstance().updateList(Collections.singletonList(music), true);
        int rid = VoiceRoomTest.createRoom();
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", rid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        room.findViewById(R.id.voice_room_music_btn).performClick();
        VoiceRoomTest.click(ShadowDialog.getLatestDialog(), R.id.voice_room_music_menu_button);
        Intent picker = shadowOf(room).getNextStartedActivityForResult().intent;
        VoiceRoomMusicListActivity list = Robolectric.buildActivity(VoiceRoomMusicListActivity.class, picker).setup().get();
        RecyclerView rows = layout(list.findViewById(R.id.voice_room_music_list_rv));
        await(() -> rows.getAdapter().getItemCount() > 0);
        layout(rows).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(room).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(song.getPath(), Prefs.getLiveMusic());
        assertEquals(1, VoiceLiveManager.getInstance().getLiveRoom().getMusicState());
    }

    /** A plays the last of two added songs; the music window's next button goes round to the first. */
    @Test
    public void nextMusicAfterTheLastPlaysTheFirst() throws Exception {
        // the songs that other cases added stay in the music table
        LiveMusicDBManager.getInstance().updateAll(false);
        List<LiveMusic> songs = new ArrayList<>();
        for (String name : new String[] {"day", "night"}) {
            File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp3");
            new FileOutputStream(song).close();
            LiveMusic music = new LiveMusic();
            music.setFile(song.getPath());
            music.setName(name);
            music.setLetter(name.equals("day") ? "D" : "N");
            songs.add(music);
        }
        LiveMusicDBManager.getInstance().insertList(songs);
        LiveMusicDBManager.getInstance().updateList(songs, true);
        int rid = VoiceRoomTest.createRoom();
        VoiceLiveRoomActivity room = Robolectric.buildActivity(VoiceLiveRoomActivity.class,
                new Intent().putExtra("id", rid)).setup().get();
        await(() -> VoiceLiveManager.getInstance().isActivated());
        room.findViewById(R.id.voice_room_music_btn).performClick();
        Dialog window = ShadowDialog.getLatestDialog();
        VoiceRoomTest.click(window, R.id.voice_room_music_menu_button);
        Intent picker = shadowOf(room).getNextStartedActivityForResult().intent;
        VoiceRoomMusicListActivity list = Robolectric.buildActivity(VoiceRoomMusicListActivity.class, picker).setup().get();
        RecyclerView rows = layout(list.findViewById(R.id.voice_room_music_list_rv));
        await(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(room).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(songs.get(1).getFile(), Prefs.getLiveMusic());

        VoiceRoomTest.click(window, R.id.voice_room_music_right_iv);
        assertEquals(songs.get(0).getFile(), Prefs.getLiveMusic());
        assertEquals(1, VoiceLiveManager.getInstance().getLiveRoom().getMusicState());
        LiveMusicDBManager.getInstance().updateAll(false);
    }
}
