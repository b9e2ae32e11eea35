package com.zennono.hula.main;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.MainActivity;
import com.zennono.hula.R;
import com.zennono.hula.SplashActivity;
import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetUserBasicRespData;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.home.UserSignatureEditorActivity;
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
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The main screen of a signed-in user, its side drawer and its deep links. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private EntryRespData mUser;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUser = ChatUsers.register("main-me");
        ChatUsers.login(mUser);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Each nav button opens its tab; a pushed message shows the unread badge; without a
     * location the region is set on the server from the device's country.
     */
    @Test
    public void tabsOpenBadgeCountsUnreadAndRegionIsSent() throws Exception {
        MainActivity main = open(new Intent());
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        int[] buttons = {R.id.main_nav_view1, R.id.main_nav_view2, R.id.main_nav_view3, R.id.main_nav_view0};
        String[] tabs = {"Merge1PageFragment", "DiscoverPageFragment", "LivePageFragment", "GamePageFragment2"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Object tab = ((BaseFragmentAdapter<?>) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertEquals(tabs[i], tab.getClass().getSimpleName());
            assertTrue(((android.support.v4.app.Fragment) tab).getView().isShown());
        }

        int uid = mUser.getUid();
        TextView badge = main.findViewById(R.id.main_nav_red_point_tv1);
        String unread = String.valueOf(unread(badge) + 1);
        assertTrue(mServer.push(uid, 6, "{\"chatId\":\"7\",\"fromType\":1,\"from\":7,\"toType\":1,\"to\":\"" + uid
                + "\",\"msgType\":1,\"time\":" + System.currentTimeMillis() + ",\"moid\":\"M1\",\"contentType\":1,\"content\":\"hi\"}"));
        await(unread, () -> badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        String region = "[" + AreaManager.getId(ApolloUtils.getCountryCode(main)) + "]";
        await(region, () -> profile(uid).getRegion());
    }

    /** The side drawer edits the signature (user op 19). */
    @Test
    public void drawerEditsTheSignature() throws Exception {
        MainActivity main = open(new Intent());
        // The user swipes the drawer open (Robolectric draws no frames to run its slide).
        ((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(Gravity.START, false);

        // No signature yet: the drawer offers the editor.
        main.findViewById(R.id.main_broadside_editor_view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(127, started.requestCode);
        UserSignatureEditorActivity editor = Robolectric.buildActivity(UserSignatureEditorActivity.class,
                started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.user_signature_editor_input_et)).setText("Late night chess");
        editor.onMenuItemClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        TextView signature = main.findViewById(R.id.main_broadside_content_view);
        await("Late night chess", () -> signature.getText().toString());
        assertEquals("Late night chess", profile(mUser.getUid()).getSignature());
    }

    /**
     * A push notification's link opens its chat on the message tab; a game link starts the
     * game; Navigator opens a plain screen, a tab of the main screen and a voice room.
     */
    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        MainActivity main = open(new Intent().putExtra("params", "{\"target\":1,\"chatId\":\"7\",\"chatType\":1}"));
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        assertEquals(2, pager.getCurrentItem());
        Intent chat = next();
        assertEquals("com.zennono.hula.message.chat2.ChatRoomActivity", chat.getComponent().getClassName());
        assertEquals("7", chat.getStringExtra("chat_id"));

        open(new Intent().putExtra("params", "{\"target\":9,\"gameId\":3,\"extra\":\"level 2\"}"));
        Intent game = next();
        assertEquals("com.zennono.hula.game.GameActivity", game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("id", 0));
        assertEquals("level 2", game.getStringExtra("data"));

        Navigator.go(main, new JSONObject("{\"target\":16}"));
        assertEquals("com.zennono.hula.home.StoreActivityV2", next().getComponent().getClassName());

        // A notification tapped while the app runs: the launcher's splash sits above the main
        // screen and hands the link on to it.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("params", "{\"target\":16}"));
        shadowOf(splash.get()).setIsTaskRoot(false);
        splash.create();
        running.newIntent(next());
        assertEquals("com.zennono.hula.home.StoreActivityV2", next().getComponent().getClassName());

        Navigator.go(main, new JSONObject("{\"target\":25}"));
        assertEquals(3, pager.getCurrentItem());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Navigator.go(main, new JSONObject("{\"target\":38,\"roomId\":12}"));
        Intent room = next();
        assertEquals("com.zennono.hula.live.voiceLive.ui.VoiceLiveRoomActivity", room.getComponent().getClassName());
        assertEquals(12, room.getIntExtra("id", 0));
    }

    /** A link to the plaza's hot topics opens the discover tab on that plaza tab. */
    @Test
    public void squareLinkOpensItsPlazaTab() throws Exception {
        MainActivity main = open(new Intent());
        Navigator.go(main, new JSONObject("{\"target\":25}"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        Fragment discover = (Fragment) ((BaseFragmentAdapter<?>) pager.getAdapter()).getItem(pager.getCurrentItem());
        Fragment hot = discover.getChildFragmentManager().findFragmentByTag("1")
                .getChildFragmentManager().findFragmentByTag("1");
        assertTrue(hot != null && hot.isVisible());
    }

    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static int unread(TextView badge) {
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    /** The next screen started (a permission request is skipped). */
    private static Intent next() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The user as the server now holds it, read with the app's user op 16. */
    private static UserObject profile(int uid) {
        UserObject[] user = new UserObject[1];
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("uid", uid);
        API.userApi((type, resp) -> user[0] = ((GetUserBasicRespData) resp).getUser(), (byte) 16, data);
        try {
            await(() -> user[0] != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return user[0];
    }
}
