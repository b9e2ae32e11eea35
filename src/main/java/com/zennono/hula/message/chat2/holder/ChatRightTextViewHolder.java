/*
 * Shows an outgoing text message with clickable links, smiley images, an optional highlighted
 * search keyword and a sending/failed indicator. bindData builds the text in one
 * SpannableStringBuilder that the holder reuses, then passes it to SmiliesFactory with an 18sp
 * image size. Links.addLinks registers this holder as the span listener, so URL taps come back
 * through onLinkSpanClick and go out as action 9 with the resolved URL.
 */
package com.zennono.hula.message.chat2.holder;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UrlSpan;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.link.Links;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.smilies.factory.SmiliesFactory;

public class ChatRightTextViewHolder extends ChatMessageViewHolder implements LinkSpan.LinkSpanClickListener<UrlSpan> {


    private SpannableStringBuilder mBuilder;
    private TextView mTextView;
    private View mFailedView;
    private View mSendingView;

    public ChatRightTextViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        // Reused on every bind; getBuilder empties it before appending the new content.
        mBuilder = new SpannableStringBuilder();
        mSendingView = itemView.findViewById(R.id.chat_item_message_sending_pb);
        mFailedView = itemView.findViewById(R.id.chat_item_message_fail_iv);
        mTextView = (TextView) itemView.findViewById(R.id.chat_item_right_text_content_tv);


        mFailedView.setOnClickListener(this);
        mTextView.setOnLongClickListener(this);

        mTextView.setLinkTextColor(ContextCompat.getColor(getContext(), R.color.colorLightLink));
        // The custom movement method lets the link spans receive taps inside the text view.
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    public void bindData(int position, IMMessage message) {
        SpannableStringBuilder builder = getBuilder(message.getContent());
        // 18sp is converted to pixels for the current display and used as the smiley image size.
        int size = ScreenUtils.sp2px(getContext(), 18);
        mTextView.setText(SmiliesFactory.build(getContext(), builder, size, message.getContent()));
        setState(message);
    }

    private void setState(IMMessage message) {
        if (IM.isSendingOrUploading(message.getMoid())) {
            mSendingView.setVisibility(View.VISIBLE);
            mFailedView.setVisibility(View.GONE);
        } else {
            mSendingView.setVisibility(View.GONE);
            // When not sending, any state other than 6 shows the failed icon, and tapping that
            // icon sends action 8.
            if (message.getState() != 6) {
                mFailedView.setVisibility(View.VISIBLE);
            } else {
                mFailedView.setVisibility(View.GONE);
            }
        }
    }

    private SpannableStringBuilder getBuilder(String content) {
        mBuilder.delete(0, mBuilder.length());
        mBuilder.append(content);
        Links.addLinks(mBuilder, this);
        String keyword = mRepository.getLightKeyword();
        if (!StringUtils.isEmpty(keyword)) {
            // Only the first match is highlighted, using offsets taken from the raw content. For
            // example, content "abcabc" with keyword "bc" gets the background span on 1 to 3.
            int start = content.indexOf(keyword);
            if (start >= 0) {
                int backColor = ContextCompat.getColor(getContext(), R.color.colorMessageLightBack);
                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(backColor);
                mBuilder.setSpan(backgroundColorSpan, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return mBuilder;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.chat_item_message_fail_iv) {
            onViewAction(8);
        } else if (v.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Here only the text view has a long-click listener, so action 7 comes from it; the base
        // then returns true.
        if (v.getId() == R.id.chat_item_right_text_content_tv) {
            onViewAction(7);
        }
        return super.onLongClick(v);
    }

    @Override
    public void onLinkSpanClick(UrlSpan span, View view) {
        int type = span.getLinkType();
        switch (type) {
            // Only link type 3 produces an action; other link types are ignored.
            case 3:
                String url = Links.getUrl(span.getUrl());
                onViewAction(9, url);
                break;
        }
    }
}
