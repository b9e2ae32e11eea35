/*
 * Holds the ending row shown after the last comment page. Its layout is static, so bind does
 * nothing and the row sends no actions.
 */
package com.zennono.hula.lobby.topic;

import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

public class PostsCommentEndViewHolder extends BaseViewHolder<ViewData<String>> {

    public PostsCommentEndViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(ViewData<String> data, int position) {
    }
}
