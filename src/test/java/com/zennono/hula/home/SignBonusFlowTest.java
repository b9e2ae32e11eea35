package com.zennono.hula.home;

import static com.zennono.hula.entry2.EntryFlow.idleUntil;
import static com.zennono.hula.entry2.EntryFlow.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.SplashActivity;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.entry2.EntryFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignBonusFlowTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        EntryFlow.register(mServer, "5550101", 1, true, true);
        AppData.updateCurrency(0, 0); // a new user has none; the app's statics outlive a test
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The sign-in screen finds the sign-in activity (50), its state (68); signing in (69) pays once a day. */
    @Test
    public void signInPaysOnceADay() throws Exception {
        int gold = AppData.getGold();
        SignBonusActivity activity = Robolectric.buildActivity(SignBonusActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.sign_bonus_list_rv);
        idleUntil(() -> list.getAdapter().getItemCount() == 7);

        TextView claim = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sign_bonus_item_receive_tv);
        assertEquals("Claim", claim.getText().toString());
        ImageView lock = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sign_bonus_item_lock_iv);
        assertTrue(lock.getVisibility() == View.VISIBLE && lock.getDrawable() != null); // day 2 shows its lock
        claim.performClick();
        idleUntil(() -> AppData.getGold() == gold + 10);
        assertEquals(gold + 10, AppData.getGold());
        shadowOf(Looper.getMainLooper()).idle();
        ImageView received = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sign_bonus_item_received_iv);
        assertTrue(received.getVisibility() == View.VISIBLE && received.getDrawable() != null); // day 1 shows its mark

        activity.onItemClick(0);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(gold + 10, AppData.getGold());
    }

    /**
     * A day's sign-in completes the daily quests, listed with their rewards: claiming one (-33)
     * pays its reward; the profit (-89) counts both.
     */
    @Test
    public void questOfTheDayIsClaimedAndCounted() throws Exception {
        // The app's start syncs the quest catalog.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("com.zennono.hula.MainActivity", nextIntent().getComponent().getClassName());
        SignBonusActivity sign = Robolectric.buildActivity(SignBonusActivity.class).setup().get();
        RecyclerView signs = sign.findViewById(R.id.sign_bonus_list_rv);
        idleUntil(() -> signs.getAdapter().getItemCount() == 7);
        sign.onItemClick(0);
        int gold = AppData.getGold();
        idleUntil(() -> AppData.getGold() > gold);

        TaskListActivity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        RecyclerView quests = tasks.findViewById(R.id.swipe_content_view);
        idleUntil(() -> quests.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The quests fill the swipe layout.
        View swipe = tasks.findViewById(R.id.swipe_layout);
        assertSame(swipe, quests.getParent());
        assertTrue(quests.getTop() == 0 && quests.getHeight() == swipe.getHeight() && quests.getHeight() > 0);
        View quest = quests.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("+10", ((TextView) quest.findViewById(R.id.task_item_reward_tv)).getText().toString());
        assertEquals("Claim", ((TextView) quest.findViewById(R.id.task_item_receive_btn)).getText().toString());
        int before = AppData.getGold();
        tasks.onItemClick(0);
        idleUntil(() -> AppData.getGold() > before);

        UserProfitActivity profit = Robolectric.buildActivity(UserProfitActivity.class).setup().get();
        TextView today = profit.findViewById(R.id.user_profit_time1_view1);
        idleUntil(() -> !"".equals(today.getText().toString()));
        assertEquals(String.valueOf(AppData.getGold() - gold), today.getText().toString());
        ViewGroup row = (ViewGroup) today.getParent();
        ViewGroup table = (ViewGroup) row.getParent();
        assertEquals("Today", ((TextView) row.getChildAt(0)).getText().toString());
        ViewGroup head = (ViewGroup) table.getChildAt(table.indexOfChild(row) - 1);
        assertEquals("Personal", ((TextView) head.getChildAt(row.indexOfChild(today))).getText().toString());
    }
}
