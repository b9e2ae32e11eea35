package com.zennono.hula.core.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.zennono.hula.core.App;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.AllocRespData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetUserSettingRespData;
import com.zennono.hula.core.data.VersionReqData;
import com.zennono.hula.core.data.VersionRespData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class APITest {

    private StubServer mServer;
    private BaseRespData mResult;
    private final HttpReceiver mReceiver = (header, resp) -> mResult = resp;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    @Test
    public void versionCheckComesBackAsVersionRespData() throws Exception {
        startServer();
        VersionReqData data = new VersionReqData();
        data.setVersion(41);
        API.authApi(mReceiver, (byte) 1, data);

        VersionRespData resp = (VersionRespData) await();
        assertTrue(resp.isSuccess());
        assertTrue(resp.isResult());
        assertEquals(42, resp.getVersion().getCode());
    }

    /** The server's code, not the HTTP status, reaches the receiver. */
    @Test
    public void requestWithoutSessionGetsServerCode() throws Exception {
        startServer();
        API.userApi(mReceiver, (byte) 22, GeneralReqData.newInstance());

        BaseRespData resp = await();
        assertTrue(resp instanceof GetUserSettingRespData);
        assertTrue(resp.isResponse());
        assertEquals(HttpConst.Code.LOGIN_OVERDUE, resp.getCode());
    }

    /** No server: the caller still gets its response class, marked as no response. */
    @Test
    public void unreachableServerGivesServerError() throws Exception {
        API.allocApi(mReceiver, (byte) -4, GeneralReqData.newInstance());

        BaseRespData resp = await();
        assertTrue(resp instanceof AllocRespData);
        assertFalse(resp.isResponse());
        assertEquals(HttpConst.Code.SERVER_ERROR, resp.getCode());
    }

    private void startServer() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
    }

    /** Results are posted to the main looper. */
    private BaseRespData await() throws InterruptedException {
        for (int i = 0; i < 200 && mResult == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mResult;
    }
}
