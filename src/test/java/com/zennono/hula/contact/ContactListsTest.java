package com.zennono.hula.contact;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.contact.adapter.FollowerListAdapter;
import com.zennono.hula.contact.adapter.FollowerResultAdapter;
import com.zennono.hula.contact.adapter.NearbyAdapter;
import com.zennono.hula.contact.synchro.FriendsManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.home.HomePageActivityV2;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.message.utils.ChatTextParser;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Following and followers with their search, people nearby and the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class ContactListsTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** One server for the class: the app's singletons keep their data from test to test, so each test has users of its own. */
    private static StubServer sServer;
    private static int sRun;
    private EntryRespData mFan, mStar;

    @Before
    public void setUp() throws Exception {
        if (sServer == null) sServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        sRun++;
        mFan = ChatUsers.register("lists-fan" + sRun, "Ann");
        mStar = ChatUsers.register("lists-star" + sRun);
    }

    /** After following the star from the star's page, the fan's following list (op 35) holds the star, and its search (75) finds the star by Hula ID. */
    @Test
    public void followingListShowsTheFollowed() throws Exception {
        follow();
        FollowingListActivity following = Robolectric.buildActivity(FollowingListActivity.class).setup().get();
        RecyclerView list = following.findViewById(R.id.swipe_content_view);
        await(1, () -> list.getAdapter().getItemCount());
        assertEquals(mStar.getUid(), ((FollowerListAdapter) list.getAdapter()).getItem(0));
        assertEquals(following.getString(R.string.my_follow) + "（1）", title(following));

        EditText search = following.findViewById(R.id.common_search_bar_et);
        search.setText(String.valueOf(mStar.getUserModel().getUnionId()));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = following.findViewById(R.id.following_search_result_rv);
        await(1, () -> results.getAdapter().getItemCount());
        assertEquals(mStar.getUid(), ((FollowerResultAdapter) results.getAdapter()).getItem(0).getUid());
    }

    /**
     * Following 25 users, the fan's list shows the first page of 20 (op 35); a finger scrolling the
     * list to its end loads the next page, from 20.
     */
    @Test
    public void followingListLoadsTheNextPageAtItsEnd() throws Exception {
        ChatUsers.login(mFan);
        for (int i = 0; i < 25; i++) {
            CommonGeneralReqData follow = CommonGeneralReqData.newInstance();
            follow.putInt("uid", ChatUsers.register("lists-many" + sRun + "-" + i).getUid());
            boolean[] done = new boolean[1];
            API.userApi((header, resp) -> done[0] = resp.isSuccess(), (byte) 34, follow);
            await(() -> done[0]);
        }
        FollowingListActivity following = Robolectric.buildActivity(FollowingListActivity.class).setup().get();
        RecyclerView list = following.findViewById(R.id.swipe_content_view);
        await(20, () -> list.getAdapter().getItemCount());
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() == 20; i++) {
            dragUp(following, list);
        }
        await(25, () -> list.getAdapter().getItemCount());
    }

    /** The star's follower list (op 40) holds the fan, whether the star or the fan opens it. */
    @Test
    public void followerListShowsTheFan() throws Exception {
        follow();
        FollowerListActivity seen = Robolectric.buildActivity(FollowerListActivity.class,
                new Intent().putExtra("uid", mStar.getUid())).setup().get();
        RecyclerView others = seen.findViewById(R.id.swipe_content_view);
        await(1, () -> others.getAdapter().getItemCount());
        assertEquals(mFan.getUid(), ((FollowerListAdapter) others.getAdapter()).getItem(0));

        ChatUsers.login(mStar);
        FollowerListActivity own = Robolectric.buildActivity(FollowerListActivity.class).setup().get();
        RecyclerView list = own.findViewById(R.id.swipe_content_view);
        await(1, () -> list.getAdapter().getItemCount());
        assertEquals(mFan.getUid(), ((FollowerListAdapter) list.getAdapter()).getItem(0));
        assertEquals(own.getString(R.string.my_fans) + "（1）", title(own));
    }

    /** The picker makes a group of two friends (msg 51), then adds a third friend to it (52), which the members' tip names. */
    @Test
    public void pickerCreatesGroupAndAddsMember() throws Exception {
        EntryRespData third = ChatUsers.register("lists-third" + sRun, "Hal Brenner");
        sServer.makeFriends(mFan.getUid(), mStar.getUid());
        sServer.makeFriends(mFan.getUid(), third.getUid());
        EntryRespData fourth = ChatUsers.register("lists-fourth" + sRun);
        sServer.makeFriends(mFan.getUid(), fourth.getUid());
        ChatUsers.login(mFan);
        FriendsManager.getInstance().sync();
        await(() -> !AppData.needSync(1, "friend_list"));

        SelectContactsActivity create = Robolectric.buildActivity(SelectContactsActivity.class,
                new Intent().putExtra("operation", 1)).setup().get();
        pick(create, mStar.getUid());
        pick(create, fourth.getUid());
        create.onMenuItemClick();
        await(() -> !IMGroupDBManager.getInstance().getList(mFan.getUid()).isEmpty());
        String gid = IMGroupDBManager.getInstance().getList(mFan.getUid()).get(0).getGid();
        ArrayList<Integer> members = IMMemberDBManager.getInstance().getArrayList(mFan.getUid(), gid);
        assertEquals(3, members.size());

        SelectContactsActivity add = Robolectric.buildActivity(SelectContactsActivity.class, new Intent()
                .putExtra("operation", 2).putExtra("group_id", gid).putExtra("selected_list", members)).setup().get();
        pick(add, third.getUid());
        add.onMenuItemClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(IMMemberDBManager.getInstance().getArrayList(mFan.getUid(), gid).contains(third.getUid()));

        ChatUsers.login(mStar);
        ChatTextParser tips = new ChatTextParser();
        await(() -> IMMessageDBManager.getInstance().getPage(mStar.getUid(), gid, 20).stream()
                .anyMatch(message -> "Ann invited Hal Brenner to the group".equals(tips.parse(message).toString())));
    }

    /** Picking one contact (operation 4) returns it under "result", the key its callers read. */
    @Test
    public void pickerReturnsOnePick() throws Exception {
        sServer.makeFriends(mFan.getUid(), mStar.getUid());
        ChatUsers.login(mFan);
        FriendsManager.getInstance().sync();
        await(() -> !AppData.needSync(1, "friend_list"));
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class,
                new Intent().putExtra("operation", 4)).setup().get();
        pick(select, mStar.getUid());
        select.onMenuItemClick();
        assertEquals(mStar.getUid(), shadowOf(select).getResultIntent().getIntExtra("result", 0));
    }

    /** The people nearby (location 96) list the user who looked from close by before. */
    @Test
    public void nearbyListsWhoLookedBefore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ChatUsers.login(mStar);
        Robolectric.buildActivity(NearbyListActivity.class).setup();

        ChatUsers.login(mFan);
        NearbyListActivity nearby = Robolectric.buildActivity(NearbyListActivity.class).setup().get();
        RecyclerView list = nearby.findViewById(R.id.swipe_content_view);
        await(() -> {
            if (list.getAdapter().getItemCount() == 0) nearby.onSwipeRefresh();
            return list.getAdapter().getItemCount() == 1;
        });
        assertEquals(mStar.getUid(), ((NearbyAdapter) list.getAdapter()).getItem(0).getUid());
    }

    /** The fan follows the star from the star's page (op 34). */
    private void follow() throws InterruptedException {
        ChatUsers.login(mFan);
        HomePageActivityV2 page = Robolectric.buildActivity(HomePageActivityV2.class,
                new Intent().putExtra("uid", mStar.getUid())).setup().get();
        TextView button = page.findViewById(com.zennono.hula.home.R.id.home_page_left_btn);
        await(page.getString(com.zennono.hula.home.R.string.follow), () -> button.getText().toString());
        button.performClick();
        await(page.getString(com.zennono.hula.home.R.string.followed), () -> button.getText().toString());
    }

    /** Taps the friend uid in the picker's list, once it shows. */
    private static void pick(SelectContactsActivity select, int uid) throws InterruptedException {
        RecyclerView list = select.findViewById(R.id.select_contacts_list_rv);
        SelectContactsActivity.ListAdapter adapter = (SelectContactsActivity.ListAdapter) list.getAdapter();
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItemViewType(i) == 2 && adapter.getItem(i).getUid() == uid) row[0] = i;
            }
            return row[0] >= 0;
        });
        select.onFriendItemClick(row[0]);
    }

    /** A finger drags on the screen from near the list's bottom to near its top. */
    private static void dragUp(Activity activity, RecyclerView list) throws InterruptedException {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, from = at[1] + list.getHeight() * 0.9f, to = at[1] + list.getHeight() * 0.1f;
        View screen = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, to, 0));
        await(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(com.zennono.hula.core.R.id.custom_actionbar_title_tv)).getText().toString();
    }
}
