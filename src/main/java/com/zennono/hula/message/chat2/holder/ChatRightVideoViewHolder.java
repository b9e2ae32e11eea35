package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.widgets.ChatImageView;

/**
 * Outgoing video: its first frame and length; a tap opens the media viewer.
 */
public class ChatRightVideoViewHolder extends ChatBubbleViewHolder {

    private ChatImageView mImageView;
    private TextView mTimeView;

    public ChatRightVideoViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_right_video_iv);
        mImageView = itemView.findViewById(R.id.chat_item_right_video_iv);
        mTimeView = itemView.findViewById(R.id.chat_item_right_video_time_tv);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        if (isChanged("url", message.getUrl())) {
            loadImage(mImageView, message);
            IMExtendM extend = message.getIMExtend(IMExtendM.class);
            mTimeView.setText(extend == null ? "" : TimeUtils.format(extend.getDuration()));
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
