package com.zennono.hula.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.merge1.Merge1PageFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Users of the chat tests on stubs/server: registered through the app's API, signed in the way
 * the entry screens do it, so the app's socket binds and syncs.
 */
public final class ChatUsers {

    private ChatUsers() {
    }

    public static EntryRespData register(String name) throws InterruptedException {
        return register(name, null);
    }

    /** Same, with the nickname that the registration's Name step gives. */
    public static EntryRespData register(String name, String nickName) throws InterruptedException {
        EntryRespData[] entry = new EntryRespData[1];
        RegisterReqData data = new RegisterReqData();
        data.setAuthType(8);
        data.setUserName(name);
        if (nickName != null) data.setNickName(nickName);
        data.setTpUid(name);
        API.authApi((header, resp) -> entry[0] = (EntryRespData) resp, (byte) 10, data);
        await(() -> entry[0] != null);
        return entry[0];
    }

    /**
     * Signs user in (signing out whoever was in, also while that socket is still connecting, so that
     * no connect of the last user is left in progress) and waits for the socket.
     */
    public static void login(EntryRespData user) throws InterruptedException {
        App.getApp().onUserLogout();
        await(() -> !App.isConnected());
        Account account = new Account();
        account.setUid(user.getUid());
        AppData.onLogin(user.getUid(), user.getSid(), account, user.getUserModel());
        App.getApp().onUserLogin();
        await(App::isConnected);
    }

    /**
     * Lets EventBus deliver to the main thread again. Robolectric drops the main looper's messages
     * at the end of a test; when one was EventBus's, its main poster stays marked active with
     * events queued, and no later event posted to the main thread is delivered. The stale events
     * are dropped too.
     */
    public static void releaseMainEvents() throws ReflectiveOperationException {
        Object poster = field(EventBus.class, "mainThreadPoster").get(EventBus.getDefault());
        Field active = field(poster.getClass(), "handlerActive");
        synchronized (poster) {
            Object queue = field(poster.getClass(), "queue").get(poster);
            Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue) != null) {
                // dropped
            }
            active.setBoolean(poster, false);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The message tab, in a screen of its own. */
    public static BaseActivity openMessageTab() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        BaseActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new Merge1PageFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The unread mark of the only chat in the open message tab. */
    public static String unreadOfOnlyChat(BaseActivity activity) {
        RecyclerView list = activity.findViewById(R.id.swipe_content_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        if (list.getAdapter().getItemCount() != 1) return "rows: " + list.getAdapter().getItemCount();
        TextView unread = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_list_item_unread_tv);
        return unread.getText().toString();
    }

    /** Runs the main looper (and its clock) until done holds (60 s at most: a reconnect may wait 30 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Same, until value gives expected; a timeout shows the last value. */
    public static void await(Object expected, Supplier<Object> value) throws InterruptedException {
        for (int i = 0; i < 1200 && !expected.equals(value.get()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(expected, value.get());
    }
}
