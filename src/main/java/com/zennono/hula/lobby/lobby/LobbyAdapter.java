/*
 * Builds the lobby's flat item list and picks a view holder for each item type. The list runs
 * header, then an optional banner, then one titled block per game category. Every item is tagged
 * with a group id and a type. The update methods use these tags to locate one block for a targeted
 * redraw, or to drop and rebuild every game row. initData only adds items, so it is meant to run
 * once on an empty adapter.
 */
package com.zennono.hula.lobby.lobby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

import java.util.List;

public class LobbyAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    public LobbyAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    public void initData() {
        // The header and banner carry placeholder data; their holders read app state or their own
        // adapters instead.
        addItem(new ViewData<>(ViewData.holder(), Lobby.TYPE_HEADER, Lobby.ID_HEADER));
        // The banner is left out while the first-game-page flag is set. updateBannerBlock then
        // finds no banner and does nothing.
        if (!Prefs.isFirstGamePage()) {
            addItem(new ViewData<>(ViewData.holder(), Lobby.TYPE_BANNER, Lobby.ID_BANNER));
        }
        addGameListBlock();
    }

    /**
     * Classic games come before social games. A category whose list is null or empty gets neither
     * a title nor rows, so no heading ever appears without games under it.
     */
    private void addGameListBlock() {
        List<Game> boardGame = GameDBManager.getInstance().getList(Lobby.TITLE_CLASSIC_GAME);
        if (boardGame != null && !boardGame.isEmpty()) {
            // The title's data is the category code, which LobbyTitleViewHolder switches on.
            // Titles and tiles share ID_GAME, so deleteGroup removes both together.
            addItem(new ViewData<>(Lobby.TITLE_CLASSIC_GAME, Lobby.TYPE_TITLE, Lobby.ID_GAME));
            for (Game game : boardGame) {
                addItem(new ViewData<>(game, Lobby.TYPE_GAME, Lobby.ID_GAME));
            }
        }
        List<Game> socialGame = GameDBManager.getInstance().getList(Lobby.TITLE_SOCIAL_GAME);
        if (socialGame != null && !socialGame.isEmpty()) {
            addItem(new ViewData<>(Lobby.TITLE_SOCIAL_GAME, Lobby.TYPE_TITLE, Lobby.ID_GAME));
            for (Game game : socialGame) {
                addItem(new ViewData<>(game, Lobby.TYPE_GAME, Lobby.ID_GAME));
            }
        }
    }

    public void updateBannerBlock() {
        // A negative index means the block is absent, for example when the banner was skipped on
        // the first game page.
        int index = findIndex(Lobby.ID_BANNER, Lobby.TYPE_BANNER);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Rebuilds all game rows and redraws everything, because the number of rows can change between
     * calls.
     */
    public void updateGameBlock() {
        deleteGroup(Lobby.ID_GAME);
        addGameListBlock();
        notifyDataSetChanged();
    }

    public void refreshHeaderBlock() {
        int index = findIndex(Lobby.ID_HEADER, Lobby.TYPE_HEADER);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView;
        BaseViewHolder viewHolder;
        // Any type other than header, banner or title falls through to the game tile layout.
        switch (viewType) {
            case Lobby.TYPE_HEADER:
                itemView = inflater.inflate(R.layout.item_lobby_header_block_layout, parent, false);
                viewHolder = new LobbyHeaderViewHolder(itemView, mListener);
                break;
            case Lobby.TYPE_BANNER:
                itemView = inflater.inflate(R.layout.item_lobby_banner_block_layout, parent, false);
                viewHolder = new LobbyBannerViewHolder(itemView, mListener);
                break;
            case Lobby.TYPE_TITLE:
                itemView = inflater.inflate(R.layout.item_lobby_title_block_layout, parent, false);
                viewHolder = new LobbyTitleViewHolder(itemView, mListener);
                break;
            default:
                itemView = inflater.inflate(R.layout.item_lobby_game_block_layout, parent, false);
                viewHolder = new LobbyGameViewHolder(itemView, mListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
        holder.bind(getItem(position), position);
    }

}
