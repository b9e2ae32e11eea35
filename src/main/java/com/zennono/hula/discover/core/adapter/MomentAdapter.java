package com.zennono.hula.discover.core.adapter;

import android.view.View;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.holder.CommentItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情: the dynamic, its likes, a row per comment and the footer.
 */
public class MomentAdapter extends DynamicAdapter {

    public MomentAdapter(BaseActivity activity, SimpleViewListener listener) {
        super(activity, listener, true);
    }

    @Override
    BaseViewHolder createCommentHolder(View itemView) {
        return new CommentItemViewHolder(itemView, mListener);
    }

    @Override
    int getCommentLayout() {
        return R.layout.item_dynamic_comment_layout;
    }

    @Override
    List<CommentData> getComments(String did) {
        List<CommentData> list = new ArrayList<>();
        for (ViewData item : mDataList) {
            if (item.getType() == 6 && did.equals(item.getGroupId())) list.add((CommentData) item.getData());
        }
        return list;
    }

    @Override
    void setComments(String did, List<CommentData> list) {
        deleteGroup(did, 6);
        int index = getCommentIndex(did);
        for (CommentData comment : list) {
            addItem(index++, new ViewData(comment, 6, did));
        }
    }

    @Override
    public int findComment(String did, String cid) {
        for (int i = 0; i < mDataList.size(); i++) {
            ViewData item = mDataList.get(i);
            if (item.getType() == 6 && ((CommentData) item.getData()).getCid().equals(cid)) return i;
        }
        return -1;
    }
}
