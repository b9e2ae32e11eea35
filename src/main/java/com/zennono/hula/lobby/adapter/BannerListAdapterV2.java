/*
 * Feeds banner images from the local banner database into a circular pager and keeps a page
 * indicator in step with it. The banner list is read once in the constructor, and the indicator is
 * given the real banner count. The pager may hold more pages than banners, so getItem and
 * onPageSelected fold pager positions back onto the list with a modulo. Each view holder loads its
 * banner image or a placeholder and reports its raw pager position on click.
 */
package com.zennono.hula.lobby.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.core.db.mgt.BannerDBManager;
import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.circulator.CViewHolder;
import com.zennono.hula.core.ui.widgets.circulator.CirculatorAdapter;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.lobby.R;

import java.util.List;

public class BannerListAdapterV2 implements CirculatorAdapter<BannerListAdapterV2.BannerViewHolder> {

    private Context mContext;

    private List<Banner> mDataList;
    private PageIndicatorLayout mIndicatorView;

    private SimpleOnItemClickListener mListener;

    public BannerListAdapterV2(Context context, PageIndicatorLayout indicatorView,
            SimpleOnItemClickListener onItemClickListener) {
        mContext = context;
        mIndicatorView = indicatorView;
        mListener = onItemClickListener;
        // Read once here; nothing else in this adapter reloads it.
        mDataList = BannerDBManager.getInstance().getList();
        // The indicator gets the real banner count, not getCount, so it never shows the padded
        // extra pages.
        mIndicatorView.setPages(mDataList == null ? 0 : mDataList.size());
        mIndicatorView.setStyles(2, false, R.color.white, R.color.white_30);
        mIndicatorView.setCellWidth(ScreenUtils.dipToPx(context, 12F));
        mIndicatorView.setCurrentIndex(0);
        mIndicatorView.postInvalidate();
    }

    public Banner getItem(int position) {
        if (mDataList == null) {
            return null;
        }
        int size = mDataList.size();
        // Positions within range map directly; e.g. with 2 banners, position 2 gives banner 0 and
        // position 3 gives banner 1.
        if (position < size) {
            return mDataList.get(position);
        }
        // Positions past the end wrap around to the start of the list
        if (size > 0) {
            return mDataList.get(position % size);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (mDataList == null) {
            return 0;
        }
        // At least three pages are always shown
        return Math.max(3, mDataList.size());
    }

    @Override
    public BannerViewHolder onCreateView(ViewPager parent) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(ViewTools.getMatchParentParams());
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onPageSelected(int position, float positionOffset) {
        if (mIndicatorView != null) {
            int size = mDataList == null ? 0 : mDataList.size();
            // Maps the pager position to a real banner index, e.g. size 2 and position 3 gives dot
            // 1; with no banners the position is passed through unchanged.
            mIndicatorView.setPosition(size > 0 ? position % size : position, positionOffset);
        }
    }

    public class BannerViewHolder extends CViewHolder implements View.OnClickListener {

        private ImageView mImageView;

        /**
         * The raw pager position from the last bind; it can exceed the banner count, and getItem
         * maps it back onto the list.
         */
        private int mPosition;

        BannerViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            mPosition = position;
            // Null when the list is null or empty, in which case a placeholder is shown instead of
            // a banner.
            Banner data = getItem(position);
            if (data != null) {
                ImageLoader
                        .loadBanner(mContext, data.getIcon(), "_512x512", mImageView);
            } else {
                ImageLoader.loadPlaceHolder(mContext, mImageView);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(mPosition);
            }
        }
    }
}
