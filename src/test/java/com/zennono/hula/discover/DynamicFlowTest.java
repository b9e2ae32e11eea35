package com.zennono.hula.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.DMessage;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.IChannelHandler;
import com.zennono.hula.core.socket2.SocketService2;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.common.HotTopicListRepository;
import com.zennono.hula.discover.common.MomentsListRepository;
import com.zennono.hula.discover.common.NewTopicListRepository;
import com.zennono.hula.discover.core.data.DataImporter;
import com.zennono.hula.discover.core.data.MomentListImporter;
import com.zennono.hula.discover.moments.DynamicPostActivity;
import com.zennono.hula.discover.plaza.TopicPostActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DynamicFlowTest {

    private StubServer mServer;
    private EntryRespData mPoster, mFriend;
    private BaseRespData mResult;
    private final HttpReceiver mReceiver = (header, resp) -> mResult = resp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mPoster = register("poster");
        mFriend = register("friend");
        mServer.makeFriends(mPoster.getUid(), mFriend.getUid());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A moment with a picture goes up through the post screen; the friend finds it in the feed,
     * likes and comments, and the poster's dynamic channel stores both notices.
     */
    @Test
    public void friendLikesAndCommentsPostedMoment() throws Exception {
        login(mPoster);
        MediaInfo picture = picture();
        ArrayList<MediaInfo> list = new ArrayList<>();
        list.add(picture);
        DynamicPostActivity post = Robolectric.buildActivity(DynamicPostActivity.class, new Intent()
                .putExtra("media_list", list)).setup().get();
        ((EditText) post.findViewById(R.id.dynamic_post_content_et)).setText("my first moment");
        post.onMenuItemClick();
        idleUntil(post::isFinishing);
        BlockingQueue<IMMessage> pushes = new LinkedBlockingQueue<>();
        SocketService2 socket = connect(pushes);

        login(mFriend);
        Dynamic moment = firstOf(feed(new MomentsListRepository()));
        assertEquals("my first moment", moment.getContent());
        assertEquals(1, moment.getImageCount());
        new MomentsListRepository().likeDynamic(mReceiver, moment.getDid());
        await();
        new MomentsListRepository().addComment(mReceiver, moment.getDid(), null, null, 0, "nice one");
        await();

        idleUntil(() -> pushes.size() == 2);
        login(mPoster);
        DynamicChannelHandler handler = new DynamicChannelHandler();
        for (IMMessage push : pushes) {
            handler.onChannelMessage(RuntimeEnvironment.getApplication(), false, push);
        }
        List<DMessage> notices = DMessageDBManager.getInstance().getList(mPoster.getUid(), 50);
        assertEquals(2, notices.size());
        for (DMessage notice : notices) {
            assertEquals(moment.getDid(), notice.getDid());
            assertEquals(mFriend.getUid(), notice.getFrom());
        }
        socket.disconnect();
    }

    /** A topic posted to a subject shows in the plaza's new and hot lists of another user. */
    @Test
    public void postedTopicShowsInPlazaLists() throws Exception {
        login(mPoster);
        TopicPostActivity post = Robolectric.buildActivity(TopicPostActivity.class, new Intent()
                .putExtra("subject", "s1").putExtra("media_info", picture())).setup().get();
        ((EditText) post.findViewById(R.id.topic_post_content_et)).setText("a topic");
        post.onMenuItemClick();
        idleUntil(post::isFinishing);

        login(mFriend);
        Dynamic topic = firstOf(feed(new NewTopicListRepository()));
        assertEquals("a topic", topic.getContent());
        assertEquals("s1", topic.getTid());
        assertEquals(topic.getDid(), firstOf(feed(new HotTopicListRepository())).getDid());
    }

    private EntryRespData register(String name) throws InterruptedException {
        RegisterReqData register = new RegisterReqData();
        register.setAuthType(8);
        register.setUserName(name);
        API.authApi(mReceiver, (byte) 10, register);
        return (EntryRespData) await();
    }

    private static void login(EntryRespData entry) {
        AppData.onLogin(entry.getUid(), entry.getSid(), new Account(), entry.getUserModel());
        App.setOnline(true);
        App.setSessionEffective(true);
    }

    private static SocketService2 connect(BlockingQueue<IMMessage> pushes) throws InterruptedException {
        boolean[] active = new boolean[1];
        SocketService2 service = Robolectric.setupService(SocketService2.class);
        service.bind(new IChannelHandler() {
            @Override public void onChannelActive() { active[0] = true; }
            @Override public void onChannelInactive() { }
            @Override public void onChannelKickOut() { }
            @Override public void onChannelDisable() { }
            @Override public void onChannelMessage(boolean offline, IMMessage message) { pushes.add(message); }
            @Override public void onChannelMessages(boolean offline, List<IMMessage> messages) { }
            @Override public void onChannelResponse(int request, int code) { }
        });
        service.connect();
        idleUntil(() -> active[0]);
        return service;
    }

    private static MediaInfo picture() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        BitmapUtils.saveImageJPG(file.getPath(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 80);
        MediaInfo info = new MediaInfo();
        info.setType(1);
        info.setFile(file.getPath());
        info.setWidth(64);
        info.setHeight(48);
        return info;
    }

    /** The rows of the first page of a list. */
    private List<ViewData> feed(com.zennono.hula.discover.common.IDynamicListRepository repository) throws InterruptedException {
        repository.getDynamicList(mReceiver, 0);
        BaseRespData resp = await();
        assertTrue(resp.isSuccess());
        DataImporter importer = new MomentListImporter();
        importer.parse(resp.getParams());
        return importer.getResultList();
    }

    private static Dynamic firstOf(List<ViewData> rows) {
        assertEquals(11, rows.get(0).getType());
        return (Dynamic) rows.get(0).getData();
    }

    private BaseRespData await() throws InterruptedException {
        mResult = null;
        idleUntil(() -> mResult != null);
        return mResult;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
