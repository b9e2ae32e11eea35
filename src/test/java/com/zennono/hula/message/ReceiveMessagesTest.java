package com.zennono.hula.message;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiveMessagesTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * With the message tab open, a text and a voice note from A come over the socket: both are
     * stored, the voice file is fetched from the server, and the chat shows 2 unread.
     */
    @Test
    public void pushedMessagesReachTheChatList() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        EntryRespData userA = ChatUsers.register("receive-a");
        EntryRespData userB = ChatUsers.register("receive-b");
        ChatUsers.login(userB);
        BaseActivity activity = ChatUsers.openMessageTab();
        String voice = upload();

        String head = "{\"chatId\":\"" + userA.getUid() + "\",\"fromType\":1,\"from\":" + userA.getUid()
                + ",\"toType\":1,\"to\":\"" + userB.getUid() + "\",\"msgType\":1,\"time\":" + System.currentTimeMillis();
        int uid = userB.getUid();
        assertTrue(mServer.push(uid, 6, head + ",\"moid\":\"S1\",\"contentType\":1,\"content\":\"hi\"}"));
        String chatA = String.valueOf(userA.getUid());
        await(() -> IMChatDBManager.getInstance().getUnreadCount(uid, chatA) == 1);
        assertTrue(mServer.push(uid, 6, head + ",\"moid\":\"S2\",\"contentType\":2,\"url\":\"" + voice
                + "\",\"extend\":\"{\\\"audioTime\\\":2}\"}"));

        await(() -> IMMessageDBManager.getInstance().exists(uid, "S2")
                && IMMessageDBManager.getInstance().getItem(uid, "S2").getState() == 9);
        assertTrue(IMMessageDBManager.getInstance().exists(uid, "S1_" + uid));
        assertTrue(FileUtils.exists(LocalCache.audio(voice)));
        await("2", () -> ChatUsers.unreadOfOnlyChat(activity));
    }

    /**
     * Two system notices come over the socket: the system chat counts 2 unread and shows the
     * words of the last one.
     */
    @Test
    public void pushedNoticesReachTheSystemChat() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        EntryRespData user = ChatUsers.register("notice-a");
        ChatUsers.login(user);
        BaseActivity activity = ChatUsers.openMessageTab();
        int uid = user.getUid();

        assertTrue(mServer.push(uid, 6, notice(uid, "N1", 12)));
        await(() -> IMChatDBManager.getInstance().getUnreadCount(uid, "system_chat_notification") == 1);
        assertTrue(mServer.push(uid, 6, notice(uid, "N2", 30)));
        RecyclerView list = activity.findViewById(R.id.swipe_content_view);
        await("Your post was viewed 30 times", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View row = list.getLayoutManager().findViewByPosition(0);
            return row == null ? "no row" : ((TextView) row.findViewById(R.id.chat_list_item_content_tv)).getText().toString();
        });
        assertEquals("2", ChatUsers.unreadOfOnlyChat(activity));
    }

    /** A system notice as the app writes its own: a text whose content is the event, with an extend. */
    private static String notice(int to, String moid, int hits) {
        return JsonUtils.buildJson("chatId", "0", "fromType", 0, "from", 0, "toType", 9, "to", String.valueOf(to),
                "msgType", 4, "time", System.currentTimeMillis(), "moid", moid, "contentType", 1,
                "content", JsonUtils.buildJson("title", "1", "event", 3016, "params", JsonUtils.buildJson("hits", hits)).toString(),
                "extend", JsonUtils.buildJson("int0", 0).toString()).toString();
    }

    /** A's voice clip, put on the server's file store as the sender's app does. */
    private static String upload() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.amr");
        Files.write(clip.toPath(), "#!AMR\n clip".getBytes());
        String[] taskId = new String[1];
        new FileUploader(1).setUrl(Server.getUpLoadUrl()).setFilePath(clip.getPath())
                .setListener(new SimpleFileLoaderListener() {
                    @Override
                    public void onSuccess(MFile file) {
                        taskId[0] = file.getTaskId();
                    }
                }).start();
        await(() -> taskId[0] != null);
        return taskId[0];
    }
}
