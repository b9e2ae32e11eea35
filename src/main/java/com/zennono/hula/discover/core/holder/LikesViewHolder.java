package com.zennono.hula.discover.core.holder;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.LikeGridAdapter;

/**
 * The avatars of those who liked a dynamic (row 5); "more" loads older likes (115).
 */
public class LikesViewHolder extends BaseViewHolder<ViewData> {

    private final LikeGridAdapter mAdapter;
    private final TextView mMoreView;
    private LikeListData mData;

    public LikesViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        GridView gridView = itemView.findViewById(R.id.dynamic_likes_grid_gv);
        mMoreView = itemView.findViewById(R.id.dynamic_likes_more_tv);
        mAdapter = new LikeGridAdapter(getContext());
        gridView.setAdapter(mAdapter);
        mMoreView.setOnClickListener(v -> onViewAction(115, mData.getDid()));
    }

    @Override
    public void bind(ViewData data, int position) {
        mData = (LikeListData) data.getData();
        mAdapter.setList(mData.getList());
        mAdapter.notifyDataSetChanged();
        mMoreView.setVisibility(mData.isLastFlag() ? View.GONE : View.VISIBLE);
    }

    /**
     * The footer (9, a space under the comments) or the end of the list (10).
     */
    public static class EndingViewHolder extends BaseViewHolder<ViewData> {

        public EndingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ViewData data, int position) {
            ((TextView) getItemView()).setText(data.getType() == 10 ? getContext().getString(R.string.dynamic_list_ending) : "");
        }
    }
}
