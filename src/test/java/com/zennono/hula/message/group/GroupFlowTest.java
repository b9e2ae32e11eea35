package com.zennono.hula.message.group;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zennono.hula.contact.SelectContactsActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.message.ChatGroupListActivity;
import com.zennono.hula.message.ChatGroupMemberListActivity;
import com.zennono.hula.message.ChatGroupNoticeActivity;
import com.zennono.hula.message.ChatGroupOwnerTransferActivity;
import com.zennono.hula.message.ChatGroupRenameActivity;
import com.zennono.hula.message.ChatInfoActivity;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.message.R;
import com.zennono.hula.message.adapter.ChatGroupTransferAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Chat info of a group and its admin screens, with two friends on stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class GroupFlowTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** One server for the class: the app's database outlives a test, so users and groups must not repeat. */
    private static StubServer sServer;
    private static int sRun;
    private EntryRespData mOwner, mMember, mOther;

    @Before
    public void setUp() throws Exception {
        if (sServer == null) sServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        sRun++;
        mOwner = ChatUsers.register("owner" + sRun);
        mMember = ChatUsers.register("member" + sRun);
        mOther = ChatUsers.register("other" + sRun);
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

    /** The owner's chat info shows the members with add and remove; keeping the group saves it. */
    @Test
    public void chatInfoShowsTheGroupAndKeepsIt() throws Exception {
        String gid = createGroup();
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class,
                new Intent().putExtra("chat_id", gid).putExtra("chat_type", 2)).setup().get();
        GridView grid = info.findViewById(R.id.chat_info_member_gv);
        await(5, () -> grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, info.findViewById(R.id.chat_info_group_manager_view).getVisibility());

        info.findViewById(R.id.chat_info_keep_item_sw).performClick();
        await(() -> ChatSettingDBManager.getInstance().isKeep(mOwner.getUid(), gid));
        ChatGroupListActivity saved = Robolectric.buildActivity(ChatGroupListActivity.class).setup().get();
        RecyclerView list = saved.findViewById(R.id.swipe_content_view);
        await(1, () -> list.getAdapter().getItemCount());

        info.findViewById(R.id.chat_group_quit_tv).performClick();
        assertEquals("Leave this group? You will no longer get its messages.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The owner renames the group, posts a notice, removes one member and hands the group to the
     * other; the new owner's app then shows name, notice and ownership, the removed one's app
     * closes the chat.
     */
    @Test
    public void adminChangesReachEveryMember() throws Exception {
        String gid = createGroup();
        ChatGroupRenameActivity rename = open(ChatGroupRenameActivity.class, gid);
        ((EditText) rename.findViewById(R.id.chat_group_rename_name_et)).setText("Team");
        rename.onMenuItemClick();
        await(rename::isFinishing);

        ChatGroupNoticeActivity notice = open(ChatGroupNoticeActivity.class, gid);
        ((EditText) notice.findViewById(R.id.chat_group_notice_content_tv)).setText("Be kind");
        notice.onMenuItemClick();
        confirm();
        await(notice::isFinishing);

        ChatGroupMemberListActivity remove = open(ChatGroupMemberListActivity.class, gid);
        remove.onItemClick(position(remove.findViewById(R.id.chat_group_remove_member_list_rv), mOther.getUid()));
        remove.onMenuItemClick();
        await(remove::isFinishing);
        await(2, () -> IMMemberDBManager.getInstance().count(mOwner.getUid(), gid));

        ChatGroupOwnerTransferActivity transfer = open(ChatGroupOwnerTransferActivity.class, gid);
        transfer.onItemClick(position(transfer.findViewById(R.id.chat_group_transfer_list_rv), mMember.getUid()));
        confirm();
        await(transfer::isFinishing);
        assertEquals(mMember.getUid(), IMGroupDBManager.getInstance().getOwner(mOwner.getUid(), gid));

        ChatUsers.login(mMember);
        await(() -> IMChatDBManager.getInstance().exists(mMember.getUid(), gid));
        ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class,
                new Intent().putExtra("chat_id", gid).putExtra("chat_type", 2)).setup().get();
        await("Team", () -> ((TextView) info.findViewById(R.id.chat_info_group_name_tv)).getText().toString());
        await("Be kind", () -> ((TextView) info.findViewById(R.id.chat_info_group_notice_content_tv)).getText().toString());
        assertEquals(mMember.getUid(), IMGroupDBManager.getInstance().getOwner(mMember.getUid(), gid));
        assertEquals(2, IMMemberDBManager.getInstance().count(mMember.getUid(), gid));

        ChatUsers.login(mOther);
        await(-1, () -> {
            com.zennono.hula.core.db.model.Chat chat = IMChatDBManager.getInstance().getItem(mOther.getUid(), gid);
            return chat == null ? null : chat.getState();
        });
    }

    /** The owner picks both friends in SelectContactsActivity; the group is stored with its three members. */
    private String createGroup() throws InterruptedException {
        return createGroup(mOwner.getUid(), mMember.getUid(), mOther.getUid());
    }

    /** Signed-in owner makes a group of these friends on the app's contact picker (msg 51); its id. */
    public static String createGroup(int owner, int... friends) throws InterruptedException {
        for (int friend : friends) FriendDBManager.getInstance().insertOrReplace(owner, friend, "");
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class,
                new Intent().putExtra("operation", 1)).setup().get();
        RecyclerView.Adapter<?> list = ((RecyclerView) select.findViewById(
                com.zennono.hula.contact.R.id.select_contacts_list_rv)).getAdapter();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItemViewType(i) == 2) select.onFriendItemClick(i);
        }
        select.onMenuItemClick();
        await(() -> !IMGroupDBManager.getInstance().getList(owner).isEmpty());
        String gid = IMGroupDBManager.getInstance().getList(owner).get(0).getGid();
        await(friends.length + 1, () -> IMMemberDBManager.getInstance().count(owner, gid));
        return gid;
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, String gid) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("group_id", gid)).setup().get();
    }

    /** The row of uid in a member list. */
    private static int position(RecyclerView list, int uid) {
        ChatGroupTransferAdapter adapter = (ChatGroupTransferAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getUid() == uid) return i;
        }
        throw new AssertionError("no member " + uid);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
