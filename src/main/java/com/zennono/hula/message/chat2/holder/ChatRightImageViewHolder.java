package com.zennono.hula.message.chat2.holder;

import android.view.View;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatImageView;

/**
 * Outgoing picture, sized by the extend's width and height; a tap opens the media viewer.
 */
public class ChatRightImageViewHolder extends ChatBubbleViewHolder {

    private ChatImageView mImageView;

    public ChatRightImageViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_right_image_iv);
        mImageView = itemView.findViewById(R.id.chat_item_right_image_iv);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        if (isChanged("url", message.getUrl())) {
            loadImage(mImageView, message);
        }
        setState(message);
        // darkened while it is still going out
        if (IM.isSendingOrUploading(message.getMoid())) {
            mImageView.showMask();
        } else {
            mImageView.hideMask();
        }
    }
}
