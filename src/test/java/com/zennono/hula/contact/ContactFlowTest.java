package com.zennono.hula.contact;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.home.UserBlackListActivity;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.message.chat2.ChatRoomActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Finding a user, applying (also from a chat room), the apply notices, accepting and the friend sync. */
@RunWith(RobolectricTestRunner.class)
public class ContactFlowTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** One server for the class: the app's singletons keep their data from test to test, so each test has users of its own. */
    private static StubServer sServer;
    private static int sRun;
    private EntryRespData mAsker, mFriend;

    @Before
    public void setUp() throws Exception {
        if (sServer == null) sServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        sRun++;
        mAsker = ChatUsers.register("contact-a" + sRun);
        mFriend = ChatUsers.register("contact-b" + sRun);
        ChatUsers.releaseMainEvents();
    }

    /** A keyword nobody holds shows the empty text; the friend's account opens the friend's page (op 21). */
    @Test
    public void findUserByKeyword() throws Exception {
        ChatUsers.login(mAsker);
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.common_search_bar_et);
        keyword.setText("nobody-here");
        search.findViewById(R.id.search_friend_search_ll).performClick();
        await(View.VISIBLE, () -> search.findViewById(R.id.search_friend_empty_tv).getVisibility());
        assertEquals("No user found", ((TextView) search.findViewById(R.id.search_friend_empty_tv)).getText().toString());

        keyword.setText("contact-b" + sRun);
        search.findViewById(R.id.search_friend_search_ll).performClick();
        Intent page = next(search);
        assertEquals("com.zennono.hula.home.HomePageActivityV2", page.getComponent().getClassName());
        assertEquals(mFriend.getUid(), page.getIntExtra("uid", 0));
    }

    /**
     * A applies (op 36) with the prefilled text that introduces A by name; B, signing in later,
     * gets the notice and accepts it from the new-friends screen (op 42), which quotes A's words;
     * A is told and both friend lists hold the other.
     */
    @Test
    public void applicationIsPushedAndAccepted() throws Exception {
        ChatUsers.login(mAsker);
        AppData.updateNickname("Ann");
        FriendApplyActivity apply = Robolectric.buildActivity(FriendApplyActivity.class, new Intent()
                .putExtra("uid", mFriend.getUid()).putExtra("nickname", "B")).setup().get();
        String words = ((EditText) apply.findViewById(R.id.friend_apply_content_et)).getText().toString();
        assertTrue(words, words.contains("Ann"));
        apply.onMenuItemClick();
        await(apply::isFinishing);

        ChatUsers.login(mFriend);
        await(words, () -> ApplyDBManager.getInstance().getContent(mFriend.getUid(), mAsker.getUid()));
        NewFriendsActivity news = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        View row = row(news.findViewById(R.id.new_friend_list_rv), 1);
        assertEquals(words, ((TextView) row.findViewById(R.id.new_friend_desc_tv)).getText().toString());
        row.findViewById(R.id.new_friend_accept_tv).performClick();
        FriendValidationActivity accept = Robolectric.buildActivity(FriendValidationActivity.class, next(news)).setup().get();
        String tip = ((TextView) accept.findViewById(R.id.friend_validation_remark_tip_tv)).getText().toString();
        assertTrue(tip, tip.contains(words));
        // The link takes the name out of A's words as the remark.
        accept.findViewById(R.id.friend_validation_remark_link_tv).performClick();
        assertEquals("Ann", ((EditText) accept.findViewById(R.id.friend_validation_remark_input_et)).getText().toString());
        accept.onMenuItemClick();
        await(accept::isFinishing);
        assertTrue(FriendDBManager.getInstance().isFriend(mFriend.getUid(), mAsker.getUid()));

        ChatUsers.login(mAsker);
        await(() -> FriendDBManager.getInstance().isFriend(mAsker.getUid(), mFriend.getUid()));
        assertEquals(2, ApplyDBManager.getInstance().getApplyList(mFriend.getUid()).get(0).getState());

        // Applying again to the friend sends nothing and says why.
        FriendApplyActivity again = Robolectric.buildActivity(FriendApplyActivity.class, new Intent()
                .putExtra("uid", mFriend.getUid()).putExtra("nickname", "B")).setup().get();
        again.onMenuItemClick();
        assertEquals("You are already friends.", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    /**
     * With the contacts tab open, a request that arrives from a user the app hasn't stored (the
     * server's push, state 1) shows in the head with the sender's name and words.
     */
    @Test
    public void liveRequestShowsItsSenderInTheContactsHead() throws Exception {
        EntryRespData stranger = ChatUsers.register("contact-s" + sRun, "Stella Stranger");
        ChatUsers.login(mFriend);
        BaseActivity tab = ChatUsers.openMessageTab();
        tab.findViewById(com.zennono.hula.merge1.R.id.merge1_tab_contact_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject extend = new JSONObject().put("uid", stranger.getUid()).put("state", 1)
                .put("time", System.currentTimeMillis() / 1000 + 3600);
        assertTrue(sServer.push(mFriend.getUid(), 6, new JSONObject().put("msgType", 5).put("moid", "F1")
                .put("chatId", String.valueOf(stranger.getUid())).put("fromType", 3).put("from", stranger.getUid())
                .put("toType", 1).put("to", String.valueOf(mFriend.getUid())).put("contentType", 13)
                .put("content", "Hello, I'm Stella").put("time", System.currentTimeMillis())
                .put("extend", extend.toString()).toString()));
        RecyclerView list = tab.findViewById(com.zennono.hula.merge1.R.id.friend_list_rv);
        await("Stella Stranger", () -> text(row(list, 0), com.zennono.hula.merge1.R.id.contact_new_apply_name_tv));
        assertEquals("Hello, I'm Stella", text(row(list, 0), com.zennono.hula.merge1.R.id.contact_new_apply_desc_tv));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A stranger's chat room offers to add them: the application (op 36) introduces A by name. */
    @Test
    public void applicationFromTheChatRoom() throws Exception {
        ChatUsers.login(mAsker);
        AppData.updateNickname("Ann");
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", String.valueOf(mFriend.getUid())).putExtra("chat_type", 1)).setup().get();
        room.findViewById(R.id.chat_room_add_friend_tv).performClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(room.getString(R.string.message_sent_tip), ShadowToast.getTextOfLatestToast());

        ChatUsers.login(mFriend);
        await("Hi, I am Ann", () -> ApplyDBManager.getInstance().getContent(mFriend.getUid(), mAsker.getUid()));
    }

    /** Accepting with no application pending is refused by the server: the screen stays open. */
    @Test
    public void acceptWithoutApplicationStoresNoFriend() throws Exception {
        ChatUsers.login(mFriend);
        FriendValidationActivity accept = Robolectric.buildActivity(FriendValidationActivity.class, new Intent()
                .putExtra("uid", mAsker.getUid())).setup().get();
        accept.onMenuItemClick();
        await(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(accept.isFinishing());
        assertFalse(FriendDBManager.getInstance().isFriend(mFriend.getUid(), mAsker.getUid()));
    }

    /** The friend sync (ops 31, 37) keeps the server's friends, leaves out the blacklisted and drops stale ones. */
    @Test
    public void friendSyncFollowsTheServer() throws Exception {
        EntryRespData blocked = ChatUsers.register("contact-c" + sRun);
        EntryRespData stale = ChatUsers.register("contact-d" + sRun);
        sServer.makeFriends(mAsker.getUid(), mFriend.getUid());
        sServer.makeFriends(mAsker.getUid(), blocked.getUid());
        ChatUsers.login(mAsker);
        UserBlackListActivity black = Robolectric.buildActivity(UserBlackListActivity.class,
                new Intent().putExtra("uid", blocked.getUid())).setup().get();
        black.findViewById(com.zennono.hula.home.R.id.user_black_list_sw).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(black::isFinishing);
        FriendDBManager.getInstance().insertOrReplace(mAsker.getUid(), stale.getUid(), "");

        FriendsManager.getInstance().sync();
        await(() -> !AppData.needSync(1, "friend_list"));
        assertEquals(Arrays.asList(mFriend.getUid()), FriendDBManager.getInstance().getList(mAsker.getUid()));
    }

    /** Row position of list, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next screen activity asked for, waiting for it. */
    static Intent next(BaseActivity activity) throws InterruptedException {
        Intent[] intent = new Intent[1];
        await(() -> intent[0] != null || (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }
}
