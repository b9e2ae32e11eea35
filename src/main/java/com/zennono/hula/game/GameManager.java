package com.zennono.hula.game;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Starts GameActivity with the launch data GameHelper reads, and hears when it ends: every screen
 * that starts a game hands its activity results to exitGame.
 */
public class GameManager {

    /**
     * Request code of the game screen.
     */
    private static final int REQUEST_GAME = 1200;

    public static void enterGame(Activity activity, int gameId) {
        enterGame(activity, null, gameId);
    }

    /**
     * The result goes to the fragment when one is given.
     */
    public static void enterGame(Activity activity, Fragment fragment, int gameId) {
        start(activity, fragment, build(activity, gameId, null));
    }

    /**
     * @param extra data for the game (from a quest or a notification)
     */
    public static void enterGame(Activity activity, int gameId, String extra) {
        start(activity, null, build(activity, gameId, extra));
    }

    /**
     * Takes up a challenge shared in a chat: the game gets its data and may answer into the chat.
     */
    public static void joinGame(Activity activity, String chatId, int chatType, IMExtendS extend) {
        JSONObject json = JsonUtils.toJsonObj(extend.getExtend());
        Intent intent = build(activity, extend.getGameId(), JsonUtils.getString(json, "extra"));
        intent.putExtra("fighting", json != null && json.optBoolean("fighting"));
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_type", chatType);
        start(activity, null, intent);
    }

    /**
     * Starts a game from a chat: a challenge it sends goes to that chat.
     */
    public static void startGame(Activity activity, String chatId, int chatType, Game game) {
        Intent intent = build(activity, game.getGameId(), null);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_type", chatType);
        start(activity, null, intent);
    }

    /**
     * The game has ended when the result is the game screen's: its currency may have changed.
     */
    public static void exitGame(Activity activity, int requestCode) {
        if (requestCode == REQUEST_GAME) {
            GameEvent event = new GameEvent();
            event.setId(1203);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * params (multiple touch, orientation) are the game's own, from the game list.
     */
    private static Intent build(Activity activity, int gameId, String extra) {
        Game game = GameDBManager.getInstance().getItem(gameId);
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("uid", AppData.getUid().intValue());
        intent.putExtra("session", AppData.getSid());
        intent.putExtra("id", gameId);
        intent.putExtra("data", extra);
        intent.putExtra("params", game != null ? game.getParams() : null);
        return intent;
    }

    private static void start(Activity activity, Fragment fragment, Intent intent) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_GAME);
        } else {
            activity.startActivityForResult(intent, REQUEST_GAME);
        }
    }
}
