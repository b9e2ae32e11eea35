package com.zennono.hula.lobby;

import static com.zennono.hula.lobby.LobbyTest.text;
import static com.zennono.hula.lobby.LobbyTest.views;
import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.message.ChatUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The strategy posts of a game and a post's page with its comments, on stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class GamePostsTest {

    private StubServer mServer;
    private EntryRespData mUserA;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUserA = ChatUsers.register("posts-a");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The strategy list of game 1 shows its post; a tap opens the post. */
    @Test
    public void strategyListOpensPost() throws Exception {
        ChatUsers.login(mUserA);
        GameStrategyListActivity list = Robolectric.buildActivity(GameStrategyListActivity.class,
                new Intent().putExtra("game_id", 1)).setup().get();
        View root = list.getWindow().getDecorView();
        await(() -> views(root, R.id.game_posts_strategy_title_view).size() == 1);
        assertTrue(text(root).contains("How to win Ludo"));
        RecyclerView rows = list.findViewById(R.id.swipe_content_view);
        rows.findContainingItemView(views(root, R.id.game_posts_strategy_title_view).get(0)).performClick();
        Intent post = shadowOf(list).getNextStartedActivity();
        assertEquals(GamePostsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("g1", post.getStringExtra("id"));
    }

    /**
     * A comments on a post and deletes the comment: the post stays. A comments again and B replies
     * to A's comment: both show, the reply naming A's comment.
     */
    @Test
    public void commentDeleteAndReply() throws Exception {
        ChatUsers.login(mUserA);
        GamePostsActivity page = open();
        send(page, "first!");
        await(() -> comments(page) == 1);
        RecyclerView rows = page.findViewById(R.id.game_info_topic_rv);
        rows.findContainingItemView(page.findViewById(R.id.game_posts_comment_content_tv)).performLongClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menu_list_ll)).getChildAt(1).performClick();
        await(() -> comments(page) == 0);
        assertTrue(text(page.getWindow().getDecorView()).contains("How to win Ludo"));
        send(page, "hello");
        await(() -> comments(page) == 1);

        EntryRespData userB = ChatUsers.register("posts-b");
        ChatUsers.login(userB);
        GamePostsActivity pageB = open();
        await(() -> comments(pageB) == 1);
        rows = pageB.findViewById(R.id.game_info_topic_rv);
        rows.findContainingItemView(pageB.findViewById(R.id.game_posts_comment_content_tv)).performClick();
        send(pageB, "hi A");
        String reply = pageB.getString(R.string.reply);
        await("", () -> text(pageB.getWindow().getDecorView()).contains(reply) ? "" : text(pageB.getWindow().getDecorView()));
        assertTrue(text(pageB.getWindow().getDecorView()).contains(": \u200Ehi A"));
    }

    private static GamePostsActivity open() {
        return Robolectric.buildActivity(GamePostsActivity.class, new Intent().putExtra("id", "g1")).setup().get();
    }

    private static void send(GamePostsActivity page, String text) {
        ((EditText) page.findViewById(R.id.common_message_editor_input_et)).setText(text);
        page.findViewById(R.id.common_message_editor_send_btn).performClick();
    }

    private static int comments(GamePostsActivity page) {
        return views(page.getWindow().getDecorView(), R.id.game_posts_comment_content_tv).size();
    }
}
