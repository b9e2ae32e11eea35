package com.zennono.hula.lobby;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.game.GameActivity;
import com.zennono.hula.lobby.widgets.GameRoomDialog;
import com.zennono.hula.message.ChatUsers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The lobby tab and a game's detail page on stubs/server: rounds are played by game messages over
 * the app's socket.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {

    private StubServer mServer;
    private EntryRespData mUserA;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUserA = ChatUsers.register("lobby-a");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * The lobby lists the games of the server; as A is still in a room of game 2, it offers to go
     * back in, which starts the game; each tile shows its game's art and opens the game's page.
     */
    @Test
    public void lobbyListsGamesAndOffersTheRoomBack() throws Exception {
        ChatUsers.login(mUserA);
        play(2, "room-a");
        BaseActivity host = host();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GamePageFragment2()).commitNow();
        await(() -> ShadowDialog.getLatestDialog() instanceof GameRoomDialog);
        List<View> tiles = views(host.getWindow().getDecorView(), R.id.lobby_game_image_iv);
        assertEquals(3, tiles.size());
        // Each tile draws its game's art.
        await(() -> tiles.stream().allMatch(tile -> ((ImageView) tile).getDrawable() != null));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView()).contains("Dominoes"));
        dialog.findViewById(R.id.game_room_confirm_tv).performClick();
        Intent game = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("id", 0));

        tiles.get(0).performClick();
        Intent info = shadowOf(host).getNextStartedActivity();
        assertEquals(GameInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1, info.getIntExtra("game_id", 0));
    }

    /** A game's page shows A's place among its players and the game's posts; Enter starts the game. */
    @Test
    public void gamePageShowsRecordsAndPosts() throws Exception {
        ChatUsers.login(mUserA);
        play(2, "room-a");
        GameInfoActivity page = Robolectric.buildActivity(GameInfoActivity.class,
                new Intent().putExtra("game_id", 2)).setup().get();
        View list = page.findViewById(R.id.game_info_list_view);
        await(() -> text(list).contains("How to win Dominoes") && views(list, R.id.game_record_item_value_view).size() > 0);
        assertEquals("1", ((TextView) views(list, R.id.game_record_item_value_view).get(0)).getText().toString());

        page.findViewById(R.id.game_info_enter_btn).performClick();
        Intent game = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(2, game.getIntExtra("id", 0));
    }

    /** Plays a round of a game: a game message to room over the socket, acknowledged by the server. */
    static void play(int gameId, String room) throws InterruptedException {
        Acks acks = new Acks();
        EventBus.getDefault().register(acks);
        IMMessage message = new IMMessage(JsonUtils.buildJson("chatId", room, "fromType", 5, "toType", 5,
                "to", room, "contentType", 1, "content", "move", "msgType", 6, "moid", "m" + room + gameId,
                "extend", JsonUtils.buildJson("gameId", gameId).toString()));
        App.sendMessage(App.getRequestId(), message.toJsonStr2());
        await(() -> acks.mCount > 0);
        EventBus.getDefault().unregister(acks);
    }

    public static class Acks {
        private int mCount;

        @Subscribe
        public void onGameEvent(GameEvent event) {
            if (event.getId() == 1202 && event.getInt("code") == 1000) mCount++;
        }
    }

    private static BaseActivity host() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    /** The views under root with that id, in layout order (root laid out as on a phone). */
    static List<View> views(View root, int id) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    /** The texts a user sees under root, joined by "|". */
    static String text(View root) {
        return String.join("|", texts(views(root, View.NO_ID - 1)));
    }

    static List<String> texts(List<View> views) {
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** id NO_ID - 1 takes every view. */
    private static void collect(View view, int id, List<View> found) {
        if (id == View.NO_ID - 1 || view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }
}
