/*
 * Shows one comment row: avatar, name, relative time, and comment text with an optional reply
 * prefix. User data comes from the cache, and the cache is asked to update when the owner is
 * missing. Taps become GamePosts actions sent through onViewAction. The avatar and name open the
 * owner's home page, a tap elsewhere replies, a long press opens the comment menu, and a tap on
 * the reply target's name opens that user's page.
 */
package com.zennono.hula.lobby.topic;

import android.view.View;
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
import com.zennono.hula.lobby.R;

public class PostsCommentContentViewHolder extends BaseViewHolder<ViewData<CommentData>>
        implements View.OnClickListener, View.OnLongClickListener, LinkSpan.LinkSpanClickListener<UserSpan> {

    /**
     * Text size in pixels for smiley rendering, fixed at 14dp in the constructor.
     */
    private int mTextSize;
    /**
     * The comment from the last bind; every click handler reads it, so it relies on bind having
     * run first.
     */
    private CommentData mComment;
    private XImageView mAvatarView;
    private TextView mTimeView;
    private TextView mContentView;
    private TextView mNameView;

    public PostsCommentContentViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mAvatarView = (XImageView) itemView.findViewById(R.id.game_posts_comment_avatar_iv);
        mTimeView = (TextView) itemView.findViewById(R.id.game_posts_comment_time_tv);
        mContentView = (TextView) itemView.findViewById(R.id.game_posts_comment_content_tv);
        mNameView = (TextView) itemView.findViewById(R.id.game_posts_comment_name_tv);
        mAvatarView.setOnClickListener(this);
        mNameView.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        mTextSize = ScreenUtils.dipToPx(getContext(), 14f);
        // Lets the UserSpan in the reply prefix receive taps instead of the text acting as plain
        // text.
        mContentView.setMovementMethod(SpanLinkMovementMethod.getInstance());
    }

    @Override
    public void bind(ViewData<CommentData> data, int position) {
        mComment = data.getData();
        UserObject user = Cache.getUserRepository().get(mComment.getOwner());
        if (user != null) {
            ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);
            mNameView.setText(GamePostsCompat.getName(mComment.getOwner()));
        } else {
            // No cached user yet, so the row shows a default avatar and a blank name, and the
            // repository is asked to update the owner; the real values show on a later bind.
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            mNameView.setText("");

            Cache.getUserRepository().update(mComment.getOwner());
        }
        mTimeView.setText(DateTime.getRelativeTime(getContext(), mComment.getTime()));
        mContentView.setText(GamePostsCompat.getComment(getContext(), mComment.getTarget(),
                mComment.getContent(), mTextSize, this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.game_posts_comment_avatar_iv) {
            onViewAction(GamePosts.ACTION_HOME_PAGE, mComment.getOwner());
        } else if (id == R.id.game_posts_comment_name_tv) {
            onViewAction(GamePosts.ACTION_HOME_PAGE, mComment.getOwner());
        } else {
            // Any other view with this listener, which is the row itself, means reply to this
            // comment.
            onViewAction(GamePosts.ACTION_REPLY_COMMENT, mComment);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        onViewAction(GamePosts.ACTION_COMMENT_MENU, mComment);
        return true;
    }

    @Override
    public void onLinkSpanClick(UserSpan span, View view) {
        onViewAction(GamePosts.ACTION_HOME_PAGE, span.getUserId());
    }
}
