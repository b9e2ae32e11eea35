package com.zennono.hula.entry2;

import static com.zennono.hula.entry2.EntryFlow.idleUntil;
import static com.zennono.hula.entry2.EntryFlow.nextIntent;
import static com.zennono.hula.entry2.EntryFlow.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zennono.hula.R;
import com.zennono.hula.core.App;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.db.mgt.AccountDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The saved accounts: log in with the stored key, delete, a key the server rejects. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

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

    private static RecyclerView.ViewHolder row(AccountActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.entry_account_list_rv);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void savedAccountLogsInWithItsKey() throws Exception {
        register(mServer, "5550401", 2, true, true);
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        row(accounts, 0).itemView.performClick();
        Intent main = nextIntent();
        assertEquals("com.zennono.hula.MainActivity", main.getComponent().getClassName());
    }

    @Test
    public void menuDeletesAnAccount() throws Exception {
        register(mServer, "5550402", 2, true, true);
        register(mServer, "5550403", 1, true, true);
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        row(accounts, 0).itemView.findViewById(R.id.entry_account_menu_tv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.menu_list_ll)).getChildAt(1).performClick();
        assertEquals(1, AccountDBManager.getInstance().getAccountCount());
        RecyclerView list = accounts.findViewById(R.id.entry_account_list_rv);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void rejectedKeyDeletesTheAccountAndAsksThePhoneAgain() throws Exception {
        register(mServer, "5550404", 2, true, true);
        // A server that no longer knows the account.
        mServer.stop();
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class).setup().get();
        row(accounts, 0).itemView.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(accounts.getString(R.string.login_expired), EntryFlow.dialogMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PhoneActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(0, AccountDBManager.getInstance().getAccountCount());
    }
}
