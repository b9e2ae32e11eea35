package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

/**
 * A content type this version cannot show; it says so, and can still be deleted.
 */
public class ChatOtherViewHolder extends ChatBubbleViewHolder {

    private TextView mTextView;

    public ChatOtherViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_left_text_content_tv);
        mTextView = itemView.findViewById(R.id.chat_item_left_text_content_tv);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        mTextView.setText(R.string.chat_message_unsupported);
    }
}
