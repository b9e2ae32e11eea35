/*
 * Shows one topic post as a list row: an optional title, an optional content text taken from the
 * post summary, a grid of media previews, and visit and comment counts. Each bind keeps the post
 * id, so a tap on the row sends it to the view listener with the posts click action. Title,
 * content and media grid are hidden whenever they have nothing to show, so recycled rows show no
 * leftover parts.
 */
package com.zennono.hula.lobby.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.MediaView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;
import com.zennono.hula.lobby.topic.GamePostsCompat;
import com.zennono.hula.lobby.widgets.PostsMediaView;

import java.util.List;

public class GamePostsViewHolder extends BaseViewHolder<ViewData<Dynamic>>
        implements View.OnClickListener {

    /**
     * Set on each bind and passed on by onClick; it is null before the first bind.
     */
    private String mDid;

    private TextView mTitleView;

    private TextView mContentView;

    private PostsMediaView mGridView;

    private TextView mVisitView;

    private TextView mCommentView;

    public GamePostsViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);

        mTitleView = itemView.findViewById(R.id.game_info_topic_title_view);
        mContentView = itemView.findViewById(R.id.game_info_topic_content_view);
        mGridView = itemView.findViewById(R.id.game_info_topic_image_view);
        mVisitView = itemView.findViewById(R.id.game_info_topic_visit_view);
        mCommentView = itemView.findViewById(R.id.game_info_topic_comment_view);

        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Dynamic> data, int position) {
        Dynamic dynamic = data.getData();
        // The bound post must not be null.
        mDid = dynamic.getDid();

        if (!StringUtils.isEmpty(dynamic.getTitle())) {
            mTitleView.setText(dynamic.getTitle());
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        // The summary goes through GamePostsCompat.getContent first, and its result, not the raw
        // summary, decides whether the content text is shown.
        String content = GamePostsCompat.getContent(dynamic.getSummary());
        if (!StringUtils.isEmpty(content)) {
            mContentView.setText(content);
            mContentView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.GONE);
        }

        List<MediaInfo> images = dynamic.getImages();
        if (images != null && !images.isEmpty()) {
            mGridView.setVisibility(View.VISIBLE);
            // The media widget is given the image count, and the loop then walks the views it
            // reports, pairing view i with image i.
            mGridView.setViews(images.size());
            for (int i = 0; i < mGridView.getCount(); i++) {
                MediaView view = mGridView.getView(i);
                ImageView imageView = view.getImageView();
                MediaInfo image = images.get(i);
                // The play marker is shown for media that FileTools.canPlay accepts.
                view.showPlayView(FileTools.canPlay(image));
                // Every preview is loaded with the same fixed "_512x512" argument.
                ImageLoader.loadGamePosts(imageView.getContext(),
                        image.getUrl(), "_512x512", imageView);
            }
        } else {
            mGridView.setVisibility(View.GONE);
        }

        // Counts are turned into strings and filled into formatted string resources; for example a
        // visit count of 15 is passed as "15" to the visit text.
        mVisitView.setText(StringUtils.format(R.string.game_posts_visit_count,
                String.valueOf(dynamic.getVisit())));

        mCommentView.setText(StringUtils.format(R.string.game_posts_comment_count,
                String.valueOf(dynamic.getComment())));
    }

    @Override
    public void onClick(View v) {
        onViewAction(GameInfo.ACTION_GAME_POSTS_ITEM_CLICK, mDid);
    }

}
