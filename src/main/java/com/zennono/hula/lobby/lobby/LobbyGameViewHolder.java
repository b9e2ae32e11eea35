/*
 * Shows one game tile and sends enter-game with the game's id when its image is tapped. bind
 * stores the game in a field so that onClick can read the id. The icon cover is chosen for the
 * current language.
 */
package com.zennono.hula.lobby.lobby;

import android.view.View;

import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;
import com.zennono.hula.lobby.widgets.GameImageView;

public class LobbyGameViewHolder extends BaseViewHolder<ViewData<Game>> implements View.OnClickListener {
    private GameImageView mImageView;
    private Game mGame;

    public LobbyGameViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mImageView = itemView.findViewById(R.id.lobby_game_image_iv);
        mImageView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Game> viewData, int position) {
        mGame = viewData.getData();
        GameIcon gameIcon = mGame.getIcon();
        // A game without an icon falls back to an empty cover and version 1.
        String cover = gameIcon == null ? "" : gameIcon.getCover(Language.getLanguage());
        int version = gameIcon == null ? 1 : gameIcon.getVersion();
        // Only the image is clickable, not the whole item view.
        mImageView.load("game_icon_image", mGame.getGameId(), version, cover);
    }

    @Override
    public void onClick(View v) {
        onViewAction(Lobby.ACTION_ENTER_GAME, mGame.getGameId());
    }

}
