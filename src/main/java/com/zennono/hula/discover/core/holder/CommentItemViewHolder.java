/*
 * Binds one CommentData as a comment row on the detail page. The avatar and name come from the
 * user cache, followed by the relative time and the content built with user-link spans. The
 * leading comment icon shows only when the previous row, supplied through bindLastItem before
 * bind, is not itself a comment. Taps on the avatar or name open the owner, other taps reply, a
 * long press deletes, and a tap on a user span opens that user.
 */
package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.SpanLinkMovementMethod;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DynamicCompat;

public class CommentItemViewHolder extends BaseViewHolder<ViewData>
        implements View.OnClickListener, View.OnLongClickListener, LinkSpan.LinkSpanClickListener<UserSpan> {

    private ImageView mCommentView;
    private XImageView mAvatarView;
    private TextView mTimeView;
    private TextView mContentView;
    private TextView mNameView;
    /**
     * 14dp in pixels, passed to DynamicCompat.getComment for the content.
     */
    private int mTextSize;

    /**
     * The previous row from bindLastItem; bind reads it to decide whether the icon shows.
     */
    private ViewData mLastItem;
    private CommentData mComment;

    public CommentItemViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        // init views
        mCommentView = itemView.findViewById(R.id.dynamic_comment_item_iv);
        mAvatarView = itemView.findViewById(R.id.dynamic_comment_avatar_iv);
        mTimeView = itemView.findViewById(R.id.dynamic_comment_time_tv);
        mContentView = itemView.findViewById(R.id.dynamic_comment_content_tv);
        mNameView = itemView.findViewById(R.id.dynamic_comment_name_tv);
        // init
        mAvatarView.setOnClickListener(this);
        mNameView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // Converted once here, since the density does not change between binds.
        mTextSize = ScreenUtils.dipToPx(getContext(), 14);
        // init comment
        mContentView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    @Override
    public void bindLastItem(ViewData lastItem) {
        mLastItem = lastItem;
    }

    @Override
    public void bind(ViewData data, int position) {
        // The cast requires the row's data to be a CommentData.
        mComment = (CommentData) data.getData();

        // show the comment icon only on the first comment (6: comment view type)
        if (mLastItem != null && mLastItem.getType() != 6) {
            // Marks the first comment in a run. For rows 11, 6, 6, the first comment sees 11 and
            // shows the icon, while the second sees 6 and hides it. INVISIBLE keeps the space, so
            // the text stays aligned, and a null previous row also hides the icon.
            mCommentView.setVisibility(View.VISIBLE);
        } else {
            mCommentView.setVisibility(View.INVISIBLE);
        }

        // avatar name
        UserObject user = Cache.getUserRepository()
                               .get(mComment.getOwner());
        // On a cache miss the row shows the default avatar and an empty name, and asks the
        // repository to update this owner. This bind does not read the cache again, so the name
        // appears only on a later bind.
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(),
                                   mAvatarView);
            mNameView.setText(
                    DynamicCompat.getName(mComment.getOwner()));
        } else {
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            mNameView.setText("");
            Cache.getUserRepository()
                 .update(mComment.getOwner());
        }

        // time
        mTimeView.setText(
                DateTime.getRelativeTime(getContext(), mComment.getTime()));

        // comment
        mContentView.setText(
                DynamicCompat.getComment(getContext(), mComment.getTarget(),
                                         mComment.getContent(),
                                         mTextSize, this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The avatar and the name both open the comment's owner; any other view, which is the row
        // itself, starts a reply.
        if (id == R.id.dynamic_comment_avatar_iv || id == R.id.dynamic_comment_name_tv) {
            // open user
            onViewAction(102, mComment.getOwner());
        } else {
            // reply to comment
            onViewAction(110, mComment);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // delete comment
        onViewAction(111, mComment);
        // Returning true consumes the long press, so the row's click does not also fire.
        return true;
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View widget) {
        // Opens the user carried by the span, who can differ from the comment's owner.
        onViewAction(102, span.getUserId());
    }
}
