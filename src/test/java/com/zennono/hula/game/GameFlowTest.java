package com.zennono.hula.game;

import static com.zennono.hula.entry2.EntryFlow.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Account;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GameFlowTest {

    private int mEnded;

    @Before
    public void setUp() {
        AppData.onLogin(42, "s42", new Account(), new UserObject(JsonUtils.buildJson("uid", 42, "nickName", "Me")));
        Game game = new Game();
        game.setGameId(3);
        game.setName("game_3");
        game.setParams("{\"orientation\":2,\"multipleTouch\":1}");
        GameDBManager.getInstance().insertList(Collections.singletonList(game));
        Cocos2dxLuaJavaBridge.clear();
        // The game binds GameService as Android would: the service's binder.
        GameService service = Robolectric.setupService(GameService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GameService.class), service.onBind(null));
    }

    /**
     * enterGame starts the game with its launch data and params; Lua's gameStart is answered, a game
     * message from the socket reaches Lua, and the game's result ends it (event 1203).
     */
    @Test
    public void gameStartsGetsMessagesAndEnds() throws Exception {
        Activity lobby = Robolectric.buildActivity(Activity.class).setup().get();
        GameManager.enterGame(lobby, 3, "quest");
        ShadowActivity.IntentForResult started = shadowOf(lobby).getNextStartedActivityForResult();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, started.intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertTrue(game.getGLSurfaceView().isMultipleTouchEnabled());

        GameActivity.gameStart(7);
        idleUntil(() -> calls("7(").contains("\"gameId\":3"));
        GameActivity.getClientInfo(8);
        idleUntil(() -> calls("8(").contains("\"extra\":\"quest\""));
        assertTrue(calls("8(").contains("\"session\":\"s42\""));

        IMMessage message = new IMMessage(JsonUtils.buildJson("chatId", "room1", "from", 7, "toType", 5,
                "to", "room1", "contentType", 1, "content", "move e4", "msgType", 6, "moid", "m1"));
        new GameChannelHandler().onChannelMessage(RuntimeEnvironment.getApplication(), false, message);
        idleUntil(() -> calls("IMonMsg(").contains("move e4"));

        EventBus.getDefault().register(this);
        GameManager.exitGame(lobby, started.requestCode);
        EventBus.getDefault().unregister(this);
        assertEquals(1, mEnded);
    }

    @Subscribe
    public void onGameEvent(GameEvent event) {
        if (event.getId() == 1203) mEnded++;
    }

    /** The recorded Lua call that starts with prefix, or "". */
    private static String calls(String prefix) {
        for (String call : Cocos2dxLuaJavaBridge.getCalls()) {
            if (call.startsWith(prefix)) return call;
        }
        return "";
    }
}
