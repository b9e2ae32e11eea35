/*
 * Shows one CommentData as a single styled line in a TextView that is the item view itself. The
 * text comes from DynamicCompat.getComment, built into a builder the holder reuses. A tap replies
 * (110), a long press deletes (111), and a tap on a user span opens that user (102).
 */
package com.zennono.hula.discover.core.holder;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DynamicCompat;

public class CommentViewHolder extends BaseViewHolder<ViewData>
        implements LinkSpan.LinkSpanClickListener<UserSpan>, View.OnClickListener, View.OnLongClickListener {

    private TextView mTextView;
    /**
     * Reused on every bind and emptied before each use, so text from the previous comment does not
     * carry over.
     */
    private SpannableStringBuilder mBuilder;
    private int mTextSize;
    private CommentData mComment;

    public CommentViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        // init views
        mTextView = (TextView) itemView;
        // The highlight color is set once for the pressed state of spans.
        mTextView.setHighlightColor(
                ContextCompat.getColor(getContext(), R.color.black_15));
        mBuilder = new SpannableStringBuilder();
        // 16dp in pixels, passed to getComment.
        mTextSize = ScreenUtils.dipToPx(getContext(), 16);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        mTextView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    @Override
    public void bind(ViewData data, int position) {
        mComment = (CommentData) data.getData();
        // Empties the shared builder before it is rebuilt for this comment.
        mBuilder.delete(0, mBuilder.length());
        mTextView.setText(DynamicCompat.getComment(getContext(), mBuilder,
                                                   mComment, mTextSize,
                                                   this));
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View widget) {
        // open user
        onViewAction(102, span.getUserId());
    }

    @Override
    public void onClick(View v) {
        // reply to comment
        onViewAction(110, mComment);
    }

    @Override
    public boolean onLongClick(View v) {
        // delete comment
        onViewAction(111, mComment);
        // Returning true consumes the event, so the click's reply action does not follow.
        return true;
    }
}
