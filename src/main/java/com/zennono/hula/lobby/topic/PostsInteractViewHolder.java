/*
 * Shows a post's visit and like counts, and a like button whose look depends on whether the post
 * is marked as liked. Tapping the button sends ACTION_LIKE_POSTS with no payload, so the receiver
 * must already know which post is meant. The row shows new values when updateInteract supplies a
 * new post and the row is bound again.
 */
package com.zennono.hula.lobby.topic;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

public class PostsInteractViewHolder extends BaseViewHolder<ViewData<Dynamic>> implements View.OnClickListener {

    private TextView mVisitCountView;
    private TextView mLikeCountView;
    private TextView mLikeButtonView;


    public PostsInteractViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mVisitCountView = (TextView) itemView.findViewById(R.id.game_posts_visit_count_view);
        mLikeCountView = (TextView) itemView.findViewById(R.id.game_posts_like_count_view);
        mLikeButtonView = (TextView) itemView.findViewById(R.id.game_posts_like_view);
        mLikeButtonView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Dynamic> data, int position) {
        Dynamic posts = data.getData();
        mVisitCountView.setText(StringUtils.format(R.string.game_posts_visit_count, String.valueOf(posts.getVisit())));
        mLikeCountView.setText(StringUtils.format(R.string.game_posts_like_count, String.valueOf(posts.getLike())));
        // Both branches set background, text color and text, so a recycled holder never keeps the
        // other state's look.
        if (posts.isLike()) {
            mLikeButtonView.setBackgroundResource(R.drawable.posts_like_selector2);
            mLikeButtonView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            mLikeButtonView.setText(R.string.is_like);
        } else {
            mLikeButtonView.setBackgroundResource(R.drawable.posts_like_selector);
            mLikeButtonView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
            mLikeButtonView.setText(R.string.like);
        }
    }

    @Override
    public void onClick(View v) {
        onViewAction(GamePosts.ACTION_LIKE_POSTS);
    }
}
