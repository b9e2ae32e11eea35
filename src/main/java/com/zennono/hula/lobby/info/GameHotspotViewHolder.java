/*
 * Shows one highlighted post as a list row with a title, a summary and at most one picture, and
 * reports taps on the row. The bound post is kept in a field so that the click handler can pass
 * that same object to the view listener with the hotspot click action.
 */
package com.zennono.hula.lobby.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

import java.util.List;

public class GameHotspotViewHolder extends BaseViewHolder<ViewData<Dynamic>>
        implements View.OnClickListener {

    private TextView mSummaryView;

    private TextView mContentView;

    private ImageView mImageView;

    /**
     * Set on each bind and read by onClick; it stays null until the first bind.
     */
    private Dynamic mDynamic;

    public GameHotspotViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);

        mSummaryView = itemView.findViewById(R.id.game_info_hotspot_summary_view);
        mContentView = itemView.findViewById(R.id.game_info_hotspot_content_view);
        mImageView = itemView.findViewById(R.id.game_info_hotspot_image_view);

        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Dynamic> data, int position) {
        mDynamic = data.getData();
        // A null post leaves every view as it was.
        if (mDynamic != null) {
            mSummaryView.setText(mDynamic.getTitle());
            mContentView.setText(mDynamic.getSummary());
            List<MediaInfo> images = mDynamic.getImages();
            // Only the first image is shown. With no images the picture view is set to GONE, so it
            // takes no space in the row.
            if (images != null && !images.isEmpty()) {
                mImageView.setVisibility(View.VISIBLE);
                MediaInfo image = images.get(0);
                ImageLoader.loadGameHotspot(getContext(), image.getUrl(), mImageView);
            } else {
                mImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        onViewAction(GameInfo.ACTION_GAME_HOTSPOT_ITEM_CLICK, mDynamic);
    }
}
