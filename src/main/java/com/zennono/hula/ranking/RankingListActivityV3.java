/*
 * Hosts three ranking pages in a ViewPager, each a RankingListFragment given a different "type"
 * argument, with three image tabs above them. The selected page index lives in mPosition, is read
 * from saved state or the launching intent's "index" extra, and is saved again on configuration
 * change. Tab clicks move the pager, and the pager's page-selected callback runs switchFragment,
 * which swaps tab icons and backgrounds. The action bar's help menu opens the help screen.
 */
package com.zennono.hula.ranking;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门排行
 */

public class RankingListActivityV3 extends BaseActivity implements View.OnClickListener {

    /**
     * ViewPager page indices; page index n holds the fragment created with type n + 1.
     */
    private static final int RANKING_FRAGMENT_1 = 0;
    private static final int RANKING_FRAGMENT_2 = 1;
    private static final int RANKING_FRAGMENT_3 = 2;

    /**
     * Currently selected page index; it defaults to 0 when neither the saved state nor the intent
     * holds an "index" value, since Bundle.getInt returns 0 for a missing key.
     */
    private int mPosition;
    private List<BaseFragment> mFragments;
    private BaseFragmentAdapter mAdapter;

    private ViewPager mViewPager;
    private ImageView mTabView1;
    private ImageView mTabView2;
    private ImageView mTabView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_layout_v3);
        // Must run before initFragment, which reads mPosition to choose the starting page;
        // initView must also run first because initFragment uses mViewPager.
        getBundle(savedInstanceState);
        initView();
        initFragment();
        initActionBar(true, R.string.ranking_list_title);
        createImageMenu(R.drawable.menu_help);
        setMenuVisible(true);
    }

    private void getBundle(Bundle bundle) {

        // Saved state wins over the intent, so after rotation the user's last page is kept instead
        // of the page the activity was launched with.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }

        if (bundle != null) {
            mPosition = bundle.getInt("index");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same "index" key getBundle reads, so a restored activity reopens on
        // the same page.
        outState.putInt("index", mPosition);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mViewPager = (ViewPager) findView(R.id.ranking_container_viewpager);
        // With three pages, a limit of 2 keeps every fragment alive from any page; from page 0,
        // pages 1 and 2 are both retained.
        mViewPager.setOffscreenPageLimit(2);

        mTabView1 = (ImageView) findView(R.id.ranking_tab_view_1);
        mTabView2 = (ImageView) findView(R.id.ranking_tab_view_2);
        mTabView3 = (ImageView) findView(R.id.ranking_tab_view_3);

        mTabView1.setOnClickListener(this);
        mTabView2.setOnClickListener(this);
        mTabView3.setOnClickListener(this);
    }

    private void initFragment() {

        // List order fixes page order: index 0 gets type 1, index 1 type 2, and index 2 type 3.
        mFragments = new ArrayList<>();
        mFragments.add(createFragment(1));
        mFragments.add(createFragment(2));
        mFragments.add(createFragment(3));

        mAdapter = new BaseFragmentAdapter<>(getSupportFragmentManager(), mFragments);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        // Tab highlighting is driven only from this callback, so both swipes and tab clicks update
        // the tabs through the same path.
        mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switchFragment(position);
            }
        });

        // Jumps without animation to the restored page; the listener is registered first so a
        // resulting selection change reaches switchFragment.
        mViewPager.setCurrentItem(mPosition, false);
    }

    /**
     * Each page fragment gets its ranking kind through the "type" argument rather than through a
     * constructor.
     */
    private RankingListFragment createFragment(int type) {

        RankingListFragment fragment = new RankingListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Records the index and restyles the tabs so that exactly one shows its selected icon and the
     * ranking color; an index outside 0 to 2 updates mPosition but leaves the tabs as they are.
     */
    public void switchFragment(int index) {

        mPosition = index;

        switch (mPosition) {

            case RANKING_FRAGMENT_1:

                mTabView1.setImageResource(R.drawable.icon_ranking_tab_1_selected);
                mTabView2.setImageResource(R.drawable.icon_ranking_tab_2);
                mTabView3.setImageResource(R.drawable.icon_ranking_tab_3);

                mTabView1.setBackgroundResource(R.color.colorRanking);
                mTabView2.setBackgroundResource(R.color.transparent);
                mTabView3.setBackgroundResource(R.color.transparent);

                break;

            case RANKING_FRAGMENT_2:

                mTabView1.setImageResource(R.drawable.icon_ranking_tab_1);
                mTabView2.setImageResource(R.drawable.icon_ranking_tab_2_selected);
                mTabView3.setImageResource(R.drawable.icon_ranking_tab_3);
                mTabView1.setBackgroundResource(R.color.transparent);
                mTabView2.setBackgroundResource(R.color.colorRanking);
                mTabView3.setBackgroundResource(R.color.transparent);
                break;


            case RANKING_FRAGMENT_3:

                mTabView1.setImageResource(R.drawable.icon_ranking_tab_1);
                mTabView2.setImageResource(R.drawable.icon_ranking_tab_2);
                mTabView3.setImageResource(R.drawable.icon_ranking_tab_3_selected);
                mTabView1.setBackgroundResource(R.color.transparent);
                mTabView2.setBackgroundResource(R.color.transparent);
                mTabView3.setBackgroundResource(R.color.colorRanking);

                break;

        }
    }

    @Override
    public void onMenuItemClick() {
        // Called when the help image menu created in onCreate is tapped.
        Navigation.startRankingHelpActivity(this);
    }

    @Override
    public void onClick(View view) {

        // Tab clicks only change the pager's page; the tab images are updated afterwards by the
        // page change listener calling switchFragment.
        int id = view.getId();

        if (id == R.id.ranking_tab_view_1) {
            mViewPager.setCurrentItem(RANKING_FRAGMENT_1, false);
        } else if (id == R.id.ranking_tab_view_2) {
            mViewPager.setCurrentItem(RANKING_FRAGMENT_2, false);
        } else if (id == R.id.ranking_tab_view_3) {
            mViewPager.setCurrentItem(RANKING_FRAGMENT_3, false);
        }
    }
}
