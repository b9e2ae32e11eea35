package com.zennono.hula.app;

import static com.zennono.hula.entry2.EntryFlow.next;
import static com.zennono.hula.entry2.EntryFlow.nextIntent;
import static com.zennono.hula.entry2.EntryFlow.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zennono.hula.SplashActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.entry2.AccountActivity;
import com.zennono.hula.entry2.GenderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Launch, login with the stored account, catalog sync, settings, main; resumed registration. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
    }

    @After
    public void tearDown() {
        App.getApp().onUserLogout();
        mServer.stop();
    }

    @Test
    public void storedAccountLogsInSyncsCatalogsAndOpensMain() throws Exception {
        int uid = register(mServer, "5550201", 1, true, true).getUid();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextIntent();
        assertEquals("com.zennono.hula.MainActivity", main.getComponent().getClassName());
        assertEquals(uid, AppData.getUid().intValue());
        // The catalogs of the version check's config are in the database, with their versions.
        assertTrue(QuestDBManager.getInstance().getItem(3) != null);
        assertEquals(1, Prefs.getTaskVersion());
        assertTrue(!UserSetting.isStreamer());
    }

    @Test
    public void sessionRejectedFallsBackToTheSavedAccounts() throws Exception {
        register(mServer, "5550202", 1, true, true);
        // A server that no longer knows the stored session.
        mServer.stop();
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        Robolectric.buildActivity(SplashActivity.class).setup();
        AccountActivity accounts = next();
        assertEquals(1, AccountDBManager.getInstance().getAccountCount());
        assertTrue(accounts != null);
    }

    @Test
    public void unfinishedRegistrationResumesAtItsStep() throws Exception {
        RegisterReqData data = AppData.buildRegisterRequest();
        data.setAuthType(1);
        data.setMobile("5550203");
        data.setNickName("Ada Lovelace");
        data.setBirthday("2000-01-01");
        AppData.saveRegisterInfo(data, 2);
        Robolectric.buildActivity(SplashActivity.class).setup();
        GenderActivity gender = next();
        RegisterReqData resumed = (RegisterReqData) gender.getIntent().getSerializableExtra("data");
        assertEquals("5550203", resumed.getMobile());
    }
}
