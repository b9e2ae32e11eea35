/*
 * Shows the comment section heading by filling the count string with the post's comment count. The
 * adapter's updateComment swaps the post in this row, so a rebind after that shows the new count.
 */
package com.zennono.hula.lobby.topic;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

public class PostsCommentTitleViewHolder extends BaseViewHolder<ViewData<Dynamic>> {
    private TextView mTitleView;

    public PostsCommentTitleViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mTitleView = (TextView) itemView.findViewById(R.id.game_posts_comment_title_view);
    }

    @Override
    public void bind(ViewData<Dynamic> data, int position) {
        Dynamic posts = data.getData();
        // The count is converted to a string before formatting, so the format string receives it
        // as text.
        mTitleView.setText(StringUtils.format(R.string.game_posts_comment_count, String.valueOf(posts.getComment())));
    }
}
