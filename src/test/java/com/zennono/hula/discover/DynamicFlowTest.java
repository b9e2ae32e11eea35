package com.zennono.hula.discover;

import static com.zennono.hula.discover.Screens.listShows;
import static com.zennono.hula.discover.Screens.next;
import static com.zennono.hula.discover.Screens.row;
import static com.zennono.hula.discover.Screens.text;
import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.discover.common.MomentsListRepository;
import com.zennono.hula.discover.core.data.DataImporter;
import com.zennono.hula.discover.core.data.MomentListImporter;
import com.zennono.hula.discover.moments.AlbumPictureActivity;
import com.zennono.hula.discover.moments.DynamicAlbumActivity;
import com.zennono.hula.discover.moments.DynamicMessageActivity;
import com.zennono.hula.discover.moments.DynamicPostActivity;
import com.zennono.hula.discover.moments.MomentActivity;
import com.zennono.hula.message.ChatUsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicFlowTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private EntryRespData mPoster, mFriend;
    private BaseRespData mResult;
    private final HttpReceiver mReceiver = (header, resp) -> mResult = resp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mPoster = ChatUsers.register("poster", "Ann");
        mFriend = ChatUsers.register("friend");
        mServer.makeFriends(mPoster.getUid(), mFriend.getUid());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A posts a moment with a picture for friends; B hears of it (also as a chat row with A's
     * name), B's discover tab opens on the plaza, B switches to the moments, finds it in the feed,
     * likes it and comments on it there.
     */
    @Test
    public void friendLikesAndCommentsInTheFeed() throws Exception {
        ChatUsers.login(mPoster);
        postMoment("my first moment");

        ChatUsers.login(mFriend);
        await(Prefs::hasNewDynamic);
        // B's phone has not met A (this one app stored A at A's sign-in); the moment's chat row reads A's name
        DiskManager.delete("user" + mPoster.getUid());
        Cache.clear();
        RecyclerView chats = ChatUsers.openMessageTab().findViewById(com.zennono.hula.merge1.R.id.swipe_content_view);
        await("Ann", () -> text(row(chats, 0), com.zennono.hula.merge1.R.id.chat_list_item_name_tv));
        DiscoverPageFragment page = Screens.openDiscoverTab();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.discover_banner_view).getVisibility());
        page.getView().findViewById(R.id.discover_moments_tab_view).performClick();
        RecyclerView feed = Screens.list(page, "0");
        await("my first moment", () -> text(row(feed, 0), R.id.dynamic_item_content_tv));
        assertEquals(1, ((ViewGroup) row(feed, 0).findViewById(R.id.moment_item_image_group_gv)).getChildCount());

        row(feed, 0).findViewById(R.id.dynamic_item_like_tv).performClick();
        await("1", () -> text(row(feed, 0), R.id.dynamic_item_like_tv));
        row(feed, 0).findViewById(R.id.dynamic_item_comment_tv).performClick();
        View moments = page.getChildFragmentManager().findFragmentByTag("0").getView();
        ((EditText) moments.findViewById(R.id.common_message_editor_input_et)).setText("nice one");
        moments.findViewById(R.id.common_message_editor_send_btn).performClick();
        await("1", () -> text(row(feed, 0), R.id.dynamic_item_comment_tv));
        await(() -> listShows(feed, "nice one"));
    }

    /**
     * B likes and comments on A's moment. A's discover tab shows two notices; they list in the
     * notifications screen, which opens the moment with B's comment. A later comment of B shows
     * on the open moment when it reaches A.
     */
    @Test
    public void notificationsOpenTheMomentDetail() throws Exception {
        ChatUsers.login(mPoster);
        postMoment("look at this");
        String did = newestMoment().getDid();
        ChatUsers.login(mFriend);
        MomentsListRepository repository = new MomentsListRepository();
        repository.likeDynamic(mReceiver, did);
        reply();
        repository.addComment(mReceiver, did, null, null, 0, "nice one");
        reply();

        ChatUsers.login(mPoster);
        await(() -> DMessageDBManager.getInstance().getUnreadCount(AppData.getUid()) == 2);
        DiscoverPageFragment page = Screens.openDiscoverTab();
        page.getView().findViewById(R.id.discover_moments_tab_view).performClick();
        assertEquals("2", text(page.getView(), R.id.discover_page_message_num_tv));
        page.getView().findViewById(R.id.discover_page_message_view).performClick();
        DynamicMessageActivity notices = next(page.getBaseActivity(), DynamicMessageActivity.class);
        RecyclerView list = notices.findViewById(R.id.dynamic_message_list_rv);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("nice one", text(row(list, 0), R.id.message_dynamic_item_comment_tv));
        row(list, 0).performClick();

        MomentActivity moment = next(notices, MomentActivity.class);
        RecyclerView detail = moment.findViewById(R.id.swipe_content_view);
        await("look at this", () -> text(row(detail, 0), R.id.dynamic_item_content_tv));
        await(() -> listShows(detail, "nice one"));
        assertEquals("1", text(row(detail, 0), R.id.dynamic_item_like_tv));

        ChatUsers.login(mFriend);
        repository.addComment(mReceiver, did, null, null, 0, "and again");
        reply();
        ChatUsers.login(mPoster);
        await(() -> listShows(detail, "and again"));

        // Clear, confirmed, empties the list and hides Clear itself
        View clear = notices.findViewById(R.id.custom_actionbar_menu_fl);
        clear.findViewById(R.id.custom_actionbar_menu_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /** A's album lists the moment with its picture, which opens in the album viewer and is saved from there. */
    @Test
    public void albumShowsThePicture() throws Exception {
        ChatUsers.login(mPoster);
        postMoment("album moment");
        DynamicAlbumActivity album = Robolectric.buildActivity(DynamicAlbumActivity.class, new Intent()
                .putExtra("uid", mPoster.getUid())).setup().get();
        RecyclerView list = album.findViewById(R.id.dynamic_album_list_rv);
        await(() -> listShows(list, "album moment"));
        View item = null;
        for (int i = 0; item == null; i++) {
            if (row(list, i).findViewById(R.id.dynamic_album_item_image_gv) != null) item = row(list, i);
        }
        ViewGroup images = item.findViewById(R.id.dynamic_album_item_image_gv);
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).performClick();
        AlbumPictureActivity picture = next(album, AlbumPictureActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, picture.isFinishing());
        // The viewer's words are the moment's date and text; its bars and footer carry none.
        List<String> words = visibleTexts(picture.findViewById(android.R.id.content));
        assertEquals(words.toString(), 2, words.size());
        assertEquals("album moment", words.get(1));

        // its menu's "Save picture" puts it in the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picture.findViewById(R.id.album_picture_menu_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.menu_list_ll)).getChildAt(1).performClick();
        await(() -> !shadowOf(picture.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(picture.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    /** The texts that views under view show, in order. */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * A moment with one picture for friends, through the post screen: no shared-link box on a plain
     * post, and the audience is picked by name.
     */
    private static void postMoment(String text) throws InterruptedException {
        ArrayList<MediaInfo> list = new ArrayList<>();
        list.add(Screens.picture());
        DynamicPostActivity post = Robolectric.buildActivity(DynamicPostActivity.class, new Intent()
                .putExtra("media_list", list)).setup().get();
        assertNotEquals(View.VISIBLE, post.findViewById(R.id.dynamic_share_link_item_view).getVisibility());
        ((EditText) post.findViewById(R.id.dynamic_post_content_et)).setText(text);
        post.findViewById(R.id.dynamic_post_permission_view).performClick();
        ViewGroup audiences = ShadowDialog.getLatestDialog().findViewById(com.zennono.hula.core.R.id.menu_list_ll);
        assertEquals(Arrays.asList("Public", "Friends", "Only me"), visibleTexts(audiences));
        audiences.getChildAt(1).performClick();
        assertEquals("Friends", text(post.getWindow().getDecorView(), R.id.dynamic_post_permission_tv));
        post.onMenuItemClick();
        await(post::isFinishing);
    }

    private Dynamic newestMoment() throws InterruptedException {
        new MomentsListRepository().getDynamicList(mReceiver, 0);
        DataImporter importer = new MomentListImporter();
        importer.parse(reply().getParams());
        return (Dynamic) importer.getResultList().get(0).getData();
    }

    private BaseRespData reply() throws InterruptedException {
        mResult = null;
        ChatUsers.await(() -> mResult != null);
        return mResult;
    }
}
