/*
 * Shows a system tip line whose text ChatTextParser builds from the message. The parser asks this
 * holder for the span of each user mention. Each span reports back here, so tapping a user sends
 * action 3 or 4 with that user id, and any click on the row sends action 5.
 */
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

public class ChatSystemTipViewHolder extends ChatMessageViewHolder implements ChatSpanBuilder, LinkSpan.LinkSpanClickListener<UserSpan> {

    private TextView mTipView;
    private ChatTextParser mParser;

    public ChatSystemTipViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);

        mTipView = itemView.findViewById(R.id.chat_item_system_tip_tv);
        mTipView.setMovementMethod(SpanLinkMovementMethod.getInstance());

        // The base constructor already set this listener; setting it again leaves the same
        // listener in place.
        itemView.setOnClickListener(this);

        mParser = new ChatTextParser();
        mParser.setSpanBuilder(this);
    }

    public void bindData(int position, IMMessage message) {
        mTipView.setText(mParser.parse(message));
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View view) {
        int linkType = span.getLinkType();
        switch (linkType) {
            case 1:
                onViewAction(3, span.getUserId());
                break;
            case 2:
                onViewAction(4, span.getUserId());
                break;
        }
    }

    @Override
    public Object getSpan(int userId, String name, int linkType) {
        // The holder itself is the click listener, which ties user taps to onLinkSpanClick; the
        // name argument is not passed into the span.
        return new UserSpan(userId, linkType, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Sent for every click after the base check, including an avatar tap that may already have
        // sent action 1.
        onViewAction(5);

    }
}
