/*
 * Builds a three-page ranking screen: a ViewPager holding three RankingSubFragment pages, a row of
 * three tab labels and an animated indicator line. The "type" and "index" values, read from saved
 * state or arguments, pick the title text and the first page shown. Each page gets the same type,
 * its own subclass value and its page index. Swiping and tab taps both lead to switchFragment,
 * which moves the indicator from the stored position to the new one, stores it and recolours the
 * tabs.
 */
package com.zennono.hula.ranking;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.ui.widgets.CaterpillarLine;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Page indices double as ViewPager positions and as switchFragment cases, so they must stay 0,
	 * 1, 2 in tab order.
	 */
	private static final int RANKING_FRAGMENT_1 = 0;
	private static final int RANKING_FRAGMENT_2 = 1;
	private static final int RANKING_FRAGMENT_3 = 2;
	
	private TextView mTitleView;
	private ViewPager mViewPager;
	
	private CaterpillarLine mTabLineView;
	private TextView mTabView1;
	private TextView mTabView2;
	private TextView mTabView3;
	
	private BaseFragmentAdapter mAdapter;
	private List<BaseFragment> mFragments;
	
	/**
	 * Ranking kind: 1, 2 and 3 each select a title string, and any other value leaves the title as
	 * laid out.
	 */
	private int mType;
	/**
	 * Selected page, saved under "index" so a recreated fragment reopens the same page.
	 */
	private int mPosition;
	
	public RankingListFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		setContentView(inflater, R.layout.fragment_ranking_layout_v3, container);
		// State must be read before initView, because the indicator's start position is taken from
		// mPosition there.
		getBundle(bundle);
		initView();
		initFragments();
		initTitleText();
		return getContentView();
	}

	/**
	 * A saved-state bundle wins over the arguments; if both are null the fields stay 0, giving
	 * page 0 and no title change.
	 */
	private void getBundle(Bundle bundle) {
		if (bundle == null) {
			bundle = getArguments();
		}
		if (bundle != null) {
			mType = bundle.getInt("type");
			mPosition = bundle.getInt("index");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("type", mType);
		bundle.putInt("index", mPosition);
		super.onSaveInstanceState(bundle);
	}

	private void initView() {
		mTitleView = (TextView) findView(R.id.ranking_fragment_title_tv);
		
		mViewPager = (ViewPager) findView(R.id.ranking_fragment_viewpager);
		
		mTabView1 = (TextView) findView(R.id.ranking_fragment_left_tab_tv);
		mTabView2 = (TextView) findView(R.id.ranking_fragment_center_tab_tv);
		mTabView3 = (TextView) findView(R.id.ranking_fragment_right_tab_tv);
		mTabView1.setOnClickListener(this);
		mTabView2.setOnClickListener(this);
		mTabView3.setOnClickListener(this);
		
		mTabLineView = (CaterpillarLine) findView(R.id.ranking_fragment_tab_line_view);
		// The 6dp indicator padding is converted to pixels for the device density.
		mTabLineView.setPadding(ScreenUtils.dipToPx(getBaseActivity(), 6.0F));
		mTabLineView.setTabCount(3);
		mTabLineView.setPosition(mPosition);
	}
	
	private void initFragments() {
		mFragments = new ArrayList<>();
		// Subclass values run opposite to page order: page 0 gets 3, page 1 gets 2, page 2 gets 1.
		mFragments.add(createFragment(RANKING_FRAGMENT_1, 3));
		mFragments.add(createFragment(RANKING_FRAGMENT_2, 2));
		mFragments.add(createFragment(RANKING_FRAGMENT_3, 1));

		mAdapter = new BaseFragmentAdapter<>(getChildFragmentManager(), mFragments);
		// With three pages, a limit of 2 keeps every page alive from whichever page is shown.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				switchFragment(position);
			}
		});
		// If mPosition is 0 the pager is already on that page, so the direct call below is what
		// sets the initial tab colours and indicator.
		mViewPager.setCurrentItem(mPosition, false);
		
		switchFragment(mPosition);
	}
	
	public RankingSubFragment createFragment(int position, int subclass) {
		RankingSubFragment fragment = new RankingSubFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt("type", mType);
		bundle.putInt("subclass", subclass);
		bundle.putInt("index", position);
		fragment.setArguments(bundle);

		return fragment;
	}
	
	/**
	 * startWriggle is given the old position before mPosition is overwritten, e.g. going from tab
	 * 0 to tab 2 calls startWriggle(0, 2). A position outside 0 to 2 is stored but changes no tab
	 * colour.
	 */
	public void switchFragment(int position) {
		mTabLineView.startWriggle(mPosition, position);
		mPosition = position;
		
		switch(mPosition){
		case RANKING_FRAGMENT_1:
			mTabView1.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.black));
			mTabView2.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.colorContent));
			mTabView3.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.colorContent));
			break;
		case RANKING_FRAGMENT_2:
			mTabView1.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.colorContent));
			mTabView2.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.black));
			mTabView3.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.colorContent));
			break;
		case RANKING_FRAGMENT_3:
			mTabView1.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.colorContent));
			mTabView2.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.colorContent));
			mTabView3.setTextColor(ContextCompat.getColor(getBaseActivity(),R.color.black));
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Taps only move the pager, without animation; the page-change listener then calls
		// switchFragment, so the tabs are not recoloured here.
		int id = view.getId();
		if (id == R.id.ranking_fragment_left_tab_tv) {
			mViewPager.setCurrentItem(0, false);
		} else if (id == R.id.ranking_fragment_center_tab_tv) {
			mViewPager.setCurrentItem(1, false);
		} else if (id == R.id.ranking_fragment_right_tab_tv) {
			mViewPager.setCurrentItem(2, false);
		}
	}

	private void initTitleText() {
		switch(mType) {
			case 1:
				mTitleView.setText(R.string.ranking_room_title);
				break;
			case 2:
				mTitleView.setText(R.string.ranking_sent_title);
				break;
			case 3:
				mTitleView.setText(R.string.ranking_receive_title);
				break;
		}
	}

}
