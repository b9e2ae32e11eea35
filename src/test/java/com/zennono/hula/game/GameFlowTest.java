package com.zennono.hula.game;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.GetPlayingGameRespData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.lobby.GameInfoActivity;
import com.zennono.hula.message.ChatUsers;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private EntryRespData mUser;
    private int mEnded;
    private int mPlaying;
    private GameInfoActivity mPage;
    private ShadowActivity.IntentForResult mStarted;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUser = ChatUsers.register("gamer", "Ann");
        Cocos2dxLuaJavaBridge.clear();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Enter on a game's page starts the game with its launch data and params, bound to GameService;
     * Lua's game message goes through the service and the socket to the server, whose answer comes
     * back to Lua; the server then has the user playing that game, and leaving the game ends it.
     */
    @Test
    public void enteredGameSendsMessageAndGetsAnswer() throws Exception {
        GameActivity activity = enterGame();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.getGLSurfaceView().isMultipleTouchEnabled());

        GameActivity.gameStart(7);
        await(() -> calls("7(").contains("\"gameId\":3"));
        GameActivity.getClientInfo(8);
        await(() -> calls("8(").contains("\"session\":\"" + mUser.getSid() + "\""));
        GameActivity.sendMessage(1, "room-3", "", "move e4", "", "{\"gameId\":3}");
        await(() -> calls("IMonMsg(").contains("move e4"));

        API.locationApi((code, resp) -> mPlaying = ((GetPlayingGameRespData) resp).getGameId(),
                (byte) -47, CommonGeneralReqData.newInstance());
        await(() -> mPlaying == 3);

        EventBus.getDefault().register(this);
        shadowOf(mPage).receiveResult(mStarted.intent, 0, null);
        EventBus.getDefault().unregister(this);
        assertEquals(1, mEnded);
    }

    /**
     * A player's first round of a game brings a mail: Lua's mail list (op 70) holds it, and reading
     * and taking it (op 73) answers with the mail read and taken and the gold it gave.
     */
    @Test
    public void gameMailReachesLua() throws Exception {
        enterGame();
        GameActivity.gameStart(7);
        await(() -> calls("7(").contains("\"gameId\":3"));
        GameActivity.sendMessage(1, "room-3", "", "move e4", "", "{\"gameId\":3}");
        await(() -> calls("IMonMsg(").contains("move e4"));
        GameActivity.getUserMailList(0, 9);
        await(() -> !calls("9(").isEmpty());
        JSONObject mail = params("9(").getJSONArray("list").getJSONObject(0);
        assertEquals("game_3", mail.getString("title"));
        assertEquals(0, mail.getInt("state"));

        GameActivity.updateUserMail(1, 1, 1, mail.getInt("mailId"), 10);
        await(() -> !calls("10(").isEmpty());
        assertEquals(10, params("10(").getInt("gold"));
        JSONObject read = params("10(").getJSONObject("mail");
        assertEquals(1, read.getInt("state"));
        assertEquals(1, read.getInt("flag"));
    }

    /**
     * The game makes its chat group (op 51), adds a player (52), whose chat row is named after both,
     * and dismisses it (op -97): Lua hears 1, the app and the server drop it, the player's app ends its membership.
     */
    @Test
    public void gameDismissesItsChatGroup() throws Exception {
        EntryRespData player = ChatUsers.register("player", "Hal");
        enterGame();
        GameActivity.gameStart(7);
        GameActivity.createChatGroup("Table", 1, 11);
        await(() -> calls("11(").contains("\"result\":1"));
        String gid = new JSONObject(calls("11(").substring(3, calls("11(").length() - 1)).getString("gid");
        GameActivity.setChatGroupId(gid);
        GameActivity.addGroupMember(player.getUid(), 13);
        await(() -> calls("13(").contains("\"result\":1"));
        await("Ann、Hal", () -> {
            ChatGroup group = IMGroupDBManager.getInstance().getSimple(mUser.getUid(), gid);
            group.update();
            return group.getGroupName();
        });
        GameActivity.dismissChatGroup(12);
        await(() -> !calls("12(").isEmpty());
        assertEquals("12({\"result\":1})", calls("12("));
        assertEquals(2, IMGroupDBManager.getInstance().getGroup(mUser.getUid(), gid).getState());
        CommonGeneralReqData info = CommonGeneralReqData.newInstance();
        info.putString("gid", gid);
        int[] known = {0};
        API.msgApi((code, resp) -> known[0] = resp.isSuccess() ? 1 : -1, (byte) 61, info);
        await(-1, () -> known[0]);

        ChatUsers.login(player);
        await(-1, () -> {
            Chat chat = IMChatDBManager.getInstance().getItem(player.getUid(), gid);
            return chat == null ? null : chat.getState();
        });
        assertFalse(IMMemberDBManager.getInstance().getArrayList(player.getUid(), gid).contains(player.getUid()));
        // the game's user again: the next test's game does not hear its socket after the player's session
        ChatUsers.login(mUser);
    }

    /** Signs in and taps Enter on game 3's page; the game it starts, created. */
    private GameActivity enterGame() throws Exception {
        ChatUsers.login(mUser);
        Game game = new Game();
        game.setGameId(3);
        game.setName("game_3");
        game.setParams("{\"orientation\":2,\"multipleTouch\":1}");
        GameDBManager.getInstance().insertList(Collections.singletonList(game));
        mPage = Robolectric.buildActivity(GameInfoActivity.class, new Intent().putExtra("game_id", 3)).setup().get();
        mPage.findViewById(com.zennono.hula.lobby.R.id.game_info_enter_btn).performClick();
        mStarted = shadowOf(mPage).getNextStartedActivityForResult();
        return Robolectric.buildActivity(GameActivity.class, mStarted.intent).setup().get();
    }

    @Subscribe
    public void onGameEvent(GameEvent event) {
        if (event.getId() == 1203) mEnded++;
    }

    /** The params (JSON text) of the server's reply in the recorded Lua call that starts with prefix. */
    private static JSONObject params(String prefix) throws Exception {
        String call = calls(prefix);
        return new JSONObject(new JSONObject(call.substring(prefix.length(), call.length() - 1)).getString("params"));
    }

    /** The recorded Lua call that starts with prefix, or "". */
    private static String calls(String prefix) {
        for (String call : Cocos2dxLuaJavaBridge.getCalls()) {
            if (call.startsWith(prefix)) return call;
        }
        return "";
    }
}
