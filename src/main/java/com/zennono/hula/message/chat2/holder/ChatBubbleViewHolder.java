package com.zennono.hula.message.chat2.holder;

import android.view.View;

import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatImageView;

/**
 * A row whose bubble (contentId) sends 6 on tap and 7 on long press, like the text and link rows.
 * Own rows have the sending and failed marks; the failed mark sends 8 (resend).
 */
class ChatBubbleViewHolder extends ChatMessageViewHolder {

    private final int mContentId;
    private final View mSendingView;
    private final View mFailedView;

    ChatBubbleViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener, int contentId) {
        super(itemView, repository, listener);
        mContentId = contentId;
        View contentView = itemView.findViewById(contentId);
        contentView.setOnClickListener(this);
        contentView.setOnLongClickListener(this);
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        if (mFailedView != null) {
            mFailedView.setOnClickListener(this);
        }
    }

    /**
     * Sending while the sender or uploader holds the message; after that, any state but 6 failed.
     */
    void setState(IMMessage message) {
        if (mSendingView == null) return;
        boolean sending = IM.isSendingOrUploading(message.getMoid());
        mSendingView.setVisibility(sending ? View.VISIBLE : View.GONE);
        mFailedView.setVisibility(!sending && message.getState() != 6 ? View.VISIBLE : View.GONE);
    }

    /**
     * Picture of an image or video message: the local file while it is one (own message before
     * upload), else the file this device already has for the key, else the server's.
     */
    void loadImage(ChatImageView imageView, IMMessage message) {
        IMExtendM extend = message.getIMExtend(IMExtendM.class);
        if (extend != null) {
            imageView.setImageView(extend.getImageWidth(), extend.getImageHeight());
        }
        String url = message.getUrl();
        String cache = LocalCache.image(url);
        if (FileUtils.exists(url)) {
            imageView.loadLocal(url);
        } else if (FileUtils.exists(cache)) {
            imageView.loadLocal(cache);
        } else {
            imageView.loadImage(url);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == mContentId) {
            onViewAction(6);
        } else if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == mContentId) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }
}
