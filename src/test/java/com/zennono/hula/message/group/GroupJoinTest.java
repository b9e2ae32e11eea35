package com.zennono.hula.message.group;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.contact.SelectContactsActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.message.ChatGroupInfoActivity;
import com.zennono.hula.message.ChatGroupListActivity;
import com.zennono.hula.message.ChatGroupRenameActivity;
import com.zennono.hula.message.ChatInfoActivity;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.message.R;
import com.zennono.hula.message.SelectChatGroupActivity;
import com.zennono.hula.message.chat2.ChatRoomActivity;
import com.zennono.hula.message.utils.ChatTextParser;
import com.zennono.hula.search.SearchChatRecordActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Joining a group on an invite, the saved groups, picking a group chat, the search in one chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** One server for the class: the app's database outlives a test, so users and groups must not repeat. */
    private static StubServer sServer;
    private static int sRun;
    private EntryRespData mOwner;

    @Before
    public void setUp() throws Exception {
        if (sServer == null) sServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        sRun++;
        mOwner = ChatUsers.register("jowner" + sRun);
        ChatUsers.login(mOwner);
    }

    /** Signs out, so that the next test's app does not start on this test's session. */
    @After
    public void signOut() {
        App.getApp().onUserLogout();
        AppData.onLogout();
    }

    @AfterClass
    public static void tearDown() {
        sServer.stop();
    }

    /**
     * A user invited by the owner sees the group with its three members and the join button;
     * joining opens the group chat, whose title counts four members, and the invite then says the
     * user is in the group. The owner's app counts four too.
     */
    @Test
    public void invitedUserJoinsTheGroup() throws Exception {
        String gid = createGroup();
        EntryRespData guest = ChatUsers.register("guest" + sRun, "Dan");
        ChatGroupInfoActivity info = joinByInvite(guest, gid);
        Intent room = shadowOf(info).getNextStartedActivity();
        assertEquals(gid, room.getStringExtra("chat_id"));
        ActivityController<ChatRoomActivity> chat = Robolectric.buildActivity(ChatRoomActivity.class, room).setup();
        TextView title = chat.get().findViewById(com.zennono.hula.core.R.id.custom_actionbar_title_tv);
        await(() -> title.getText().toString().endsWith("(4)"));
        // the guest leaves the chat, so that its screen does not ask for the group as the next user signs in
        chat.pause().stop().destroy();

        ChatGroupInfoActivity again = Robolectric.buildActivity(ChatGroupInfoActivity.class, new Intent()
                .putExtra("data", new ChatGroup(gid)).putExtra("id", mOwner.getUid()).putExtra("type", 2)).setup().get();
        await(() -> !again.findViewById(R.id.chat_group_join_tv).isShown());
        TextView state = again.findViewById(R.id.chat_group_state_tv);
        assertTrue(state.isShown());
        assertEquals(again.getString(R.string.chat_group_joined), state.getText().toString());

        ChatUsers.login(mOwner);
        await(4, () -> IMMemberDBManager.getInstance().count(mOwner.getUid(), gid));
        ChatTextParser tips = new ChatTextParser();
        await(() -> IMMessageDBManager.getInstance().getPage(mOwner.getUid(), gid, 20).stream()
                .anyMatch(message -> "Dan joined the group".equals(tips.parse(message).toString())));
    }

    /** Right after joining a group by its invite, the group picker lists it and hands it back when tapped. */
    @Test
    public void pickerReturnsTheJoinedGroup() throws Exception {
        String gid = createGroup();
        joinByInvite(ChatUsers.register("pguest" + sRun), gid);
        SelectChatGroupActivity select = Robolectric.buildActivity(SelectChatGroupActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.select_chat_group_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(gid, shadowOf(select).getResultIntent().getStringExtra("group_id"));
    }

    /**
     * Two users put into two groups while away, "Kite Club" and one without a name: right after
     * signing in, one's name card picker (chat, more, Name card, Select group chat) lists both by
     * name and hands the picked one back; the other's chat rows read the same names.
     */
    @Test
    public void groupsMadeWhileAwayShowTheirNames() throws Exception {
        EntryRespData cy = ChatUsers.register("cy" + sRun, "Cy");
        EntryRespData eve = ChatUsers.register("eve" + sRun, "Eve");
        EntryRespData dan = ChatUsers.register("dan" + sRun, "Dan");
        String kite = GroupFlowTest.createGroup(mOwner.getUid(), cy.getUid(), eve.getUid());
        ChatGroupRenameActivity rename = Robolectric.buildActivity(ChatGroupRenameActivity.class,
                new Intent().putExtra("group_id", kite)).setup().get();
        ((EditText) rename.findViewById(R.id.chat_group_rename_name_et)).setText("Kite Club");
        rename.onMenuItemClick();
        await(rename::isFinishing);
        ChatUsers.login(dan);
        GroupFlowTest.createGroup(dan.getUid(), cy.getUid(), eve.getUid());

        ChatUsers.login(eve);
        ActivityController<ChatRoomActivity> chat = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", String.valueOf(dan.getUid())).putExtra("chat_type", 1)).setup();
        // the group chats opened on making the groups are not the screens looked for
        while (shadowOf(chat.get()).getNextStartedActivityForResult() != null) ;
        chat.get().findViewById(R.id.chat_more_switch_iv).performClick();
        row(chat.get().findViewById(R.id.chat_room_more_option_rv), 4).findViewById(R.id.chat_option_item_root_view).performClick();
        Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        ActivityController<SelectContactsActivity> contactsScreen = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup();
        SelectContactsActivity contacts = contactsScreen.get();
        row(contacts.findViewById(R.id.select_contacts_list_rv), 0).findViewById(R.id.select_group_item_tv).performClick();
        Intent groups = shadowOf(contacts).getNextStartedActivityForResult().intent;
        ActivityController<SelectChatGroupActivity> pickerScreen = Robolectric.buildActivity(SelectChatGroupActivity.class, groups).setup();
        SelectChatGroupActivity picker = pickerScreen.get();
        RecyclerView list = picker.findViewById(R.id.select_chat_group_list_rv);
        await("Dan、Cy、Eve, Kite Club", () -> names(list, R.id.select_target_chat_name_tv));
        row(list, 1).performClick();
        shadowOf(contacts).receiveResult(groups, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(kite, shadowOf(contacts).getResultIntent().getStringExtra("group_id"));
        // closed, so that none asks for a group as the next user signs in
        for (ActivityController<?> screen : new ActivityController<?>[] {pickerScreen, contactsScreen, chat}) screen.pause().stop().destroy();

        ChatUsers.login(cy);
        BaseActivity tab = ChatUsers.openMessageTab();
        RecyclerView rows = tab.findViewById(R.id.swipe_content_view);
        await("Dan、Cy、Eve, Kite Club", () -> names(rows, com.zennono.hula.merge1.R.id.chat_list_item_name_tv));
        tab.getSupportFragmentManager().beginTransaction().remove(tab.getSupportFragmentManager().getFragments().get(0)).commitNow();
    }

    /**
     * A kept group is listed in the saved groups; its row opens the chat with the owner's right,
     * and paging stops once a page comes back empty.
     */
    @Test
    public void savedGroupOpensItsChat() throws Exception {
        String gid = createGroup();
        Robolectric.buildActivity(ChatInfoActivity.class, new Intent().putExtra("chat_id", gid).putExtra("chat_type", 2))
                .setup().get().findViewById(R.id.chat_info_keep_item_sw).performClick();
        await(() -> ChatSettingDBManager.getInstance().isKeep(mOwner.getUid(), gid));
        ChatGroupListActivity saved = Robolectric.buildActivity(ChatGroupListActivity.class).setup().get();
        RecyclerView list = saved.findViewById(R.id.swipe_content_view);
        await(1, () -> list.getAdapter().getItemCount());
        // the first load-more gets an empty page; a load-more after that only says so
        String noMore = saved.getString(R.string.no_next_page);
        await(noMore, () -> {
            saved.onSwipeLoadMore();
            return ShadowToast.getTextOfLatestToast();
        });
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent room = shadowOf(saved).getNextStartedActivity();
        assertEquals(gid, room.getStringExtra("chat_id"));
        assertEquals(1, room.getIntExtra("right", 0));
    }

    /** A group no longer kept while the user was away from the saved groups is gone from them on return. */
    @Test
    public void savedGroupsReloadOnReturn() throws Exception {
        String gid = createGroup();
        Intent chat = new Intent().putExtra("chat_id", gid).putExtra("chat_type", 2);
        Robolectric.buildActivity(ChatInfoActivity.class, chat).setup().get().findViewById(R.id.chat_info_keep_item_sw).performClick();
        await(() -> ChatSettingDBManager.getInstance().isKeep(mOwner.getUid(), gid));
        ActivityController<ChatGroupListActivity> saved = Robolectric.buildActivity(ChatGroupListActivity.class).setup();
        RecyclerView list = saved.get().findViewById(R.id.swipe_content_view);
        await(1, () -> list.getAdapter().getItemCount());

        saved.pause().stop();
        Robolectric.buildActivity(ChatInfoActivity.class, chat).setup().get().findViewById(R.id.chat_info_keep_item_sw).performClick();
        await(() -> !ChatSettingDBManager.getInstance().isKeep(mOwner.getUid(), gid));
        saved.restart().start().resume();
        await(0, () -> list.getAdapter().getItemCount());
    }

    /** The search in one chat lists that chat's messages holding the word; a hit opens the chat there. */
    @Test
    public void searchInOneChatOpensTheHit() throws Exception {
        EntryRespData friend = ChatUsers.register("friend" + sRun);
        int me = mOwner.getUid();
        assertTrue(sServer.push(me, 6, text(friend.getUid(), me, "S1", "see you at the lake", 1000)));
        assertTrue(sServer.push(me, 6, text(friend.getUid(), me, "S2", "bring the ball", 2000)));
        await(() -> IMMessageDBManager.getInstance().exists(me, "S2_" + me));

        String chatId = String.valueOf(friend.getUid());
        SearchChatRecordActivity search = Robolectric.buildActivity(SearchChatRecordActivity.class,
                new Intent().putExtra("chat_id", chatId).putExtra("keyword", "lake")).setup().get();
        RecyclerView list = search.findViewById(com.zennono.hula.search.R.id.search_result_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent room = shadowOf(search).getNextStartedActivity();
        assertEquals(chatId, room.getStringExtra("chat_id"));
        assertEquals("S1_" + me, room.getStringExtra("id"));
    }

    /**
     * The user signs in and opens the owner's invite to gid, which shows its three members and
     * the join button; a tap joins, the screen closes and the group chat is stored.
     */
    private ChatGroupInfoActivity joinByInvite(EntryRespData user, String gid) throws InterruptedException {
        ChatUsers.login(user);
        ChatGroupInfoActivity info = Robolectric.buildActivity(ChatGroupInfoActivity.class, new Intent()
                .putExtra("data", new ChatGroup(gid)).putExtra("id", mOwner.getUid()).putExtra("type", 2)).setup().get();
        TextView count = info.findViewById(R.id.chat_group_member_tv);
        await(info.getString(R.string.group_member_count, 3), () -> count.getText().toString());
        TextView join = info.findViewById(R.id.chat_group_join_tv);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertEquals(info.getString(R.string.chat_group_join), join.getText().toString());

        join.performClick();
        await(info::isFinishing);
        await(() -> IMChatDBManager.getInstance().exists(user.getUid(), gid));
        return info;
    }

    /** The owner picks two new friends in SelectContactsActivity; the group is stored with its three members. */
    private String createGroup() throws InterruptedException {
        return GroupFlowTest.createGroup(mOwner.getUid(), ChatUsers.register("ja" + sRun).getUid(),
                ChatUsers.register("jb" + sRun).getUid());
    }

    /** Row position of list, laid out on a 1080x1920 screen. */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of view id in the rows of list. */
    private static String names(RecyclerView list, int id) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(i > 0 ? ", " : "").append(((TextView) row(list, i).findViewById(id)).getText());
        }
        return names.toString();
    }

    private static String text(int from, int to, String moid, String content, long time) {
        return JsonUtils.buildJson("chatId", String.valueOf(from), "fromType", 1, "from", from, "toType", 1,
                "to", String.valueOf(to), "msgType", 1, "time", time, "moid", moid, "contentType", 1,
                "content", content).toString();
    }
}
