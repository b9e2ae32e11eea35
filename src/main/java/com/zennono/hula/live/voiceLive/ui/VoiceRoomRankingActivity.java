/*
 * Hosts two ranking fragments in a ViewPager with two tab labels above it. Tapping a tab switches
 * the page without animation, and each page selection repaints the tab backgrounds so that only
 * the current page's tab is highlighted.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomRankingActivity
        extends BaseActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * These match the fragment order in mFragments and the pager positions, which are 0 for the
     * left tab and 1 for the right tab.
     */
    private static final int FRAGMENT_LEFT = 0;
    private static final int FRAGMENT_RIGHT = 1;

    /*视图*/
    private TextView mLeftTabView;
    private TextView mRightTabView;
    private ViewPager mViewPager;

    /*数据*/
    private List<BaseFragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_ranking_layout);
        initView();
        initFragments();
        initActionBar(true, R.string.voice_room_ranking_title);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mLeftTabView = findView(R.id.voice_room_ranking_left_tab_tv);
        mRightTabView = findView(R.id.voice_room_ranking_right_tab_tv);
        mViewPager = findView(R.id.voice_room_ranking_fragment_vp);
        mLeftTabView.setOnClickListener(this);
        mRightTabView.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    private void initFragments() {
        mFragments = new ArrayList<>();
        mFragments.add(new VoiceRoomRankingFragment1());
        mFragments.add(new VoiceRoomRankingFragment2());
        // A limit of 2 covers every other page, so both fragments stay created while the user
        // switches between them.
        mViewPager.setOffscreenPageLimit(2);
        FragmentManager fm = getSupportFragmentManager();
        mViewPager.setAdapter(new BaseFragmentAdapter<>(fm, mFragments));
        mViewPager.setCurrentItem(0, false);
        // Called directly so the tab backgrounds already match page 0 before the user selects
        // anything.
        onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_room_ranking_left_tab_tv) {
            // Only the page is changed here; the tab highlight is updated through onPageSelected.
            mViewPager.setCurrentItem(0, false);

        } else if (id == R.id.voice_room_ranking_right_tab_tv) {
            mViewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageSelected(int index) {
        switch (index) {

            case FRAGMENT_LEFT:
                mLeftTabView.setBackgroundResource(R.drawable.voice_room_ranking_left_tab);
                mRightTabView.setBackgroundResource(R.color.transparent);
                break;

            case FRAGMENT_RIGHT:
                mLeftTabView.setBackgroundResource(R.color.transparent);
                mRightTabView.setBackgroundResource(R.drawable.voice_room_ranking_right_tab);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
