/*
 * Shows a paging strip of banners and turns a tapped banner into an open-browser action carrying
 * the banner's name and url. The constructor sizes the pager and wires the banner adapter to the
 * page indicator, with this holder as its click listener. It then wraps the pager and adapter in a
 * circulator. bind ignores its data and only starts the circulator.
 */
package com.zennono.hula.lobby.lobby;

import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ViewCompat;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.circulator.ViewCirculator;
import com.zennono.hula.core.ui.widgets.pager.BaseViewPager;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.lobby.R;
import com.zennono.hula.lobby.adapter.BannerListAdapterV2;

public class LobbyBannerViewHolder extends BaseViewHolder<ViewData<Integer>> implements SimpleOnItemClickListener {
    private BannerListAdapterV2 mBannerAdapter;
    private ViewCirculator mCirculator;
    private PageIndicatorLayout mIndicatorView;

    public LobbyBannerViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        BaseViewPager viewPager = itemView.findViewById(R.id.game_banner_view_pager);
        mIndicatorView = itemView.findViewById(R.id.game_banner_index_view);
        // The pager height keeps the 1200:320 banner ratio across the screen width minus 24 dp.
        // For example, a 1080 px screen at density 3 gives a width of 1008 and a height of 1008 ×
        // 320 / 1200 = 268.8, truncated to 268.
        float padding = ScreenUtils.dipToPx(getContext(), 24);
        float width = ScreenUtils.getScreenWidth(getContext()) - padding;
        float bannerHeight = 320.0F;
        float bannerWidth = 1200.0F;
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = (int) (width * bannerHeight / bannerWidth);
        viewPager.setLayoutParams(layoutParams);
        viewPager.setPagingEnabled(true);
        mBannerAdapter = new BannerListAdapterV2(getContext(), mIndicatorView, this);
        mCirculator = new ViewCirculator(viewPager, mBannerAdapter);
        ViewCompat.setViewPagerScrollerSpeed(viewPager, 300);
    }

    @Override
    public void bind(ViewData<Integer> viewData, int position) {
        // This runs on every bind, including the redraws triggered by updateBannerBlock.
        mCirculator.start();
    }

    @Override
    public void onItemClick(int index) {
        // The url comes from the "url" field of the banner's extend JSON. A null banner sends
        // nothing.
        Banner banner = mBannerAdapter.getItem(index);
        if (banner != null) {
            String url = JsonUtils.getString(banner.getExtend(), "url");
            onViewAction(Lobby.ACTION_OPEN_BROWSER, banner.getName(), url);
        }
    }
}
