/*
 * Binds an incoming shared-link row. It shows a title and description parsed by GameText, a
 * picture, and a source line with a game icon and a localized game name. All of it is redrawn only
 * when isChanged returns true for the message's moid. Game data comes from the repository through
 * getGame, which keeps the last game fetched, so the picture and the source line share one fetch
 * within a bind. Bubble taps give action 6, long taps give action 7, and taps on other views
 * except chat_item_icon_iv give action 5.
 */
package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameText;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatLeftLinkViewHolder extends ChatMessageViewHolder {

    private TextView mTitleView;
    private TextView mDescView;
    private ImageView mImageView;
    private ImageView mIcoView;
    private TextView mNameView;
    private Game mGameInfo;

    public ChatLeftLinkViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        View textView = itemView.findViewById(R.id.chat_item_left_share_view);
        mTitleView = itemView.findViewById(R.id.chat_item_left_share_title_tv);
        mDescView = itemView.findViewById(R.id.chat_item_left_share_desc_tv);
        mImageView = itemView.findViewById(R.id.chat_item_left_share_image_iv);
        mIcoView = itemView.findViewById(R.id.chat_item_left_share_ico_iv);
        mNameView = itemView.findViewById(R.id.chat_item_left_share_name_tv);
        textView.setOnClickListener(this);
        textView.setOnLongClickListener(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        if (isChanged("moId", message.getMoid())) {
            // The extension may be null, and each setter below handles that case itself.
            IMExtendS extend = message.getIMExtend(IMExtendS.class);
            setTitleView(message);
            setContentView(extend);
            setImageView(message, extend);
            setFromView(extend);
        }
    }

    private void setTitleView(IMMessage message) {
        mTitleView.setText(GameText.parse(message.getContent()));
    }

    private void setContentView(IMExtendS extend) {
        if (extend != null) {
            mDescView.setText(GameText.parse(extend.getDesc()));
        } else {
            mDescView.setText("");
        }
    }

    private void setImageView(IMMessage message, IMExtendS extend) {
        // A non-empty message URL picks a built-in drawable and skips the game lookup. The value
        // "1" loads game_link_image1, and any other value loads the default holder image.
        if (!StringUtils.isEmpty(message.getUrl())) {
            switch (message.getUrl()) {
                case "1":
                    ImageLoader.loadRes(getContext(), R.drawable.game_link_image1, mImageView);
                    break;
                default:
                    ImageLoader.loadRes(getContext(), R.drawable.default_image_holder, mImageView);
                    break;
            }
        } else {
            // The old image is cleared first, so a missing game, icon or extension leaves the view
            // empty instead of showing a recycled row's picture.
            ImageLoader.clear(getContext(), mImageView);
            if (extend != null) {
                Game game = getGame(extend.getGameId());
                if (game != null) {
                    GameIcon icon = game.getIcon();
                    if (icon != null) {
                        ImageLoader.loadGameIcon(getContext(), icon.getIcon(), mImageView);
                    }
                }
            }
        }
    }

    /**
     * The icon is cleared and the name blanked first, so a game that is not found, or a null
     * extension, leaves both empty.
     */
    private void setFromView(IMExtendS extend) {
        if (extend != null) {
            Game game = getGame(extend.getGameId());
            ImageLoader.clear(getContext(), mIcoView);
            mNameView.setText("");
            if (game != null) {
                GameIcon icon = game.getIcon();
                if (icon != null) {
                    ImageLoader.loadGameIcon(getContext(), icon.getIcon(), mIcoView);
                }
                // The displayed name is the game name looked up through LanguageManager under
                // CONFIG_GAME.
                mNameView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName()));
            }
        } else {
            ImageLoader.clear(getContext(), mIcoView);
            mNameView.setText("");
        }
    }

    private Game getGame(int gameId) {
        // Kept for this holder, and fetched again when the row shows another gameId.
        if (mGameInfo == null || mGameInfo.getGameId() != gameId) {
            mGameInfo = mRepository.getGameInfo(gameId);
        }
        return mGameInfo;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.chat_item_left_share_view) {
            onViewAction(6);
        } else if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.chat_item_left_share_view) {
            onViewAction(7);
        }
        return super.onLongClick(view);
    }

}
