package com.zennono.hula.home;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.MainActivity;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.VersionReqData;
import com.zennono.hula.core.data.VersionRespData;
import com.zennono.hula.core.ui.base.BaseActivity;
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

import stubserver.StubServer;

/** The home and task pushes, the level-up screen they open and help. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private EntryRespData mUser;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUser = ChatUsers.register("home-extras");
        ChatUsers.login(mUser);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A pushed task reward sets the balances (TaskChannelHandler); a pushed VIP level is kept (HomeChannelHandler). */
    @Test
    public void taskAndVipPushesUpdateTheUser() throws Exception {
        push(11, new JSONObject().put("qid", 1).put("diamond", 5).put("gold", 40));
        await(40, AppData::getGold);
        assertEquals(5, AppData.getDiamond());
        push(2, new JSONObject().put("vip", 2));
        await(2, AppData::getVip);
    }

    /** A pushed higher level opens the level-up screen with the new level and the permissions it unlocks. */
    @Test
    public void levelPushOpensTheLevelUpScreen() throws Exception {
        syncCatalogues();
        int old = AppData.getLevel();
        push(2, new JSONObject().put("level", old + 2));
        await(old + 2, AppData::getLevel);
        Intent intent = next();
        assertEquals(LevelUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(old, intent.getIntExtra("old_level", -1));

        LevelUpActivity screen = Robolectric.buildActivity(LevelUpActivity.class, intent).setup().get();
        assertEquals(String.valueOf(old + 2), ((TextView) screen.findViewById(R.id.level_up_level_view)).getText().toString());
        assertEquals("Level up!", ((TextView) screen.findViewById(R.id.level_up_title_view)).getText().toString());
        // levels of stubs/server: level n holds the permissions 1..n-1
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.level_up_content_view)).getChildCount());
    }

    /** A help topic opens its page of the user's language in the browser. */
    @Test
    public void helpTopicOpensItsPage() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.help_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent browser = next();
        assertEquals("com.zennono.hula.web.BrowserActivity", browser.getComponent().getClassName());
        assertEquals(Server.getHelpUrl() + "/" + Language.getLanguage() + "/help_2.html", browser.getStringExtra("url"));
    }

    /** The server pushes a message of msgType type with content to the user's socket. */
    private void push(int type, JSONObject content) throws Exception {
        assertTrue(mServer.push(mUser.getUid(), 6, new JSONObject().put("chatId", "0").put("fromType", 0)
                .put("toType", 1).put("to", String.valueOf(mUser.getUid())).put("msgType", type)
                .put("time", System.currentTimeMillis()).put("moid", "H" + System.nanoTime())
                .put("content", content.toString()).toString()));
    }

    /** The next screen started (a permission request is skipped), waited for: a push opens it off the main thread. */
    private static Intent next() throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> {
            while (intent[0] == null || intent[0].getComponent() == null) {
                intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent[0] == null) return false;
            }
            return true;
        });
        return intent[0];
    }

    /**
     * What the entry screens do after the version check: the catalogues (levels, permissions),
     * waited for to the sync's end, the main screen that it opens after the user settings.
     */
    private static void syncCatalogues() throws InterruptedException {
        VersionRespData[] version = new VersionRespData[1];
        API.authApi((code, resp) -> version[0] = (VersionRespData) resp, (byte) 1, new VersionReqData());
        await(() -> version[0] != null);
        com.zennono.hula.core.Config.setClient(version[0].getClient());
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class);
        screen.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        new EntryManager(screen.setup().get()).syncData(8);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
