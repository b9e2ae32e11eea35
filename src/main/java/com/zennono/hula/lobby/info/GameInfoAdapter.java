/*
 * Builds the game info list and creates a holder for each row. Rows are ViewData items carrying a
 * payload, a view type and a group name. initData adds the header and option grid, the set methods
 * add or update the hotspot, player and record rows, and setPostsList adds topic posts. Each
 * single-row setter looks its row up by group and type, inserts a new row at the index
 * findPosition gives for that type if none exists, or else swaps the payload of the existing row.
 * onCreateViewHolder maps each view type to a layout and holder, and onBindViewHolder hands each
 * holder its row.
 */
package com.zennono.hula.lobby.info;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.data.PlayerData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

import java.util.ArrayList;
import java.util.List;

public class GameInfoAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    /**
     * The grid row is given this very list, so a grid cell's position matches the list index.
     */
    private List<GameInfoOption> mOptions = new ArrayList<>();

    public GameInfoAdapter(Context context, SimpleViewListener viewListener) {
        super(context, viewListener);

        // The order here is the grid's cell order: record, community, strategy, ranking, quest.
        mOptions.add(new GameInfoOption(GameInfo.GAME_OPTION_RECORD));
        mOptions.add(new GameInfoOption(GameInfo.GAME_OPTION_COMMUNITY));
        mOptions.add(new GameInfoOption(GameInfo.GAME_OPTION_STRATEGY));
        mOptions.add(new GameInfoOption(GameInfo.GAME_OPTION_RANKING));
        mOptions.add(new GameInfoOption(GameInfo.GAME_OPTION_QUEST));
    }

    /**
     * Adds the header row keyed by the game id and the options row holding mOptions; neither is
     * checked for an existing copy first.
     */
    public void initData(int gameId) {
        addItem(new ViewData<>(gameId, GameInfo.VIEW_TYPE_HEADER, GameInfo.GROUP_HEADER));
        addItem(new ViewData<>(mOptions, GameInfo.VIEW_TYPE_OPTIONS, GameInfo.GROUP_OPTIONS));
    }

    /**
     * Turns a grid cell position back into its option; for example 3 gives the ranking option. A
     * position outside 0 to 4 makes the list throw IndexOutOfBoundsException.
     */
    public GameInfoOption getOptions(int position) {
        return mOptions.get(position);
    }

    public void setHotspot(Dynamic post) {
        ViewData<Dynamic> data = findItem(GameInfo.GROUP_HOTSPOT, GameInfo.VIEW_TYPE_HOTSPOT);
        if (data == null) {
            data = new ViewData<>(
                    post,
                    GameInfo.VIEW_TYPE_HOTSPOT,
                    GameInfo.GROUP_HOTSPOT);
            // A missing row is inserted at the index findPosition returns for the hotspot type
            // rather than added with the plain addItem.
            addItem(findPosition(GameInfo.VIEW_TYPE_HOTSPOT), data);
        } else {
            // An existing row only has its payload replaced, so repeated calls still leave a
            // single hotspot row.
            data.setData(post);
        }
    }

    public void setPlayerList(List<PlayerData> list) {
        // Same find-or-insert pattern as setHotspot, keyed by the player group and view type.
        ViewData<List<PlayerData>> data = findItem(GameInfo.GROUP_PLAYER, GameInfo.VIEW_TYPE_PLAYER);
        if (data == null) {
            data = new ViewData<>(
                    list,
                    GameInfo.VIEW_TYPE_PLAYER,
                    GameInfo.GROUP_PLAYER);
            addItem(findPosition(GameInfo.VIEW_TYPE_PLAYER), data);
        } else {
            data.setData(list);
        }
    }

    public void setRecordList(List<Pair<String, String>> list) {
        // Same find-or-insert pattern as setHotspot, keyed by the record group and view type.
        ViewData<List<Pair<String, String>>> data = findItem(GameInfo.GROUP_RECORD, GameInfo.VIEW_TYPE_RECORD);
        if (data == null) {
            data = new ViewData<>(
                    list,
                    GameInfo.VIEW_TYPE_RECORD,
                    GameInfo.GROUP_RECORD);
            addItem(findPosition(GameInfo.VIEW_TYPE_RECORD), data);
        } else {
            data.setData(list);
        }
    }

    public void setPostsList(List<Dynamic> list) {
        // The title row is added only when the topic group has no title row yet. The list must not
        // be null, and each post in it becomes its own topic row through addItem.
        if (!contains(GameInfo.GROUP_TOPIC, GameInfo.VIEW_TYPE_TITLE)) {
            String title = mContext.getString(R.string.game_info_topic_title);
            addItem(new ViewData<>(title, GameInfo.VIEW_TYPE_TITLE, GameInfo.GROUP_TOPIC));
        }
        for (Dynamic dynamic : list) {
            addItem(new ViewData<>(dynamic, GameInfo.VIEW_TYPE_TOPIC, GameInfo.GROUP_TOPIC));
        }
    }

    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView;
        BaseViewHolder itemViewHolder;
        // Any view type without its own case, including VIEW_TYPE_TOPIC (7), falls to the default
        // branch and gets a posts holder.
        switch (viewType) {
            case GameInfo.VIEW_TYPE_HEADER:
                itemView = inflater.inflate(R.layout.item_game_info_header_block_layout, parent, false);
                itemViewHolder = new GameHeaderViewHolder(itemView, mListener);
                break;
            case GameInfo.VIEW_TYPE_OPTIONS:
                itemView = inflater.inflate(R.layout.item_game_info_grid_block_layout, parent, false);
                itemViewHolder = new GameGridViewHolder(itemView, mListener);
                break;
            case GameInfo.VIEW_TYPE_HOTSPOT:
                itemView = inflater.inflate(R.layout.item_game_info_hotspot_block_layout, parent, false);
                itemViewHolder = new GameHotspotViewHolder(itemView, mListener);
                break;
            case GameInfo.VIEW_TYPE_RECORD:
                itemView = inflater.inflate(R.layout.item_game_info_record_block_layout, parent, false);
                itemViewHolder = new GameRecordViewHolder(itemView, mListener);
                break;
            case GameInfo.VIEW_TYPE_PLAYER:
                itemView = inflater.inflate(R.layout.item_game_info_player_block_layout, parent, false);
                itemViewHolder = new GamePlayerViewHolder(itemView, mListener);
                break;
            case GameInfo.VIEW_TYPE_TITLE:
                itemView = inflater.inflate(R.layout.item_game_info_topic_title_layout, parent, false);
                itemViewHolder = new GameTitleViewHolder(itemView, mListener);
                break;
            default:
                itemView = inflater.inflate(R.layout.item_game_info_topic_item_layout, parent, false);
                itemViewHolder = new GamePostsViewHolder(itemView, mListener);
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
        // Each holder receives its row's ViewData and the adapter position; the raw ViewData type
        // lets one adapter serve holders with different payloads.
        holder.bind(getItem(position), position);
    }

}
