package com.zennono.hula.media;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.discover.moments.DynamicPostActivity;
import com.zennono.hula.media.activity.MediaDisplayActivity;
import com.zennono.hula.media.activity.MediaGalleryActivity;
import com.zennono.hula.media.activity.MediaPreviewActivity;
import com.zennono.hula.media.activity.PictureClipActivity;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.message.chat2.ChatRoomActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaFlowTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * In a chat, "album" opens the gallery on the pictures of the media store; A ticks one and
     * confirms, and the chat sends it as a picture message, acknowledged by the server.
     */
    @Test
    public void galleryPicksAreSentInTheChat() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        putInMediaStore("IMG_1.jpg", 1000);
        putInMediaStore("IMG_2.jpg", 2000);
        EntryRespData a = ChatUsers.register("media-a");
        EntryRespData b = ChatUsers.register("media-b");
        ChatUsers.login(a);
        String chatB = String.valueOf(b.getUid());
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", chatB).putExtra("chat_type", 1)).setup().get();
        row(room.findViewById(R.id.chat_room_more_option_rv), 0).findViewById(R.id.chat_option_item_root_view).performClick();

        Intent started = shadowOf(room).getNextStartedActivityForResult().intent;
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class, started).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.media_gallery_grid_rv);
        await(() -> grid.getAdapter().getItemCount() == 2);
        // newest first: the second cell is the older picture
        row(grid, 1).performClick();
        gallery.onMenuItemClick();
        ArrayList<MediaInfo> picks = picks(gallery);
        assertEquals(1, picks.size());
        assertTrue(picks.get(0).getFile().endsWith("IMG_1.jpg"));

        shadowOf(room).receiveResult(started, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        await("[6]", () -> states(a.getUid(), chatB));
        assertEquals(5, IMMessageDBManager.getInstance().getPage(a.getUid(), chatB, 20).get(0).getContentType());
    }

    /** The viewer opens on the tapped picture and a swipe pages on to the next. */
    @Test
    public void viewerPagesThroughThePictures() throws Exception {
        ArrayList<MediaInfo> list = new ArrayList<>();
        list.add(picture("one.jpg"));
        list.add(picture("two.jpg"));
        ArrayList<Rect> rects = new ArrayList<>();
        rects.add(new Rect(0, 0, 100, 100));
        rects.add(new Rect(100, 0, 200, 100));
        Activity caller = Robolectric.buildActivity(com.zennono.hula.core.ui.base.BaseActivity.class).setup().get();
        Navigation.startMediaDisplayActivity((com.zennono.hula.core.ui.base.BaseActivity) caller, "_512x512", 0, rects, list);
        MediaDisplayActivity viewer = Robolectric.buildActivity(MediaDisplayActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.media_display_content_view);
        layout(viewer.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, pager.getCurrentItem());

        swipeLeft(pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
    }

    /** The post screen's preview: one of two picks is unticked, and the post keeps only the other. */
    @Test
    public void previewUnticksAPick() throws Exception {
        ArrayList<MediaInfo> list = new ArrayList<>();
        list.add(picture("one.jpg"));
        list.add(picture("two.jpg"));
        DynamicPostActivity post = Robolectric.buildActivity(DynamicPostActivity.class, new Intent()
                .putExtra("media_list", list)).setup().get();
        ViewGroup grid = post.findViewById(com.zennono.hula.discover.R.id.dynamic_post_images_gv);
        grid.getChildAt(0).performClick();

        Intent started = shadowOf(post).getNextStartedActivityForResult().intent;
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, started).setup().get();
        preview.findViewById(R.id.media_preview_check_tv).performClick();
        preview.onMenuItemClick();
        ArrayList<MediaInfo> kept = picks(preview);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getFile().endsWith("two.jpg"));

        shadowOf(post).receiveResult(started, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // the kept picture and the "add" cell
        assertEquals(2, grid.getChildCount());
    }

    /** The preview keeps an unticked pick unticked when the screen is made anew, as on turning the phone. */
    @Test
    public void previewKeepsAnUntickAcrossRecreation() throws Exception {
        ArrayList<MediaInfo> list = new ArrayList<>();
        list.add(picture("one.jpg"));
        list.add(picture("two.jpg"));
        ActivityController<MediaPreviewActivity> controller = Robolectric.buildActivity(MediaPreviewActivity.class,
                new Intent().putExtra("selected_list", list)).setup();
        controller.get().findViewById(R.id.media_preview_check_tv).performClick();
        MediaPreviewActivity preview = controller.recreate().get();
        preview.onMenuItemClick();
        ArrayList<MediaInfo> kept = picks(preview);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).getFile().endsWith("two.jpg"));
    }

    /** On a phone's screen, the clip screen writes the square it shows as an 800x800 JPEG. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void clipWritesTheSquare() throws Exception {
        MediaInfo source = picture("wide.jpg");
        PictureClipActivity clip = Robolectric.buildActivity(PictureClipActivity.class, new Intent()
                .putExtra("image_path", source.getFile()).putExtra("clip_style", 1)).setup().get();
        layout(clip.getWindow().getDecorView());
        ViewGroup box = clip.findViewById(R.id.clip_picture_box_view);
        await(() -> ((android.widget.ImageView) box.getChildAt(0)).getDrawable() != null);
        layout(clip.getWindow().getDecorView());
        clip.findViewById(R.id.clip_picture_confirm_tv).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        String path = shadowOf(clip).getResultIntent().getStringExtra("image_path");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(800, size.outWidth);
        assertEquals(800, size.outHeight);
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            assertEquals(2, in.read(head));
        }
        // the JPEG start-of-image mark
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | (head[1] & 0xFF));
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<MediaInfo> picks(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (ArrayList<MediaInfo>) shadowOf(activity).getResultIntent().getSerializableExtra("selected_list");
    }

    private static String states(int uid, String chatId) {
        List<String> states = new ArrayList<>();
        for (IMMessage message : IMMessageDBManager.getInstance().getPage(uid, chatId, 20)) {
            states.add(String.valueOf(message.getState()));
        }
        return states.toString();
    }

    private static MediaInfo picture(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        BitmapUtils.saveImageJPG(file.getPath(), Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 80);
        MediaInfo info = new MediaInfo();
        info.setType(1);
        info.setFile(file.getPath());
        info.setWidth(640);
        info.setHeight(480);
        return info;
    }

    /** A picture file with its row in the media store, as a camera app leaves it. */
    private static void putInMediaStore(String name, long added) {
        MediaInfo info = picture(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, info.getFile());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put(MediaStore.MediaColumns.DATE_ADDED, added);
        values.put(MediaStore.MediaColumns.WIDTH, info.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, info.getHeight());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 900, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 900 - i * 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, y, 0));
    }

    /** The device's media store: rows put in, and queries on them as MediaStore answers them. */
    public static class MediaStoreProvider extends ContentProvider {

        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, media_type INTEGER,"
                    + " date_added INTEGER, width INTEGER, height INTEGER, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return mDb.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, mDb.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
