/*
 * Renders an outgoing shared-link card with a title and description parsed by GameText, a preview
 * image, a game icon and name line, and a sending/failed indicator. bindData rebuilds the card
 * only when the message's moId differs from the last one bound, using the base class's isChanged.
 * It always refreshes the send state, which can change while the moId stays the same. Game details
 * come from the repository through a one-entry cache on the holder, shared by the image and the
 * from line. Clicks map to action 6 for the card, 8 for the failed icon and 5 for the row; a long
 * press on the card maps to 7.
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
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

public class ChatRightLinkViewHolder extends ChatMessageViewHolder {

    private View mFailedView, mSendingView;
    private TextView mTitleView, mDescView;
    private ImageView mImageView, mIcoView;
    private TextView mNameView;

    private Game mGameInfo;

    public ChatRightLinkViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);

        // The layout for this holder must contain all of these views, because they are used
        // without null checks.
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);

        View contentView = itemView.findViewById(R.id.chat_item_right_share_view);
        mTitleView = itemView.findViewById(R.id.chat_item_right_share_title_tv);
        mDescView = itemView.findViewById(R.id.chat_item_right_share_desc_tv);
        mImageView = itemView.findViewById(R.id.chat_item_right_share_image_iv);
        mIcoView = itemView.findViewById(R.id.chat_item_right_share_ico_iv);
        mNameView = itemView.findViewById(R.id.chat_item_right_share_name_tv);


        mFailedView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
    }

    public void bindData(int position, IMMessage message) {
        // The extension may be null; each setter below then clears its views.
        if (isChanged("moId", message.getMoid())) {
            IMExtendS extend = message.getIMExtend(IMExtendS.class);
            setTitleView(message);
            setContentView(extend);
            setImageView(message, extend);
            setFromView(extend);
        }
        setState(message);
    }

    private void setTitleView(IMMessage message) {
        String title = message.getContent();
        mTitleView.setText(GameText.parse(title));
    }

    private void setContentView(IMExtendS extend) {
        if (extend != null) {
            String desc = extend.getDesc();
            mDescView.setText(GameText.parse(desc));
        } else {
            mDescView.setText("");
        }
    }

    private void setImageView(IMMessage message, IMExtendS extend) {
        // A non-empty message URL selects a bundled drawable: "1" gives the first link image and
        // any other value gives the placeholder. The game icon is used only when the URL is empty.
        if (!StringUtils.isEmpty(message.getUrl())) {
            String url = message.getUrl();
            switch (url) {
                case "1":
                    ImageLoader.loadRes(getContext(), R.drawable.game_link_image1, mImageView);
                    break;
                default:
                    ImageLoader.loadRes(getContext(), R.drawable.default_image_holder, mImageView);
                    break;
            }
        } else if (extend != null) {
            Game gameInfo = getGame(extend.getGameId());
            // The view is cleared before loading so a recycled row does not keep the previous
            // image when this game, or its icon, is missing.
            ImageLoader.clear(getContext(), mImageView);
            if (gameInfo != null) {
                GameIcon icon = gameInfo.getIcon();
                if (icon != null) {
                    ImageLoader.loadGameIcon(getContext(), icon.getIcon(), mImageView);
                }
            }
        } else {
            ImageLoader.clear(getContext(), mImageView);
        }
    }

    private void setFromView(IMExtendS extend) {
        if (extend != null) {
            Game gameInfo = getGame(extend.getGameId());
            // The icon and name are reset first for the same reason. The name is then looked up in
            // LanguageManager's game config using the game's name.
            ImageLoader.clear(getContext(), mIcoView);
            mNameView.setText("");
            if (gameInfo != null) {
                GameIcon icon = gameInfo.getIcon();
                if (icon != null) {
                    ImageLoader.loadGameIcon(getContext(), icon.getIcon(), mIcoView);
                }
                mNameView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, gameInfo.getName()));
            }
        } else {
            ImageLoader.clear(getContext(), mIcoView);
            mNameView.setText("");
        }
    }

    private void setState(IMMessage message) {
        // While sending, the progress view shows. Otherwise any state other than 6 shows the
        // failed icon, and state 6 hides both views.
        if (IM.isSendingOrUploading(message.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
        } else {
            if (message.getState() != 6) {
                mSendingView.setVisibility(View.GONE);
                mFailedView.setVisibility(View.VISIBLE);
            } else {
                mSendingView.setVisibility(View.GONE);
                mFailedView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The game is kept for this holder and fetched again when the row shows another gameId.
     */
    private Game getGame(int gameId) {
        // A null result is not cached: mGameInfo stays null, so the next call asks the repository
        // again. setImageView and setFromView call this with the same id in one bind, so the
        // second call reuses the first result.
        if (mGameInfo == null || mGameInfo.getGameId() != gameId) {
            mGameInfo = mRepository.getGameInfo(gameId);
        }
        return mGameInfo;
    }

    @Override
    public void onClick(View v) {
        // Avatar handling runs first. The final branch leaves out the avatar so the same tap is
        // not also reported as a row click.
        super.onClick(v);
        if (v.getId() == R.id.chat_item_right_share_view) {
            onViewAction(6);
        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_right_share_view) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
