package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

/**
 * Outgoing live room link: url the cover, content the title, the extend's desc below; a tap enters
 * the room.
 */
public class ChatRightLiveRoomViewHolder extends ChatBubbleViewHolder {

    private ImageView mImageView;
    private TextView mTitleView, mDescView;

    public ChatRightLiveRoomViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_right_live_room_view);
        mImageView = itemView.findViewById(R.id.chat_item_right_live_room_image_iv);
        mTitleView = itemView.findViewById(R.id.chat_item_right_live_room_title_tv);
        mDescView = itemView.findViewById(R.id.chat_item_right_live_room_desc_tv);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        if (isChanged("moId", message.getMoid())) {
            IMExtendS extend = message.getIMExtend(IMExtendS.class);
            ImageLoader.loadChatLiveRoom(getContext(), message.getUrl(), "_256x256", mImageView);
            mTitleView.setText(message.getContent());
            mDescView.setText(extend == null ? "" : extend.getDesc());
        }
        setState(message);
    }
}
