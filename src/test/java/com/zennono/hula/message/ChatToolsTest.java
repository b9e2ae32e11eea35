package com.zennono.hula.message;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.contact.SelectContactsActivity;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.im.ChatChannelHandler;
import com.zennono.hula.im.SystemChannelHandler;
import com.zennono.hula.im.SystemNotification;
import com.zennono.hula.message.chat2.ChatRoomActivity;
import com.zennono.hula.message.group.GroupFlowTest;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Forwarding, the chat record search and the system notices. */
@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) mServer.stop();
    }

    /**
     * A forwards B's words from the chat with B to the chat with C: the copy is sent (state 6)
     * and C's app gets it from A. Forwarded to A's group through the contact picker's group entry,
     * the dialog names the group and its buttons read Cancel and Confirm. C, away while A made
     * the group, can pick it to forward to as well.
     */
    @Test
    public void forwardsAMessageToAnotherChat() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        EntryRespData a = ChatUsers.register("fw-a");
        EntryRespData b = ChatUsers.register("fw-b", "Bea");
        EntryRespData c = ChatUsers.register("fw-c", "Cal");
        ChatUsers.login(a);
        assertTrue(mServer.push(a.getUid(), 6, text(b.getUid(), a.getUid(), "F1", "meet at six", 1000)));
        assertTrue(mServer.push(a.getUid(), 6, text(c.getUid(), a.getUid(), "F2", "hi A", 2000)));
        String chatC = String.valueOf(c.getUid());
        await(() -> IMMessageDBManager.getInstance().exists(a.getUid(), "F2_" + a.getUid())
                && Cache.getUserRepository().get(c.getUid()) != null);

        ShareInfo info = new ShareInfo();
        info.setType(10);
        info.setMessage(IMMessageDBManager.getInstance().getItem(a.getUid(), "F1_" + a.getUid()));
        SelectTargetActivity select = Robolectric.buildActivity(SelectTargetActivity.class,
                new Intent().putExtra("share_info", info)).setup().get();
        pick(select, chatC);
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_to_confirm_tv).performClick();
        assertTrue(select.isFinishing());
        await("meet at six/6", () -> last(a.getUid(), chatC));

        // a picture that fits the dialog's 120 dp box shows at its own size
        ShareInfo picture = new ShareInfo();
        picture.setType(10);
        picture.setMessage(new IMMessage(JsonUtils.buildJson("chatId", chatC, "fromType", 1, "from", c.getUid(), "toType", 1,
                "to", String.valueOf(a.getUid()), "msgType", 1, "moid", "F3", "contentType", 5, "url", "p.jpg",
                "extend", "{\"width\":100,\"height\":80}")));
        pick(Robolectric.buildActivity(SelectTargetActivity.class, new Intent().putExtra("share_info", picture)).setup().get(), chatC);
        ViewGroup.LayoutParams box = ShadowDialog.getLatestDialog().findViewById(R.id.chat_to_content_view).getLayoutParams();
        assertEquals("100x80", box.width + "x" + box.height);

        String gid = GroupFlowTest.createGroup(a.getUid(), b.getUid(), c.getUid());
        select = Robolectric.buildActivity(SelectTargetActivity.class, new Intent().putExtra("share_info", info)).setup().get();
        RecyclerView list = select.findViewById(R.id.select_chat_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_target_header_tv).performClick();
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        SelectContactsActivity contacts = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
        RecyclerView rows = contacts.findViewById(R.id.select_contacts_list_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        TextView entry = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_group_item_tv);
        assertEquals(contacts.getString(R.string.select_group_chat), entry.getText().toString());
        entry.performClick();
        Intent groups = shadowOf(contacts).getNextStartedActivityForResult().intent;
        SelectChatGroupActivity picker = Robolectric.buildActivity(SelectChatGroupActivity.class, groups).setup().get();
        RecyclerView groupRows = picker.findViewById(R.id.select_chat_group_list_rv);
        groupRows.measure(0, 0);
        groupRows.layout(0, 0, 1080, 1920);
        groupRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(contacts).receiveResult(groups, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bea、Cal", ((TextView) dialog.findViewById(R.id.chat_to_name_tv)).getText().toString());
        assertEquals(select.getString(R.string.cancel), ((TextView) dialog.findViewById(R.id.chat_to_cancel_tv)).getText().toString());
        TextView confirm = dialog.findViewById(R.id.chat_to_confirm_tv);
        assertEquals(select.getString(R.string.confirm), confirm.getText().toString());
        confirm.performClick();
        await("meet at six/6", () -> last(a.getUid(), gid));

        ChatUsers.login(c);
        await("meet at six/10", () -> last(c.getUid(), String.valueOf(a.getUid())));
        // C's app fetches the group (msg 55): its chat counts three and the group picker lists it
        ActivityController<ChatRoomActivity> chat = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", gid).putExtra("chat_type", 2)).setup();
        TextView title = chat.get().findViewById(com.zennono.hula.core.R.id.custom_actionbar_title_tv);
        await(() -> title.getText().toString().endsWith("(3)"));
        chat.pause().stop().destroy();
        picker = Robolectric.buildActivity(SelectChatGroupActivity.class).setup().get();
        groupRows = picker.findViewById(R.id.select_chat_group_list_rv);
        groupRows.measure(0, 0);
        groupRows.layout(0, 0, 1080, 1920);
        groupRows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(gid, shadowOf(picker).getResultIntent().getStringExtra("group_id"));
    }

    /** The record search lists the messages of this chat holding the word, and says when none do. */
    @Test
    public void recordSearchFindsAWord() {
        signIn();
        receive("7", "r1", "see you at the lake", 1000);
        receive("7", "r2", "bring the ball", 2000);
        receive("8", "r3", "the lake is cold", 3000);
        ChatRecordSearchActivity search = Robolectric.buildActivity(ChatRecordSearchActivity.class,
                new Intent().putExtra("chat_id", "7").putExtra("chat_type", 1)).setup().get();
        EditText input = search.findViewById(R.id.common_search_bar_et);
        RecyclerView list = search.findViewById(R.id.chat_search_record_list_rv);

        input.setText("lake");
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView content = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_record_item_content_tv);
        assertEquals("see you at the lake", content.getText().toString());

        input.setText("boat");
        assertEquals(View.VISIBLE, search.findViewById(R.id.chat_search_record_empty_tv).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * The record search's Picture opens the chat's pictures; one picked in select mode is deleted
     * from the chat. The transfer/delete/download row shows in select mode only, disabled while
     * nothing is picked.
     */
    @Test
    public void recordSearchOpensThePictures() {
        signIn();
        IMMessage picture = new IMMessage(JsonUtils.buildJson("chatId", "7", "fromType", 1, "from", 7, "toType", 1,
                "to", "42", "contentType", 3, "content", "", "url", "pic1", "time", 1000L, "moid", "p1", "msgType", 1,
                "extend", JsonUtils.buildJson("width", 64, "height", 48).toString()));
        new ChatChannelHandler().onChannelMessage(RuntimeEnvironment.getApplication(), true, picture);
        shadowOf(Looper.getMainLooper()).idle();
        ChatRecordSearchActivity search = Robolectric.buildActivity(ChatRecordSearchActivity.class,
                new Intent().putExtra("chat_id", "7").putExtra("chat_type", 1)).setup().get();
        // the screen's own search bar is its only bar
        assertNull(search.getSupportActionBar());
        search.findViewById(R.id.chat_search_record_picture_tv).performClick();
        ChatRecordMediaActivity media = Robolectric.buildActivity(ChatRecordMediaActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView grid = media.findViewById(R.id.chat_record_media_grid_rv);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, media.findViewById(R.id.chat_record_media_empty_tv).getVisibility());
        // the date line shows only while the grid moves
        assertEquals(View.GONE, media.findViewById(R.id.chat_record_media_time_tv).getVisibility());
        View delete = media.findViewById(R.id.chat_record_media_delete_iv);
        assertFalse(delete.isShown());

        media.onMenuItemClick();
        assertTrue(delete.isShown());
        assertFalse(delete.isEnabled());
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        media.findViewById(R.id.chat_record_media_delete_iv).performClick();
        assertTrue(IMMessageDBManager.getInstance().searchMedia(42, "7").isEmpty());
        TextView empty = media.findViewById(R.id.chat_record_media_empty_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No pictures or videos yet", empty.getText().toString());
    }

    /**
     * The welcome notice of the first start and one pushed while the list is open are listed in
     * plain words, and the pushed one is read at once.
     */
    @Test
    public void systemNotificationsAreListed() {
        signIn();
        SystemNotification.start();
        SystemNotificationActivity notices = Robolectric.buildActivity(SystemNotificationActivity.class).setup().get();
        IMMessage pushed = new IMMessage(JsonUtils.buildJson("chatId", "0", "fromType", 0, "from", 0, "toType", 9,
                "to", "42", "contentType", 1, "content", JsonUtils.buildJson("title", "1", "event", 3016,
                        "params", JsonUtils.buildJson("hits", 12)).toString(), "extend", JsonUtils.buildJson("int0", 0).toString(),
                "time", System.currentTimeMillis() + 1000, "moid", "n1", "msgType", 4));
        new SystemChannelHandler().onChannelMessage(RuntimeEnvironment.getApplication(), false, pushed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(0, IMChatDBManager.getInstance().getUnreadCount(42, "system_chat_notification"));
        RecyclerView list = notices.findViewById(R.id.system_notification_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Team Hula: Your post was viewed 12 times", row(list, 0));
        assertEquals(notices.getString(R.string.system_notification) + ": "
                + notices.getResources().getStringArray(R.array.system_notification_values)[1], row(list, 1));
    }

    private static String row(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.system_notification_name_tv)).getText() + ": "
                + ((TextView) item.findViewById(R.id.system_notification_content_tv)).getText();
    }

    private static String last(int uid, String chatId) {
        List<IMMessage> page = IMMessageDBManager.getInstance().getPage(uid, chatId, 1);
        return page.isEmpty() ? "none" : page.get(0).getContent() + "/" + page.get(0).getState();
    }

    /** Taps the chat chatId in the share picker. */
    private static void pick(SelectTargetActivity select, String chatId) {
        RecyclerView list = select.findViewById(R.id.select_chat_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        BaseViewAdapter<?> targets = (BaseViewAdapter<?>) list.getAdapter();
        for (int i = 0; i < targets.getItemCount(); i++) {
            Object data = targets.getItem(i).getData();
            if (data instanceof Chat && chatId.equals(((Chat) data).getChatId())) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
    }

    private static String text(int from, int to, String moid, String content, long time) {
        return JsonUtils.buildJson("chatId", String.valueOf(from), "fromType", 1, "from", from, "toType", 1,
                "to", String.valueOf(to), "msgType", 1, "time", time, "moid", moid, "contentType", 1,
                "content", content).toString();
    }

    private static void signIn() {
        AppData.onLogin(42, "s42", new Account(), new UserObject(JsonUtils.buildJson("uid", 42, "nickName", "Me")));
    }

    private static void receive(String from, String moid, String text, long time) {
        IMMessage message = new IMMessage(JsonUtils.buildJson("chatId", from, "fromType", 1, "from", Integer.parseInt(from),
                "toType", 1, "to", "42", "contentType", 1, "content", text, "time", time, "moid", moid, "msgType", 1));
        new ChatChannelHandler().onChannelMessage(RuntimeEnvironment.getApplication(), true, message);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
