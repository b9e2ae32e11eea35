package com.zennono.hula.discover;

import static com.zennono.hula.discover.Screens.listShows;
import static com.zennono.hula.discover.Screens.next;
import static com.zennono.hula.discover.Screens.row;
import static com.zennono.hula.discover.Screens.text;
import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.discover.plaza.TopicActivity;
import com.zennono.hula.discover.plaza.TopicListActivity;
import com.zennono.hula.discover.plaza.TopicPostActivity;
import com.zennono.hula.message.ChatUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlazaFlowTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private EntryRespData mPoster, mReader;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mPoster = ChatUsers.register("topic-poster");
        mReader = ChatUsers.register("topic-reader");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A picks a subject in the post screen's chooser and posts a topic with a picture; A's open
     * plaza takes it at the top of the new list; another user's plaza shows it with its picture in
     * the new and hot lists, and the subjects in the more list.
     */
    @Test
    public void topicPostedUnderSubjectShowsInPlaza() throws Exception {
        ChatUsers.login(mPoster);
        postTopic("an earlier topic");
        RecyclerView ownList = Screens.list(Screens.openDiscoverTab().getChildFragmentManager().findFragmentByTag("1"), "0");
        await("an earlier topic", () -> text(row(ownList, 0), R.id.dynamic_item_content_tv));
        postTopic("a topic");
        await("a topic", () -> text(row(ownList, 0), R.id.dynamic_item_content_tv));
        assertEquals("#Games", text(row(ownList, 0), R.id.dynamic_item_subject_tv));

        ChatUsers.login(mReader);
        DiscoverPageFragment page = Screens.openDiscoverTab();
        page.getView().findViewById(R.id.discover_plaza_tab_view).performClick();
        page.getChildFragmentManager().executePendingTransactions();
        android.support.v4.app.Fragment plaza = page.getChildFragmentManager().findFragmentByTag("1");
        RecyclerView newList = Screens.list(plaza, "0");
        await("a topic", () -> text(row(newList, 0), R.id.dynamic_item_content_tv));
        assertEquals("#Games", text(row(newList, 0), R.id.dynamic_item_subject_tv));
        assertEquals(View.VISIBLE, row(newList, 0).findViewById(R.id.topic_item_image_iv).getVisibility());
        plaza.getView().findViewById(R.id.plaza_hot_topic_btn).performClick();
        RecyclerView hotList = Screens.list(plaza, "1");
        await("a topic", () -> text(row(hotList, 0), R.id.dynamic_item_content_tv));
        plaza.getView().findViewById(R.id.plaza_more_topic_btn).performClick();
        RecyclerView subjects = Screens.list(plaza, "2");
        await(() -> listShows(subjects, "Music"));
    }

    /**
     * The subject page shows its description and the topic; the topic opens in its detail, where
     * the reader comments and, after the day's sign-in gold, gives a flower (1 gold, op 117).
     */
    @Test
    public void subjectPageOpensTopicDetail() throws Exception {
        ChatUsers.login(mPoster);
        postTopic("a question");

        ChatUsers.login(mReader);
        Screens.itemsAndGold();
        TopicListActivity subject = Robolectric.buildActivity(TopicListActivity.class, new Intent()
                .putExtra("id", "s1")).setup().get();
        await("Talk about the games you play", () -> text(subject.getWindow().getDecorView(), R.id.topic_list_subject_desc_tv));
        RecyclerView list = subject.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.swipe_content_view);
        await("a question", () -> text(row(list, 0), R.id.dynamic_item_content_tv));
        row(list, 0).findViewById(R.id.dynamic_item_content_tv).performClick();

        TopicActivity topic = next(subject, TopicActivity.class);
        RecyclerView detail = topic.findViewById(R.id.swipe_content_view);
        await("a question", () -> text(row(detail, 0), R.id.dynamic_item_content_tv));
        ((EditText) topic.findViewById(R.id.common_message_editor_input_et)).setText("my answer");
        topic.findViewById(R.id.common_message_editor_send_btn).performClick();
        await(() -> listShows(detail, "my answer"));
        assertEquals("1", text(row(detail, 0), R.id.dynamic_item_comment_tv));

        // No price prompt: Robolectric's clock is on day 0, the day of the unset prompt time.
        row(detail, 0).findViewById(R.id.dynamic_item_flower_tv).performClick();
        await("1", () -> text(row(detail, 0), R.id.dynamic_item_flower_tv));
        assertEquals(9, Screens.serverGold());
    }

    /** A flower counts on the topic it went to, though the reader taps an own topic before it lands. */
    @Test
    public void flowerCountStaysOnItsTopic() throws Exception {
        ChatUsers.login(mPoster);
        postTopic("a question");
        ChatUsers.login(mReader);
        postTopic("my topic");
        Screens.itemsAndGold();
        TopicListActivity subject = Robolectric.buildActivity(TopicListActivity.class, new Intent()
                .putExtra("id", "s1")).setup().get();
        RecyclerView list = subject.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.swipe_content_view);
        await("a question", () -> text(row(list, 1), R.id.dynamic_item_content_tv));
        row(list, 1).findViewById(R.id.dynamic_item_flower_tv).performClick();
        row(list, 0).findViewById(R.id.dynamic_item_flower_tv).performClick();
        await("1", () -> text(row(list, 1), R.id.dynamic_item_flower_tv));
        assertEquals("0", text(row(list, 0), R.id.dynamic_item_flower_tv));
    }

    /** The subject page made again (as on a rotation) shows the tab last picked. */
    @Test
    public void subjectPageKeepsItsTabWhenRecreated() throws Exception {
        ChatUsers.login(mReader);
        ActivityController<TopicListActivity> subject = Robolectric.buildActivity(TopicListActivity.class,
                new Intent().putExtra("id", "s1")).setup();
        subject.get().findViewById(R.id.hot_topic_tab_btn).performClick();
        TopicListActivity again = subject.recreate().get();
        assertFalse(again.getSupportFragmentManager().findFragmentByTag("1").isHidden());
    }

    /** A topic with a picture, its subject (the first) picked in the chooser that opens by itself. */
    private static void postTopic(String text) throws InterruptedException {
        TopicPostActivity post = Robolectric.buildActivity(TopicPostActivity.class, new Intent()
                .putExtra("media_info", Screens.picture())).setup().get();
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView options = chooser.findViewById(R.id.subject_option_list_rv);
        await(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 3);
        View first = row(options, 0);
        assertEquals("Games", text(first, R.id.subject_option_text_tv));
        first.performClick();
        ((EditText) post.findViewById(R.id.topic_post_content_et)).setText(text);
        post.onMenuItemClick();
        await(post::isFinishing);
    }
}
