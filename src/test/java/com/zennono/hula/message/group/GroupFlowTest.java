package com.zennono.hula.message.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zennono.hula.contact.SelectContactsActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.handler.IChannelHandler;
import com.zennono.hula.core.socket2.SocketService2;
import com.zennono.hula.message.ChatGroupRenameActivity;
import com.zennono.hula.message.R;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GroupFlowTest {

    private StubServer mServer;
    private EntryRespData mOwner, mMember, mOther;
    private BaseRespData mResult;
    private final HttpReceiver mReceiver = (header, resp) -> mResult = resp;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mOwner = register("owner");
        mMember = register("member");
        mOther = register("other");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The owner picks two friends in SelectContactsActivity to create a group, then renames it;
     * a member is told of both over the socket.
     */
    @Test
    public void createGroupAndRename() throws Exception {
        login(mMember);
        BlockingQueue<IMMessage> pushes = new LinkedBlockingQueue<>();
        SocketService2 socket = connect(pushes);

        login(mOwner);
        FriendDBManager.getInstance().insertOrReplace(mOwner.getUid(), mMember.getUid(), "");
        FriendDBManager.getInstance().insertOrReplace(mOwner.getUid(), mOther.getUid(), "");
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class,
                new Intent().putExtra("operation", 1)).setup().get();
        RecyclerView.Adapter<?> list = ((RecyclerView) select.findViewById(
                com.zennono.hula.contact.R.id.select_contacts_list_rv)).getAdapter();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItemViewType(i) == 2) select.onFriendItemClick(i);
        }
        select.onMenuItemClick();
        idleUntil(() -> !IMGroupDBManager.getInstance().getList(mOwner.getUid()).isEmpty());
        ChatGroup group = IMGroupDBManager.getInstance().getList(mOwner.getUid()).get(0);
        assertEquals(2000, event(pushes.poll(5, TimeUnit.SECONDS), group.getGid()).getEvent());

        ChatGroupRenameActivity rename = Robolectric.buildActivity(ChatGroupRenameActivity.class,
                new Intent().putExtra("group_id", group.getGid())).setup().get();
        ((EditText) rename.findViewById(R.id.chat_group_rename_name_et)).setText("Team");
        rename.onMenuItemClick();
        idleUntil(rename::isFinishing);
        assertEquals("Team", IMGroupDBManager.getInstance().getGroupName(mOwner.getUid(), group.getGid()));
        IMContent renamed = event(pushes.poll(5, TimeUnit.SECONDS), group.getGid());
        assertEquals(2019, renamed.getEvent());
        renamed.getIMParams().parseExtend();
        assertEquals("Team", renamed.getIMParams().getName());
        socket.disconnect();
    }

    private static IMContent event(IMMessage push, String gid) {
        assertEquals(gid, push.getChatId());
        IMContent content = push.getIMContent();
        content.parseExtend();
        return content;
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
