package com.zennono.hula.message.chat2.holder;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.utils.ChatSpanBuilder;
import com.zennono.hula.message.utils.ChatTextParser;

/**
 * "Sim user" tip (content type 14) in a left bubble: a tip text whose names open the home page
 * (link 1, action 3) and whose verification link sends a friend request (link 2, action 4).
 */
public class ChatSimUserViewHolder extends ChatBubbleViewHolder implements ChatSpanBuilder, LinkSpan.LinkSpanClickListener<UserSpan> {

    private TextView mTextView;
    private ChatTextParser mParser;

    public ChatSimUserViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener, R.id.chat_item_left_text_content_tv);
        mTextView = itemView.findViewById(R.id.chat_item_left_text_content_tv);
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
        mParser = new ChatTextParser();
        mParser.setSpanBuilder(this);
    }

    @Override
    public void bindData(int position, IMMessage message) {
        mTextView.setText(mParser.parse(message));
    }

    @Override
    public Object getSpan(int linkType, String name, int userId) {
        return new UserSpan(linkType, userId, this);
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View view) {
        if (span.getLinkType() == 1) {
            onViewAction(3, span.getUserId());
        } else if (span.getLinkType() == 2) {
            onViewAction(4, span.getUserId());
        }
    }
}
