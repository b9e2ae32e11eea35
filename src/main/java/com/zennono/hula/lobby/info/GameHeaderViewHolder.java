/*
 * Fills the header row of a game page from a game id. The game is looked up in the local game
 * database and its icon is loaded into the image view. Its name and details are passed through the
 * language manager's game table before being shown. When no game is found for the id, the icon is
 * cleared and both texts are emptied.
 */
package com.zennono.hula.lobby.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

public class GameHeaderViewHolder extends BaseViewHolder<ViewData<Integer>> {

    private ImageView mIconView;

    private TextView mTitleView;

    private TextView mContentView;

    public GameHeaderViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);

        mIconView = itemView.findViewById(R.id.game_info_icon_tv);
        mTitleView = itemView.findViewById(R.id.game_info_title_tv);
        mContentView = itemView.findViewById(R.id.game_info_content_tv);
    }

    @Override
    public void bind(ViewData<Integer> data, int position) {
        int gameId = data.getData();
        Game game = GameDBManager.getInstance().getItem(gameId);
        if (game != null) {
            GameIcon icon = game.getIcon();
            // A game may have no icon record, and then no image load is started.
            if (icon != null) {
                ImageLoader.loadGameIcon(getContext(), icon.getIcon(), mIconView);
            }
            mTitleView.setText(
                    LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName()));
            mContentView.setText(
                    LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getDetails()));
        } else {
            // Clearing matters because holders are reused, and a row could otherwise keep the
            // previous game's picture and text.
            ImageLoader.clear(getContext(), mIconView);
            mTitleView.setText("");
            mContentView.setText("");
        }
    }

}
