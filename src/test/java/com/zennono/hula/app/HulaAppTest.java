package com.zennono.hula.app;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.core.App;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.ChatUsers;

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

/** HulaApp as the application (the manifest names it): signed in, its socket handlers take the server's pushes. */
@RunWith(RobolectricTestRunner.class)
public class HulaAppTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private int mUid;

    @Before
    public void signIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HulaApp);
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        EntryRespData user = ChatUsers.register("hula-app");
        mUid = user.getUid();
        // signs the last test's user out first, so that its socket can't hold up this one's
        ChatUsers.login(user);
    }

    @After
    public void stop() {
        mServer.stop();
    }

    /** A chat message pushed over the socket reaches the chat handler, which stores it. */
    @Test
    public void pushedChatMessageIsStored() throws Exception {
        assertTrue(mServer.push(mUid, 6, "{\"chatId\":\"7\",\"fromType\":1,\"from\":7,\"toType\":1,\"to\":\"" + mUid
                + "\",\"contentType\":1,\"content\":\"hi\",\"time\":1000,\"moid\":\"m1\",\"msgType\":1}"));
        await(() -> IMMessageDBManager.getInstance().exists(mUid, "m1_" + mUid));
        assertEquals("hi", IMMessageDBManager.getInstance().getItem(mUid, "m1_" + mUid).getContent());
    }

    /** A kick from the server shows the session-expired dialog on the open screen. */
    @Test
    public void kickShowsTheSessionExpiredDialog() throws Exception {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        controller.setup();
        assertTrue(mServer.push(mUid, 5, "{}"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(hasText(dialog.getWindow().getDecorView(), App.getContext().getString(R.string.session_expired)));
        controller.pause().stop().destroy();
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
