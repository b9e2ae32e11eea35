/*
 * Shows a post's title and body, handing the body text and image list to PostsLayout. The holder
 * listens to that layout and forwards a media tap as ACTION_VIEW_MEDIA with the tapped item's
 * index in the post's image list.
 */
package com.zennono.hula.lobby.topic;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

public class PostsContentViewHolder extends BaseViewHolder<ViewData<Dynamic>> implements SimpleOnItemClickListener2 {

    private TextView mTitleView;
    private PostsLayout mContentView;

    public PostsContentViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mTitleView = (TextView) itemView.findViewById(R.id.game_posts_title_view);
        mContentView = (PostsLayout) itemView.findViewById(R.id.game_posts_content_layout);
    }

    @Override
    public void bind(ViewData<Dynamic> data, int position) {
        Dynamic posts = data.getData();
        mTitleView.setText(posts.getTitle());
        mContentView.setListener(this);
        // load clears the layout's earlier children, so each bind replaces the previous post's
        // body instead of adding to it.
        mContentView.load(posts.getContent(), posts.getImages());
    }

    @Override
    public void onItemClick(View view, int position) {
        onViewAction(GamePosts.ACTION_VIEW_MEDIA, position);
    }
}
