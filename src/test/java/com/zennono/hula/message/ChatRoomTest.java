package com.zennono.hula.message;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.chat2.ChatRoomActivity;
import com.zennono.hula.message.group.GroupFlowTest;
import com.zennono.hula.message.utils.ChatAtSpan;
import com.zennono.hula.smilies.data.SmiliesItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatRoomTest.ShadowMic.class)
public class ChatRoomTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private EntryRespData mUserA, mUserB;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUserA = ChatUsers.register("chat-a");
        mUserB = ChatUsers.register("chat-b");
        ChatUsers.releaseMainEvents();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A types a text, picks a sticker and holds the talk button in the chat room; the server acks
     * each message (state 6), and a drag of the list ends at rest. B, signing in later, gets all
     * three through the sync, unread.
     */
    @Test
    public void sendsTextStickerAndVoiceToThePeer() throws Exception {
        ChatUsers.login(mUserA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String chatB = String.valueOf(mUserB.getUid());
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", chatB).putExtra("chat_type", 1)).setup().get();

        ((EditText) room.findViewById(R.id.chat_message_input_et)).setText("hello B");
        room.findViewById(R.id.chat_message_send_tv).performClick();
        // one message per half second at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a drag down the message list that lifts over the empty part below the text ends there, at rest
        RecyclerView list = room.findViewById(R.id.chat_room_message_list_rv);
        long now = SystemClock.uptimeMillis();
        int[][] steps = {{MotionEvent.ACTION_DOWN, 150}, {MotionEvent.ACTION_MOVE, 220}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}};
        for (int[] step : steps) {
            MotionEvent event = MotionEvent.obtain(now, now, step[0], 10, step[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());

        room.findViewById(R.id.chat_smilies_switch_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        room.findViewById(R.id.smilies_common_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stickerCell(room.findViewById(R.id.smilies_list_vp)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        room.findViewById(R.id.chat_audio_switch_iv).performClick();
        View talk = room.findViewById(R.id.chat_audio_record_tv);
        touch(talk, MotionEvent.ACTION_DOWN);
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP);

        await("[6, 6, 6]", () -> sentStates(chatB));
        List<IMMessage> sent = IMMessageDBManager.getInstance().getPage(mUserA.getUid(), chatB, 20);
        assertEquals(2, sent.get(0).getContentType());
        assertEquals("st01", sent.get(1).getUrl());
        assertEquals("hello B", sent.get(2).getContent());

        ChatUsers.login(mUserB);
        String chatA = String.valueOf(mUserA.getUid());
        await(() -> IMChatDBManager.getInstance().getUnreadCount(mUserB.getUid(), chatA) == 3);
        List<IMMessage> got = IMMessageDBManager.getInstance().getPage(mUserB.getUid(), chatA, 20);
        assertEquals("hello B", got.get(2).getContent());
        assertEquals(15, got.get(1).getContentType());
        assertEquals(2, got.get(0).getContentType());
        BaseActivity tab = ChatUsers.openMessageTab();
        await("3", () -> ChatUsers.unreadOfOnlyChat(tab));
    }

    /**
     * The microphone is busy at A's first press of the talk button, so that recording can't
     * start; A's second press records, and the voice message to C is sent and acked.
     */
    @Test
    public void recordsVoiceAgainAfterTheMicFailedToStart() throws Exception {
        String chatC = String.valueOf(ChatUsers.register("chat-c").getUid());
        ChatUsers.login(mUserA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", chatC).putExtra("chat_type", 1)).setup().get();

        room.findViewById(R.id.chat_audio_switch_iv).performClick();
        View talk = room.findViewById(R.id.chat_audio_record_tv);
        ShadowMic.sBusy = true;
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        touch(talk, MotionEvent.ACTION_DOWN);
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP);

        await("[6]", () -> sentStates(chatC));
        assertEquals(2, IMMessageDBManager.getInstance().getPage(mUserA.getUid(), chatC, 20).get(0).getContentType());
    }

    /**
     * In a group chat with Dee and B, A types a text and long-presses the avatar on Dee's
     * message: the mention of Dee follows the typed text.
     */
    @Test
    public void avatarLongPressAddsTheMentionAfterTheText() throws Exception {
        ChatUsers.login(mUserA);
        EntryRespData dee = ChatUsers.register("chat-d", "Dee");
        String gid = GroupFlowTest.createGroup(mUserA.getUid(), dee.getUid(), mUserB.getUid());
        ChatUsers.login(dee);
        await(() -> IMChatDBManager.getInstance().exists(dee.getUid(), gid));
        ActivityController<ChatRoomActivity> deeRoom = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", gid).putExtra("chat_type", 2)).setup();
        ((EditText) deeRoom.get().findViewById(R.id.chat_message_input_et)).setText("hi all");
        deeRoom.get().findViewById(R.id.chat_message_send_tv).performClick();
        await(() -> IMMessageDBManager.getInstance().getPage(dee.getUid(), gid, 20).stream()
                .anyMatch(message -> "hi all".equals(message.getContent()) && message.getState() == 6));
        deeRoom.pause().stop().destroy();

        ChatUsers.login(mUserA);
        await(() -> IMMessageDBManager.getInstance().getPage(mUserA.getUid(), gid, 20).stream()
                .anyMatch(message -> "hi all".equals(message.getContent())));
        await(() -> Cache.getUserRepository().get(dee.getUid()) != null);
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", gid).putExtra("chat_type", 2)).setup().get();
        EditText input = room.findViewById(R.id.chat_message_input_et);
        input.setText("hello");
        RecyclerView list = room.findViewById(R.id.chat_room_message_list_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View avatar = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.chat_item_left_text_content_tv);
            if (text != null && "hi all".equals(text.getText().toString())) {
                avatar = list.getChildAt(i).findViewById(R.id.chat_item_icon_iv);
            }
        }
        avatar.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello@Dee ", input.getText().toString());
        ChatAtSpan[] mentions = input.getText().getSpans(0, input.length(), ChatAtSpan.class);
        assertEquals(1, mentions.length);
        assertEquals(dee.getUid(), mentions[0].getUid());
    }

    private String sentStates(String chatId) {
        StringBuilder states = new StringBuilder("[");
        for (IMMessage message : IMMessageDBManager.getInstance().getPage(mUserA.getUid(), chatId, 20)) {
            states.append(states.length() > 1 ? ", " : "").append(message.getState());
        }
        return states.append(']').toString();
    }

    /** The first cell of the sticker page the pager shows. */
    private static View stickerCell(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.smilies_page_gv);
            if (((SmiliesItem) grid.getAdapter().getItem(0)).getId().equals("st01")) {
                return grid.getAdapter().getView(0, null, grid);
            }
        }
        throw new AssertionError("no sticker page");
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The microphone: a started recording leaves a clip in the output file. While sBusy, the next
     * start fails as on a microphone that another app holds.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowMic extends ShadowMediaRecorder {
        static boolean sBusy;

        @Override
        @Implementation
        protected void start() {
            if (sBusy) {
                sBusy = false;
                throw new IllegalStateException("microphone busy");
            }
            super.start();
            try {
                Files.write(Paths.get(getOutputPath()), "#!AMR\n voice".getBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
