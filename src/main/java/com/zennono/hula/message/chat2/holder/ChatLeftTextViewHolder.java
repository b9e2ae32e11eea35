/*
 * Binds an incoming text row. Messages of content type 14 go through a ChatTextParser that is
 * created on first use. Any other content gets clickable links, a background highlight on the
 * repository's light keyword, and smilies sized for 18sp text. Link clicks reach onLinkSpanClick
 * through this holder, and only links of type 3 become action 9 with the extracted URL.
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
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;
import com.zennono.hula.message.utils.ChatTextParser;
import com.zennono.hula.smilies.factory.SmiliesFactory;

public class ChatLeftTextViewHolder extends ChatMessageViewHolder implements LinkSpan.LinkSpanClickListener<UrlSpan> {

    private TextView mTextView;
    /**
     * One builder is cleared and refilled on each bind instead of a new one being allocated.
     */
    private SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private ChatTextParser mParser;

    public ChatLeftTextViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView, repository, listener);
        mTextView = itemView.findViewById(R.id.chat_item_left_text_content_tv);
        mTextView.setOnLongClickListener(this);
        // This movement method lets spans inside the text receive taps, which Links.addLinks wires
        // to onLinkSpanClick below.
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    @Override
    public void bindData(int position, IMMessage message) {
        if (message.getContentType() == 14) {
            if (mParser == null) {
                mParser = new ChatTextParser();
            }
            mTextView.setText(mParser.parse(message));
        } else {
            SpannableStringBuilder builder = getBuilder(message.getContent());
            int textSize = ScreenUtils.sp2px(getContext(), 18F);
            Spannable spannable = SmiliesFactory.build(getContext(), builder, textSize, message.getContent());
            mTextView.setText(spannable);
        }
    }

    private SpannableStringBuilder getBuilder(String content) {
        // Deleting the whole range drops the previous text and its spans, so a link or highlight
        // from an earlier message does not carry over.
        mBuilder.delete(0, mBuilder.length());
        mBuilder.append(content);
        Links.addLinks(mBuilder, this);
        String keyword = mRepository.getLightKeyword();
        if (!StringUtils.isEmpty(keyword)) {
            // Only the first occurrence is highlighted. For content "hello world" and keyword
            // "world", indexOf gives 6, and the span covers 6 to 11.
            int start = content.indexOf(keyword);
            if (start >= 0) {
                int color = ContextCompat.getColor(getContext(), R.color.colorMessageLightBack);
                int end = start + keyword.length();
                mBuilder.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return mBuilder;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() != R.id.chat_item_icon_iv) {
            onViewAction(5);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long taps on the text give action 7 before the superclass decides the return value.
        if (view.getId() == R.id.chat_item_left_text_content_tv) {
            onViewAction(7);
        }
        return super.onLongClick(view);
    }

    @Override
    public void onLinkSpanClick(UrlSpan span, View widget) {
        // Spans of any other link type are ignored here.
        if (span.getLinkType() == 3) {
            String url = Links.getUrl(span.getUrl());
            onViewAction(9, url);
        }
    }

}
