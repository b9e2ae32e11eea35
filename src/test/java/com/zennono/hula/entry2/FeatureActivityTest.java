package com.zennono.hula.entry2;

import static com.zennono.hula.entry2.EntryFlow.idleUntil;
import static com.zennono.hula.entry2.EntryFlow.next;
import static com.zennono.hula.entry2.EntryFlow.nextIntent;
import static com.zennono.hula.entry2.EntryFlow.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.R;
import com.zennono.hula.SplashActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetFeatureRespData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The first-run suggestions after the first login. */
@RunWith(RobolectricTestRunner.class)
public class FeatureActivityTest {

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

    private GetFeatureRespData suggestions() throws InterruptedException {
        BaseRespData[] resp = new BaseRespData[1];
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("uid", AppData.getUid());
        data.put("language", Language.getLanguage());
        API.locationApi((h, r) -> resp[0] = r, (byte) -44, data);
        idleUntil(() -> resp[0] != null);
        return (GetFeatureRespData) resp[0];
    }

    @Test
    public void suggestedPeopleBecomeFriendsAndFollowsThenMain() throws Exception {
        for (int i = 1; i <= 4; i++) {
            register(mServer, "555070" + i, i <= 2 ? 2 : 1, false, false);
        }
        register(mServer, "5550700", 1, true, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        FeatureActivity feature = next();
        RecyclerView list = feature.findViewById(R.id.feature_list_rv);
        // Group title and row, friends title and the first of each gender, follows title and the rest.
        assertEquals(8, list.getAdapter().getItemCount());

        feature.findViewById(R.id.entry_next_step_button).performClick();
        assertEquals("com.zennono.hula.MainActivity", nextIntent().getComponent().getClassName());
        // Now friends and a group member, only the follows are still suggested.
        GetFeatureRespData after = suggestions();
        assertEquals(1, after.getFemaleList().size());
        assertEquals(1, after.getMaleList().size());
        assertTrue(after.getGroupList().isEmpty());
    }

    @Test
    public void withNoGroupToJoinTheFirstRunIsStillDone() throws Exception {
        register(mServer, "5550711", 2, false, false);
        register(mServer, "5550710", 1, true, false);
        // Already a member of the group, so none is suggested.
        BaseRespData[] joined = new BaseRespData[1];
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("gid", "lobby");
        API.msgApi((h, r) -> joined[0] = r, (byte) -45, data);
        idleUntil(() -> joined[0] != null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        FeatureActivity feature = next();
        feature.findViewById(R.id.entry_next_step_button).performClick();
        assertEquals("com.zennono.hula.MainActivity", nextIntent().getComponent().getClassName());

        // The next start goes straight to the main screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("com.zennono.hula.MainActivity", nextIntent().getComponent().getClassName());
    }
}
