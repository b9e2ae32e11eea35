package com.zennono.hula.contact;

import static com.zennono.hula.contact.ContactFlowTest.next;
import static com.zennono.hula.contact.ContactFlowTest.row;
import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.message.ChatUsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The new-friends screen with its suggestions and the list of all applications. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** One server for the class: the app's singletons keep their data from test to test, so each test has users of its own. */
    private static StubServer sServer;
    private static int sRun;
    private EntryRespData mMe, mAsker;

    @Before
    public void setUp() throws Exception {
        if (sServer == null) sServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        sRun++;
        mMe = ChatUsers.register("new-me" + sRun);
        mAsker = ChatUsers.register("new-asker" + sRun);
    }

    /**
     * Under the application, the screen suggests the friend of a friend (op -27) with the count of
     * common friends; its add button opens the application to that user.
     */
    @Test
    public void newFriendsShowsApplicationAndSuggestion() throws Exception {
        EntryRespData friend = ChatUsers.register("new-friend" + sRun);
        EntryRespData suggested = ChatUsers.register("new-suggested" + sRun);
        sServer.makeFriends(mMe.getUid(), friend.getUid());
        sServer.makeFriends(friend.getUid(), suggested.getUid());
        apply(mAsker);

        ChatUsers.login(mMe);
        await(1, () -> ApplyDBManager.getInstance().getApplyList(mMe.getUid()).size());
        NewFriendsActivity news = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.new_friend_list_rv);
        await(4, () -> list.getAdapter().getItemCount());
        assertEquals(0, ApplyDBManager.getInstance().getUnreadCount(mMe.getUid()));
        View people = row(list, 3);
        assertEquals(news.getString(R.string.mutual_friend, 1),
                ((TextView) people.findViewById(R.id.people_item_from_tv)).getText().toString());
        people.findViewById(R.id.people_item_add_tv).performClick();
        Intent intent = next(news);
        assertEquals(FriendApplyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(suggested.getUid(), intent.getIntExtra("uid", 0));
    }

    /** Every application is listed, and accepting one opens the validation for it. */
    @Test
    public void applyListShowsEveryApplication() throws Exception {
        EntryRespData second = ChatUsers.register("new-second" + sRun);
        apply(mAsker);
        apply(second);

        ChatUsers.login(mMe);
        await(2, () -> ApplyDBManager.getInstance().getApplyList(mMe.getUid()).size());
        ApplyListActivity applies = Robolectric.buildActivity(ApplyListActivity.class).setup().get();
        RecyclerView list = applies.findViewById(R.id.friend_apply_list_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.new_friend_accept_tv).performClick();
        Intent intent = next(applies);
        assertEquals(FriendValidationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ApplyDBManager.getInstance().getApplyList(mMe.getUid()).get(0).getFid(), intent.getIntExtra("uid", 0));
    }

    /** from applies to me from the application screen. */
    private void apply(EntryRespData from) throws InterruptedException {
        ChatUsers.login(from);
        FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class, new Intent()
                .putExtra("uid", mMe.getUid()).putExtra("nickname", "me")).setup().get();
        apply.onMenuItemClick();
        await(apply::isFinishing);
    }
}
