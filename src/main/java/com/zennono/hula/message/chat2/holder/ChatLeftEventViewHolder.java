package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

/**
 * Link event (content type 26): its title; a tap opens the link or the target it carries.
 */
public class ChatLeftEventViewHolder extends ChatBubbleViewHolder {

    private TextView mTitleView;

    public ChatLeftEventViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_left_event_view);
        mTitleView = itemView.findViewById(R.id.chat_item_left_event_title_tv);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        mTitleView.setText(message.getContent());
    }
}
