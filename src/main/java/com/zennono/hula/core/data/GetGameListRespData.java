package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Game;

import java.util.List;

import org.json.JSONObject;

/**
 * The game catalog: {list}. A game is {gameId, name, icon, state, type, details, params,
 * extend}.
 */
public class GetGameListRespData extends BaseRespData {

    private List<Game> mList;

    public List<Game> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), GetGameListRespData::parseGame);
    }

    private static Game parseGame(JSONObject json) {
        Game game = new Game();
        game.setGameId(json.optInt("gameId"));
        game.setName(json.optString("name"));
        game.setIcon(json.optString("icon"));
        game.setState(json.optInt("state"));
        game.setType(json.optInt("type"));
        game.setDetails(json.optString("details"));
        game.setParams(json.optString("params"));
        game.setExtend(json.optString("extend"));
        return game;
    }

}
