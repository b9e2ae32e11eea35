package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

/**
 * Outgoing name card: the user's avatar and the name it was sent with; a tap opens the home page.
 */
public class ChatRightNameCardViewHolder extends ChatBubbleViewHolder {

    private ImageView mAvatarView;
    private TextView mNameView;

    public ChatRightNameCardViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_right_name_card_view);
        mAvatarView = itemView.findViewById(R.id.chat_item_right_name_card_avatar_iv);
        mNameView = itemView.findViewById(R.id.chat_item_right_name_card_name_tv);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        IMExtendN extend = message.getIMExtend(IMExtendN.class);
        if (extend != null) {
            mNameView.setText(extend.getName());
            // the avatar the card was sent with, until the user is in the cache
            UserObject user = mRepository.getUserInfo(extend.getUid());
            String avatar = user == null ? extend.getIcon() : user.getAvatarUrl();
            if (StringUtils.isEmpty(avatar)) {
                isChanged("card", null);
                ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            } else if (isChanged("card", avatar)) {
                ImageLoader.loadNormal(getContext(), avatar, mAvatarView);
            }
        }
        setState(message);
    }
}
