/*
 * Holds the strategy posts shown by the list activity and binds each one to a row. setPostsList
 * either replaces the list or appends a page, and the caller notifies the RecyclerView afterwards.
 * Each row shows a title, a summary, the first image if there is one, and comment and like counts.
 * A click reports the adapter position to the listener, which looks the post up through getItem.
 */
package com.zennono.hula.lobby.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

import java.util.ArrayList;
import java.util.List;

public class GameStrategyListAdapter
        extends RecyclerView.Adapter<GameStrategyListAdapter.GameStrategyViewHolder> {

    /**
     * Posts in the order they were received, page after page; public, so it can be changed from
     * outside the adapter.
     */
    public List<Dynamic> mDataList;

    private SimpleOnItemClickListener mListener;

    public GameStrategyListAdapter(SimpleOnItemClickListener onItemClickListener) {
        mDataList = new ArrayList<>();
        mListener = onItemClickListener;
    }

    /**
     * With fromStart true the list is cleared even if dataList is null or empty; with false, a
     * non-empty page is appended after the current posts.
     */
    public void setPostsList(boolean fromStart, List<Dynamic> dataList) {
        if (fromStart) {
            mDataList.clear();
        }
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(dataList);
        }
    }

    @Override
    public GameStrategyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_game_posts_strategy_layout, parent, false);
        return new GameStrategyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(GameStrategyViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public Dynamic getItem(int position) {
        // No bounds check: position must be in 0 to getItemCount() - 1, so callers must filter out
        // -1 first.
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class GameStrategyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTitleView;
        private TextView mContentView;
        private ImageView mImageView;
        private TextView mCommentView;
        private TextView mLikeView;

        public GameStrategyViewHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.game_posts_strategy_title_view);
            mContentView = itemView.findViewById(R.id.game_posts_strategy_content_view);
            mImageView = itemView.findViewById(R.id.game_posts_strategy_image_view);
            mCommentView = itemView.findViewById(R.id.game_posts_strategy_comment_view);
            mLikeView = itemView.findViewById(R.id.game_posts_strategy_like_view);
            itemView.setOnClickListener(this);
        }

        public void bind(Dynamic dynamic) {
            mTitleView.setText(dynamic.getTitle());
            mContentView.setText(dynamic.getSummary());

            List<MediaInfo> images = dynamic.getImages();
            // Only the first image is shown; with no images the view is hidden, so a recycled row
            // does not show an earlier post's picture.
            if (images != null && !images.isEmpty()) {
                mImageView.setVisibility(View.VISIBLE);
                MediaInfo mediaInfo = images.get(0);
                ImageLoader.loadGameStrategy(mImageView.getContext(), mediaInfo.getUrl(), mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
            }

            // Counts are passed as strings into the format resource, e.g. 12 comments becomes "12"
            // in the comment-count text.
            mCommentView
                    .setText(StringUtils.format(R.string.game_posts_comment_count,
                            String.valueOf(dynamic.getComment())));
            mLikeView.setText(StringUtils.format(R.string.game_posts_like_count,
                    String.valueOf(dynamic.getLike())));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can be -1 for a row being removed; the activity's onItemClick
                // ignores negative positions.
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
