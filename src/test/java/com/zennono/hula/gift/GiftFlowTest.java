package com.zennono.hula.gift;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetItemListRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.home.SignBonusActivity;
import com.zennono.hula.message.ChatUsers;
import com.zennono.hula.ranking.R;
import com.zennono.hula.ranking.RankingAdapter;
import com.zennono.hula.ranking.RankingListActivityV3;
import com.zennono.hula.ranking.RankingListFragment;
import com.zennono.hula.ranking.RankingSubFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Sending a gift, the receiver's gift page and the rankings it makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn (the ranking names' lines)
public class GiftFlowTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** One server for the class: the app's singletons keep their data from test to test, so each test has users of its own. */
    private static StubServer sServer;
    private static int sRun;
    private EntryRespData mSender, mReceiver;

    @Before
    public void setUp() throws Exception {
        if (sServer == null) sServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        sRun++;
        mSender = ChatUsers.register("gift-sender" + sRun);
        mReceiver = ChatUsers.register("gift-receiver" + sRun);
    }

    /**
     * The grid names each gift (item_config). Without gold the flower is not sent and the shop
     * prompt shows; after the day's sign-in bonus five flowers (price 1 gold each) go out (op -22),
     * and the gold drops.
     */
    @Test
    public void sendFlowers() throws Exception {
        ChatUsers.login(mSender);
        loadCatalogue();
        SendGiftActivity send = open(mReceiver);
        RecyclerView grid = send.findViewById(R.id.send_gift_list_rv);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.gift_item_desc_tv)).getText().toString());
        }
        assertEquals(Arrays.asList("Kiss", "Teddy Bear", "Ring", "Sports Car"), names);
        assertEquals("Send", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.gift_item_send_tv)).getText().toString());
        ((EditText) send.findViewById(R.id.send_gift_flower_number_et)).setText("5");
        send.findViewById(R.id.send_gift_flower_button_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AssetsPromptDialog);
        assertEquals(0, AppData.getGold());

        earnGold();
        send.findViewById(R.id.send_gift_flower_button_tv).performClick();
        await(send::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals(5, shadowOf(send).getResultIntent().getIntExtra("result", 0));
        assertEquals(5, AppData.getGold());
    }

    /** The receiver's gift page lists the gift received (op -23) by name and ranks its sender (op -35). */
    @Test
    public void giftShowsOnReceiversGiftPage() throws Exception {
        sendFiveFlowers();
        ChatUsers.login(mReceiver);
        loadCatalogue();
        GiftRecordActivity page = Robolectric.buildActivity(GiftRecordActivity.class,
                new Intent().putExtra("uid", mReceiver.getUid())).setup().get();
        RecyclerView records = fragmentList(page, "0", R.id.common_fragment_list_rv);
        await(1, () -> records.getAdapter().getItemCount());
        GiftRecordAdapter adapter = (GiftRecordAdapter) records.getAdapter();
        assertEquals(mSender.getUid(), adapter.getList().get(0).getUid());
        assertEquals(5, adapter.getList().get(0).getCount());
        records.measure(0, 0);
        records.layout(0, 0, 1080, 1920);
        assertEquals("Flower", ((TextView) records.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.gift_record_name_tv)).getText().toString());

        page.findViewById(com.zennono.hula.core.R.id.base_fragment_right_tv).performClick();
        RecyclerView senders = fragmentList(page, "1", R.id.common_fragment_list_rv);
        await(1, () -> senders.getAdapter().getItemCount());
        assertEquals(mSender.getUid(), ((GiftFriendAdapter) senders.getAdapter()).getItem(0).getUid());
    }

    /**
     * Today's ranking of gifts received (op -34, type 3) lists the receiver, whose own row shows the
     * gift's hits; the month's grid names a second receiver on one line in its cell.
     */
    @Test
    public void giftCountsInRankings() throws Exception {
        sendFiveFlowers();
        send(ChatUsers.register("gift-other" + sRun, "Marek Duda"), "1");
        ChatUsers.login(mReceiver);
        RankingListActivityV3 ranking = Robolectric.buildActivity(RankingListActivityV3.class,
                new Intent().putExtra("index", 2)).setup().get();
        Fragment[] today = new Fragment[1];
        await(() -> (today[0] = page(ranking, 3, 3)) != null);
        Fragment received = today[0];
        RecyclerView rows = received.getView().findViewById(R.id.swipe_content_view);
        TextView mine = received.getView().findViewById(R.id.ranking_self_charm_tv);
        await("5", () -> mine.getText().toString());
        assertEquals("Today", ((TextView) received.getParentFragment().getView()
                .findViewById(R.id.ranking_fragment_left_tab_tv)).getText().toString());
        assertTrue(rows.getHeight() > 0); // the page shows under its tabs
        RankingAdapter adapter = (RankingAdapter) rows.getAdapter();
        boolean listed = false;
        for (int i = 0; i < adapter.getItemCount(); i++) listed |= adapter.getItem(i).getUid() == mReceiver.getUid();
        assertTrue(listed);
        assertEquals("Top receivers", ((TextView) ((ViewGroup) ranking.findViewById(R.id.ranking_tab_view_3).getParent())
                .getChildAt(1)).getText().toString());

        received.getParentFragment().getView().findViewById(R.id.ranking_fragment_right_tab_tv).performClick();
        RecyclerView month = page(ranking, 3, 1).getView().findViewById(R.id.swipe_content_view);
        TextView[] name = new TextView[1];
        await(() -> { // the second receiver, with the fewest hits, is last, in a half or third cell
            int last = month.getAdapter().getItemCount() - 1;
            if (last < 1) return false;
            month.scrollToPosition(last);
            RecyclerView.ViewHolder cell = month.findViewHolderForAdapterPosition(last);
            return cell != null && !(name[0] = cell.itemView.findViewById(R.id.ranking_item_name_tv)).getText().toString().isEmpty();
        });
        assertEquals("Marek Duda", name[0].getText().toString());
        assertEquals(1, name[0].getLineCount());
    }

    /**
     * Opened at the first page, as the Live lobby's "Top rooms" card opens them, the rankings light
     * that page's tab, and the other two tabs show their images.
     */
    @Test
    public void rankingsOpenWithTheFirstTabLit() throws Exception {
        ChatUsers.login(mReceiver);
        RankingListActivityV3 ranking = Robolectric.buildActivity(RankingListActivityV3.class,
                new Intent().putExtra("index", 0)).setup().get();
        ImageView first = ranking.findViewById(R.id.ranking_tab_view_1);
        assertEquals(R.drawable.icon_ranking_tab_1_selected, image(first));
        assertTrue(first.getBackground() instanceof ColorDrawable);
        assertEquals(ranking.getResources().getColor(R.color.colorRanking),
                ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(R.drawable.icon_ranking_tab_2, image(ranking.findViewById(R.id.ranking_tab_view_2)));
        assertEquals(R.drawable.icon_ranking_tab_3, image(ranking.findViewById(R.id.ranking_tab_view_3)));
    }

    /** The drawable resource a tab shows, 0 for none. */
    private static int image(ImageView tab) {
        return tab.getDrawable() == null ? 0 : shadowOf(tab.getDrawable()).getCreatedFromResId();
    }

    /** The sender earns gold and sends five flowers to the receiver. */
    private void sendFiveFlowers() throws InterruptedException {
        ChatUsers.login(mSender);
        loadCatalogue();
        earnGold();
        send(mReceiver, "5");
    }

    /** The signed-in user sends count flowers to user. */
    private static void send(EntryRespData user, String count) throws InterruptedException {
        SendGiftActivity send = open(user);
        ((EditText) send.findViewById(R.id.send_gift_flower_number_et)).setText(count);
        send.findViewById(R.id.send_gift_flower_button_tv).performClick();
        await(send::isFinishing);
    }

    private static SendGiftActivity open(EntryRespData user) {
        return Robolectric.buildActivity(SendGiftActivity.class, new Intent().putExtra("uid", user.getUid())
                .putExtra("chat_id", String.valueOf(user.getUid())).putExtra("chat_type", 1)).setup().get();
    }

    /** The item catalogue (op -20), stored the way the sign-in sync stores it. */
    private static void loadCatalogue() throws InterruptedException {
        boolean[] done = new boolean[1];
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("type", 1);
        API.userApi((header, resp) -> {
            ItemDBManager.getInstance().insertList(((GetItemListRespData) resp).getList());
            done[0] = true;
        }, (byte) -20, data);
        await(() -> done[0]);
    }

    /** The day's sign-in bonus: 10 gold (a new user's first). */
    private static void earnGold() throws InterruptedException {
        SignBonusActivity sign = Robolectric.buildActivity(SignBonusActivity.class).setup().get();
        RecyclerView days = sign.findViewById(com.zennono.hula.home.R.id.sign_bonus_list_rv);
        await(7, () -> days.getAdapter().getItemCount());
        sign.onItemClick(0);
        await(10, AppData::getGold);
    }

    /** The page of subclass (3 today, 1 this month) in the ranking of type. */
    private static Fragment page(RankingListActivityV3 ranking, int type, int subclass) {
        for (Fragment list : ranking.getSupportFragmentManager().getFragments()) {
            if (!(list instanceof RankingListFragment) || list.getArguments().getInt("type") != type) continue;
            for (Fragment page : list.getChildFragmentManager().getFragments()) {
                if (page instanceof RankingSubFragment && page.getArguments().getInt("subclass") == subclass) return page;
            }
        }
        return null;
    }

    private static RecyclerView fragmentList(GiftRecordActivity page, String tag, int id) throws InterruptedException {
        await(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return page.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }
}
