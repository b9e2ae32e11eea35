package com.zennono.hula.discover.core.adapter;

import android.view.View;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.holder.CommentsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表: a group's comments are one row (6) holding the list; its first comments show.
 */
public class MomentListAdapter extends DynamicAdapter {

    public MomentListAdapter(BaseActivity activity, SimpleViewListener listener) {
        super(activity, listener, false);
    }

    @Override
    BaseViewHolder createCommentHolder(View itemView) {
        return new CommentsViewHolder(itemView, mListener);
    }

    @Override
    int getCommentLayout() {
        return R.layout.item_dynamic_comments_layout;
    }

    @Override
    List<CommentData> getComments(String did) {
        ViewData item = findItem(did, 6);
        return item == null ? new ArrayList<>() : (List<CommentData>) item.getData();
    }

    @Override
    void setComments(String did, List<CommentData> list) {
        ViewData item = findItem(did, 6);
        if (list.isEmpty()) {
            deleteGroup(did, 6);
        } else if (item != null) {
            item.setData(list);
        } else {
            addItem(getCommentIndex(did), new ViewData(list, 6, did));
        }
    }

    @Override
    public int findComment(String did, String cid) {
        return findIndex(did, 6);
    }
}
