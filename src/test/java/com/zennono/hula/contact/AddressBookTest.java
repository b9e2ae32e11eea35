package com.zennono.hula.contact;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennono.hula.contact.adapter.AddressBookAdapter;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.entry2.EntryFlow;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.ranking.RankingHelpActivity;
import com.zennono.hula.ranking.RankingListActivityV3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The address book and the ranking help page. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The screen reads the phone's contacts, uploads them (op 30) and lists the Hula user whose
     * number is among them (32).
     */
    @Test
    public void addressBookListsTheUserOfANumber() throws Exception {
        EntryRespData ann = EntryFlow.register(mServer, "5550101", 2, false, false);
        EntryRespData me = ChatUsers.register("book-me");
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ChatUsers.login(me);

        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        RecyclerView list = book.findViewById(R.id.address_book_list_rv);
        await(1, () -> list.getAdapter().getItemCount());
        assertEquals(ann.getUid(), (int) ((AddressBookAdapter) list.getAdapter()).getItem(0));
    }

    /** The ranking list's menu opens the help page under its title. */
    @Test
    public void rankingMenuOpensHelp() throws Exception {
        ChatUsers.login(ChatUsers.register("help-me"));
        RankingListActivityV3 ranking = Robolectric.buildActivity(RankingListActivityV3.class).setup().get();
        ranking.onMenuItemClick();
        RankingHelpActivity help = Robolectric.buildActivity(RankingHelpActivity.class,
                shadowOf(ranking).getNextStartedActivity()).setup().get();
        TextView title = help.findViewById(com.zennono.hula.core.R.id.custom_actionbar_title_tv);
        assertEquals(help.getString(com.zennono.hula.ranking.R.string.gift_ranking_help_title), title.getText().toString());
    }

    /** The phone's contacts: one person, her number written with spaces as people type it. */
    public static class PhoneContacts extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"+1 555 0101", "Ann"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
