/*
 * Supplies banner images to a circulating pager and keeps a page indicator in step with it.
 * updateList copies the banners and resets the indicator only when the new list differs from the
 * current one. The indicator reset sets the page count, style, cell width and index 0. getCount
 * reports at least three pages and getItem wraps larger positions around the list, so a short list
 * repeats across pages, and onPageSelected folds the pager position back onto the list for the
 * indicator. Each page is a plain ImageView built in onCreateView.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.circulator.CViewHolder;
import com.zennono.hula.core.ui.widgets.circulator.CirculatorAdapter;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter implements CirculatorAdapter<BannerAdapter.BannerViewHolder> {

    private Context mContext;

    private List<Banner> mDataList;

    private PageIndicatorLayout mIndexLayout;

    private SimpleOnItemClickListener mListener;

    private int mCellSize;

    public BannerAdapter(Context context, PageIndicatorLayout layout, SimpleOnItemClickListener listener) {
        mContext = context;
        mIndexLayout = layout;
        mListener = listener;
        mDataList = new ArrayList<>();
        // 12 dp is converted to pixels once here and later used as the indicator's cell width.
        mCellSize = ScreenUtils.dipToPx(mContext,12);
    }

    /**
     * 更新数据
     * @param dataList 外部数据列表
     */
    public void updateList(List<Banner> dataList) {
        // When the new list is null the banners are cleared but the indicator is left as it was.
        if (!GenericUtils.equals(mDataList, dataList)) {
            mDataList.clear();
            if (dataList != null) {
                mDataList.addAll(dataList);
                mIndexLayout.setPages(dataList.size());
                mIndexLayout.setStyles(2, false, R.color.white, R.color.white_30);
                mIndexLayout.setCellWidth(mCellSize);
                mIndexLayout.setCurrentIndex(0);
                mIndexLayout.postInvalidate();
            }
        }
    }

    /**
     * Positions below the size map directly and larger ones wrap by modulo, so with 2 banners
     * position 2 returns banner 0; with no banners the result is null.
     */
    public Banner getItem(int position) {
        int size = mDataList.size();
        if (position < size) {
            return mDataList.get(position);
        } else if(size>0){
            return mDataList.get(position%size);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Reports at least three pages: one banner fills all three, and an empty list gives three
        // placeholder pages.
        return Math.max(3,mDataList.size());
    }

    @Override
    public BannerViewHolder onCreateView(ViewPager container) {
        //创建Item对应的view
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(ViewTools.getMatchParentParams());
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder itemView, int position) {
        itemView.bind(position);
    }

    @Override
    public void onPageSelected(int position, float positionOffset) {
        if(mIndexLayout!=null) {
            int size = mDataList.size();
            // Example: with 2 banners, pager position 3 sets indicator index 1; with no banners
            // the raw position is passed through.
            mIndexLayout.setPosition(size>0 ? position%size : position,positionOffset);
        }
    }

    public class BannerViewHolder extends CViewHolder implements View.OnClickListener {

        private int mPosition;

        private ImageView mImageView;

        BannerViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView)itemView;
            itemView.setOnClickListener(this);
        }

        /**
         * 视图绑定
         *
         * @param position 绑定中对应的位置
         */
        public void bind(int position) {
            mPosition = position;

            Banner banner = getItem(mPosition);
            if(banner!=null){
                // The icon URL is loaded with the "_512x512" suffix; a null banner, which only
                // occurs when the list is empty, gets the placeholder.
                ImageLoader.loadBanner(mContext,banner.getIcon(),"_512x512",mImageView);
            }else{
                ImageLoader.loadPlaceHolder(mContext,mImageView);
            }
        }

        @Override
        public void onClick(View view) {
            if (null != mListener) {
                // The raw pager position is reported, and it can exceed the banner count when
                // pages repeat; getItem maps such a position back to a banner.
                mListener.onItemClick(mPosition);
            }
        }
    }
}
