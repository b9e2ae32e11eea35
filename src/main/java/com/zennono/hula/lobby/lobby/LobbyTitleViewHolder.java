/*
 * Shows a section heading for the game category whose code arrives as the item's data. It uses the
 * board-games string for classic games and the leisure-games string for social games. The
 * more-text and arrow views are wired to the click handler, but bind hides them for both known
 * categories.
 */
package com.zennono.hula.lobby.lobby;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

public class LobbyTitleViewHolder extends BaseViewHolder<ViewData<Integer>> implements View.OnClickListener {
    private ImageView mArrowView;
    private TextView mMoreView;
    private TextView mTitleView;

    public LobbyTitleViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mArrowView = itemView.findViewById(R.id.game_title_arrow_iv);
        mMoreView = itemView.findViewById(R.id.game_title_more_tv);
        mTitleView = itemView.findViewById(R.id.game_title_text_tv);
        mArrowView.setOnClickListener(this);
        mMoreView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Integer> viewData, int position) {
        if (viewData != null) {
            // A code matching neither case leaves the views as a previous bind set them, because
            // recycled holders are not reset.
            switch (viewData.getData()) {
                case Lobby.TITLE_CLASSIC_GAME:
                    mMoreView.setVisibility(View.GONE);
                    mArrowView.setVisibility(View.GONE);
                    mTitleView.setText(R.string.title_board_games);
                    break;
                case Lobby.TITLE_SOCIAL_GAME:
                    mMoreView.setVisibility(View.GONE);
                    mArrowView.setVisibility(View.GONE);
                    mTitleView.setText(R.string.title_leisure_games);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
