/*
 * Shows up to four comments from a list inside the TextView children already present in the item
 * view, and hides the remaining children. Each visible child is tagged with its index, so the
 * click and long-click handlers can map a tap back to mComments. A tap replies (110), a long press
 * deletes (111), and a tap on a user span opens that user (102).
 */
package com.zennono.hula.discover.core.holder;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.core.DynamicCompat;

import java.util.List;

public class CommentsViewHolder extends BaseViewHolder<ViewData>
        implements View.OnClickListener, View.OnLongClickListener, LinkSpan.LinkSpanClickListener<UserSpan> {

    private ViewGroup mView;
    private int mTextSize;
    /**
     * The list from the latest non-null bind; the handlers index into it by the child's tag.
     */
    private List<CommentData> mComments;

    public CommentsViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        // init views
        mView = (ViewGroup) itemView;
        mTextSize = ScreenUtils.dipToPx(getContext(), 16);
    }

    @Override
    public void bind(ViewData data, int position) {
        // This is an unchecked cast. A null list leaves the children exactly as the previous bind
        // set them.
        List<CommentData> comments = (List<CommentData>) data.getData();
        if (comments != null) {
            mComments = comments;
            SpannableStringBuilder builder;
            // With 6 comments and 5 children, show is 4, so children 0 to 3 are filled and child 4
            // is hidden. With 2 comments only children 0 and 1 show. If there are fewer than 4
            // children, only that many are used.
            int show = Math.min(4, mComments.size());
            final int size = mView.getChildCount();
            TextView view;
            for (int i = 0; i < size; i++) {
                view = (TextView) mView.getChildAt(i);
                if (i < show) {
                    // Each visible child gets a fresh builder instead of sharing one.
                    builder = new SpannableStringBuilder();
                    CommentData comment = mComments.get(i);
                    view.setVisibility(View.VISIBLE);
                    view.setMovementMethod(
                            SpanLinkMovementMethod.getInstance());
                    view.setText(
                            DynamicCompat.getComment(getContext(), builder,
                                                     comment, mTextSize,
                                                     this));
                    // The index stored here is read back by onClick and onLongClick.
                    view.setTag(i);
                    view.setOnClickListener(this);
                    view.setOnLongClickListener(this);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View widget) {
        // open user
        onViewAction(102, span.getUserId());
    }

    @Override
    public void onClick(View v) {
        // A missing tag falls back to index 0. Only visible children get both a tag and this
        // listener.
        int index = v.getTag() == null ? 0 : (int) v.getTag();
        // reply to comment
        onViewAction(110, mComments.get(index));
    }

    @Override
    public boolean onLongClick(View v) {
        int index = v.getTag() == null ? 0 : (int) v.getTag();
        // delete comment
        onViewAction(111, mComments.get(index));
        // Returning true consumes the long press, so no reply is sent as well.
        return true;
    }
}
