package com.zennono.hula.message;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.im.IM;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendPipelineTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A picture is stored, uploaded (state 3, the url becomes the server's key, kept in the local
     * cache) and then sent: the server's ack gives state 6, and the receiver gets the key and the
     * picture's size. A second picture sent with it ends as sent too: each request keeps its own
     * ack and timeout.
     */
    @Test
    public void pictureIsUploadedThenSent() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        EntryRespData sender = ChatUsers.register("pipe-a");
        EntryRespData receiver = ChatUsers.register("pipe-b");
        ChatUsers.login(sender);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        BitmapUtils.saveImageJPG(file.getPath(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 80);
        MediaInfo photo = new MediaInfo();
        photo.setType(1);
        photo.setFile(file.getPath());

        File file2 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo2.jpg");
        BitmapUtils.saveImageJPG(file2.getPath(), Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888), 80);
        MediaInfo photo2 = new MediaInfo();
        photo2.setType(1);
        photo2.setFile(file2.getPath());

        IMMessage message = IM.buildImage(0, String.valueOf(receiver.getUid()), 1, photo, true);
        IMMessage message2 = IM.buildImage(1, String.valueOf(receiver.getUid()), 1, photo2, true);
        IM.postNewMessage(message);
        IM.postNewMessage(message2);
        assertTrue(IM.isSendingOrUploading(message.getMoid()));
        await(() -> IMMessageDBManager.getInstance().getItem(sender.getUid(), message.getMoid()).getState() == 6
                && IMMessageDBManager.getInstance().getItem(sender.getUid(), message2.getMoid()).getState() == 6);

        IMMessage stored = IMMessageDBManager.getInstance().getItem(sender.getUid(), message.getMoid());
        assertFalse(stored.getUrl().equals(file.getPath()));
        assertEquals(file.getPath(), LocalCache.image(stored.getUrl()));
        assertFalse(IM.isSendingOrUploading(message.getMoid()));

        ChatUsers.login(receiver);
        String chat = String.valueOf(sender.getUid());
        await(() -> IMMessageDBManager.getInstance().getPage(receiver.getUid(), chat, 2).size() == 2);
        IMMessage received = null;
        for (IMMessage item : IMMessageDBManager.getInstance().getPage(receiver.getUid(), chat, 2)) {
            if (stored.getUrl().equals(item.getUrl())) received = item;
        }
        assertEquals(64, received.getIMExtend(IMExtendM.class).getImageWidth());
        assertEquals(48, received.getIMExtend(IMExtendM.class).getImageHeight());
    }
}
