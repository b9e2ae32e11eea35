package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

/**
 * Incoming sticker: the url holds the smilie id, whose GIF ships in the assets.
 */
public class ChatLeftSmilieViewHolder extends ChatBubbleViewHolder {

    private ImageView mImageView;

    public ChatLeftSmilieViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_left_smilie_iv);
        mImageView = itemView.findViewById(R.id.chat_item_left_smilie_iv);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        if (isChanged("url", message.getUrl())) {
            ImageLoader.loadGif(getContext(), "smilies/" + message.getUrl() + ".gif", mImageView);
        }
    }
}
