package com.zennono.hula.merge1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.im.ChatChannelHandler;
import com.zennono.hula.message.ChatUsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    private BaseActivity mActivity;
    private RecyclerView mList;

    @Before
    public void openTab() {
        AppData.onLogin(42, "s42", new Account(), new UserObject(JsonUtils.buildJson("uid", 42, "nickName", "Me")));
        receive("7", "m1", "hi", 1000);
        receive("7", "m2", "are you there?", 2000);
        receive("8", "m3", "hello", 3000);
        mActivity = ChatUsers.openMessageTab();
        mList = mActivity.findViewById(R.id.swipe_content_view);
    }

    /**
     * Received chats are listed newest first with their unread counts; the menu of a row marks it
     * read, pins it above newer chats and deletes it with its messages.
     */
    @Test
    public void listsChatsAndReadsPinsDeletes() {
        assertEquals("8", chatAt(0));
        assertEquals("7", chatAt(1));
        assertEquals("2", unreadAt(1).getText().toString());

        menu(1, R.string.mm_item_mark_old);
        assertEquals(0, IMChatDBManager.getInstance().getUnreadCount(42, "7"));
        assertEquals(View.GONE, unreadAt(1).getVisibility());

        menu(1, R.string.mm_item_set_top);
        assertEquals("7", chatAt(0));
        assertTrue(IMChatDBManager.getInstance().getItem(42, "7").getTop() > 0);

        menu(0, R.string.mm_item_delete_chat);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(IMChatDBManager.getInstance().exists(42, "7"));
        assertFalse(IMMessageDBManager.getInstance().exists(42, "m1_42"));
        assertEquals(1, mList.getAdapter().getItemCount());
        assertEquals("8", chatAt(0));
    }

    private void receive(String from, String moid, String text, long time) {
        IMMessage message = new IMMessage(JsonUtils.buildJson("chatId", from, "fromType", 1, "from", Integer.parseInt(from),
                "toType", 1, "to", "42", "contentType", 1, "content", text, "time", time, "moid", moid, "msgType", 1));
        new ChatChannelHandler().onChannelMessage(RuntimeEnvironment.getApplication(), true, message);
    }

    /** Long press on a row, then the menu item with this text. */
    private void menu(int position, int item) {
        row(position).performLongClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(com.zennono.hula.core.R.id.menu_list_ll);
        String text = mActivity.getString(item);
        for (int i = 0; i < items.getChildCount(); i++) {
            View child = items.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
        idle();
    }

    private String chatAt(int position) {
        return ((com.zennono.hula.merge1.chat.ChatListAdapter) mList.getAdapter()).getChat(position).getChatId();
    }

    private TextView unreadAt(int position) {
        return row(position).findViewById(R.id.chat_list_item_unread_tv);
    }

    private View row(int position) {
        mList.measure(0, 0);
        mList.layout(0, 0, 1080, 1920);
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }
}
