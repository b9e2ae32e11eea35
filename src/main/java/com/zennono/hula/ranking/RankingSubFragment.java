/*
 * Shows one ranking list page: it requests a list for its type and subclass, shows it in a
 * RecyclerView and fills a separate row with the current room's or user's own rank. Page 0 loads
 * as soon as its view is built. Other pages load when they become visible while haveTasking() is
 * true. Pull-to-refresh reloads unless a request is already pending. onReceiveResult fills the
 * own-rank row and the adapter, then asks the room or user cache to check the listed ids,
 * refreshing the list when that check or a cache event reports changes. For type 1, taps enter a
 * live room after a permission check; other types open a user's home page.
 */
package com.zennono.hula.ranking;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.rtc.RtcManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankingSubFragment extends BaseFragment implements HttpReceiver, XSwipeRefreshListener, View.OnClickListener {
	private XSwipeLayout mSwipeLayout;
	private RecyclerView mRecyclerView;
	
	private View mSelfRankView;
	private RoundedImageView mAvatarView;
	private ImageView mRankMarkView;
	private ImageView mRankTopView;
	private TextView mRankTextView;
	private TextView mNameView;
	private ImageView mGenderView;
	private ImageView mMedalView;
	private TextView mCharmView;
	
	private RankingAdapter mAdapter;
	
	/**
	 * Position of this page in the parent pager; only 0 loads in onCreateView.
	 */
	private int mIndex;
	private int mType;
	private int mSubclass;
	
	/**
	 * Room id from the last type-1 response; 0 or less hides the own-rank row and blocks its
	 * click.
	 */
	private int mRoomId;
	/**
	 * Room chosen for entry, kept across the asynchronous permission request so
	 * onRequestPermissionsResult can still enter it.
	 */
	private int mTempRid;
	
	/**
	 * Set by getList and cleared only when a result with code -34 arrives.
	 */
	private boolean mRequesting;
	
	public RankingSubFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Registration lasts from onCreate to onDestroy, longer than the view, which is why
		// onCacheEvent checks mAdapter for null.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		setContentView(inflater, R.layout.fragment_ranking_list_layout_v3, container);
		getBundle(bundle);
		initView();
		initRecyclerView();
		initViewAdapter();
		
		if (mIndex == 0) {
			startTasking();
			getList();
		}
		
		return getContentView();
	}

	private void getBundle(Bundle bundle) {
		if (bundle == null) {
			bundle = getArguments();
		}
		if (bundle != null) {
			mType = bundle.getInt("type");
			mSubclass = bundle.getInt("subclass");
			mIndex = bundle.getInt("index");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("index", mIndex);
		bundle.putInt("type", mType);
		bundle.putInt("subclass", mSubclass);
		super.onSaveInstanceState(bundle);
	}
	
	
	private void initView() {
		
		mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
		mSwipeLayout.setRefreshEnabled(true);
		mSwipeLayout.setLoadMoreEnabled(false);
		mSwipeLayout.setRefreshListener(this);
		mSwipeLayout.setAutoLoadMoreEnabled(false);
		mSwipeLayout.setOverScrollDragEnabled(true);
		mSwipeLayout.setOverScrollEnabled(true);
		mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
		
		mSelfRankView = findView(R.id.ranking_self_rank_view);
		
		mAvatarView = (RoundedImageView) findView(R.id.ranking_self_avatar_iv);
		mRankMarkView = (ImageView) findView(R.id.ranking_self_rank_mark_iv);
		mRankTopView = (ImageView) findView(R.id.ranking_self_rank_title_iv);
		mRankTextView = (TextView) findView(R.id.ranking_self_rank_title_tv);
		mNameView = (TextView) findView(R.id.ranking_self_name_tv);
		mGenderView = (ImageView) findView(R.id.ranking_self_gender_iv);
		mMedalView = (ImageView) findView(R.id.ranking_self_medal_iv);
		mCharmView = (TextView) findView(R.id.ranking_self_charm_tv);
		
		mSelfRankView.setOnClickListener(this);
	}

	private void initRecyclerView() {
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// Subclass 1 uses a six-column grid: position 0 takes all 6 spans, positions 1 and 2 take
		// 3 each, and position 3 onward take 2. That gives rows of one, two, then three items.
		if(mSubclass==1) {
			GridLayoutManager layoutManager = new GridLayoutManager(getBaseActivity(),6);
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					if(position==0) {
						return 6;
					}
					return position >=3 ? 2 : 3;
				}
			});
			mRecyclerView.setLayoutManager(layoutManager);
		}else {
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
		}
	}

	private void initViewAdapter() {
		mAdapter = new RankingAdapter(getBaseActivity(), (position) -> {
			// Negative positions are ignored. For type 1 the room id is stored before the
			// permission check, so a later grant can still enter it.
			if (position >= 0) {
				RankingItemData item = mAdapter.getItem(position);
				if (mType == 1) {
					mTempRid = item.getRid();
					// A true result enters at once; otherwise entry waits for a granted result
					// under request code 1013.
					if (Permissions.check(getBaseActivity(), this, 1013, true)) {
						enterLiveRoom();
					}
				} else {
					Navigation.startHomePageActivity(getBaseActivity(), 118, item.getUid());
				}
			}
		}, mType, mSubclass);
		mRecyclerView.setAdapter(mAdapter);
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);
		// setUserVisibleHint can be called before the view exists, and the result handler uses the
		// swipe layout and adapter, so loading waits for isViewCreated().
		if (isVisible && isViewCreated() && haveTasking()) {
			startTasking();
			getList();
		}
	}
	
	@Override
	public void onSwipeRefresh() {
		if (!mRequesting) {
			getList();
		}
	}
	
	private void getList() {
		mRequesting = true;
		
		CommonGeneralReqData data = CommonGeneralReqData.newInstance();
		data.put("type", mType);
		data.put("subclass", mSubclass);
		// The byte -34 widens to the int -34 that onReceiveResult checks.
		API.userApi(this, (byte) -34, data);
	}

	@Override
	public void onReceiveResult(int requestCode, BaseRespData data) {
		if (requestCode == -34) {
			// The flag, the refresh spinner and the task are all cleared before success is
			// checked, so a failed request also ends the refresh.
			mRequesting = false;
			mSwipeLayout.stopRefresh();
			completeTask();
			
			if (data.isSuccess()) {
				// A successful -34 response is assumed to be GetRankingListRespData2.
				GetRankingListRespData2 data1 = (GetRankingListRespData2) data;
				if (mType == 1) {
					mRoomId = data1.getRid();
					updateSelfRoom(data1.getRank(), data1.getHits());
				} else {
					updateSelfInfo(data1.getRank(), data1.getHits());
				}
				mAdapter.updateList(data1.getList());
				mAdapter.notifyDataSetChanged();
				// The adapter is refreshed first so the list shows at once; the cache check
				// redraws it again only when it reports a change.
				checkRankingList(data1.getList());
			} else {
				showToast(data.getDesc());
			}
		}
	}
	
	private void checkRankingList(List<RankingItemData> list) {
		if (mType == 1) {
			Cache.getRoomRepository().checkList(changed -> {
				if (changed) {
					mAdapter.notifyDataSetChanged();
				}
			}, list, RankingItemData::getRid);
		} else {
			Cache.getUserRepository().checkList(changed -> {
				if (changed) {
					mAdapter.notifyDataSetChanged();
				}
			}, list, RankingItemData::getUid);
		}
	}

	private void updateSelfRoom(int rank, int hits) {
		// Room rows hide the medal and gender icons; the room's icon and title are filled later
		// from the room cache.
		if (mRoomId > 0) {
			mSelfRankView.setVisibility(View.VISIBLE);
			
			mMedalView.setVisibility(View.GONE);
			mGenderView.setVisibility(View.GONE);
			
			mCharmView.setText(NumUtils.getNumber(hits));
			
			RankingViews.setRanking2(mAvatarView, mRankMarkView, mRankTopView, mRankTextView, rank);
			
			initRoomInfo(mRoomId);
		} else {
			mSelfRankView.setVisibility(View.GONE);
		}
	}
	
	private void updateSelfInfo(int rank, int hits) {
		// Unlike rooms, the user's own row is always shown and its name, avatar and medal come
		// from the user cache by the app's own uid.
		mSelfRankView.setVisibility(View.VISIBLE);
		
		mMedalView.setVisibility(View.VISIBLE);
		mGenderView.setVisibility(View.VISIBLE);
		
		mCharmView.setText(NumUtils.getNumber(hits));
		
		RankingViews.setRanking2(mAvatarView, mRankMarkView, mRankTopView, mRankTextView, rank);
		
		initUserInfo(AppData.getUid());
	}

	
	private void initRoomInfo(int roomId) {
		Cache.getRoomRepository().check(object -> {
			if (object != null) {
				ImageLoader.loadMedium(getBaseActivity(), object.getIcon(), mAvatarView);
				mNameView.setText(object.getTitle());
			}
		}, roomId);
	}
	

	private void initUserInfo(int uid) {
		Cache.getUserRepository().check(object -> {
			if (object != null) {
				ImageLoader.loadMedium(getBaseActivity(), object.getAvatarUrl(), mAvatarView);
				mNameView.setText(object.getNickName());
				HulaTools.setUserVipMedal(mMedalView, object.getVip());
				// INVISIBLE, not GONE, keeps the medal's space when the user has no vip level.
				mMedalView.setVisibility(object.getVip() > 0 ? View.VISIBLE : View.INVISIBLE);
				
			}
		}, uid);
	}
	
	
	@Override
	public void onClick(View view) {
		if (mType == 1) {
			// The own-rank row uses the room id from the last response and does nothing until that
			// id is nonzero.
			if (mRoomId != 0) {
				mTempRid = mRoomId;
				if (Permissions.check(getBaseActivity(), this, 1013, true)) {
					enterLiveRoom();
				}
			}
		} else {
			Navigation.startHomePageActivity(getBaseActivity(), 118, AppData.getUid());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if (requestCode == 1013 && Permissions.granted(grantResults)) {
			enterLiveRoom();
		}
	}
	
	private void enterLiveRoom() {
		// No room chosen means no entry. Engine types 1 and 3 show their own message and stop
		// navigation.
		if (mTempRid <= 0) {
			return;
		}
		if (RtcManager.getEngineType() == 1) {
			showToast(R.string.engine_occupied_tip_call_live);
			return;
		} else if (RtcManager.getEngineType() == 3) {
			showToast(R.string.engine_occupied_tip_game_live);
			return;
		}

		Navigation.startVoiceLiveActivity(getBaseActivity(), mTempRid);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCacheEvent(CacheEvent event) {
		int id = event.getId();
		// Only cache events 502 and 507 redraw the list.
		if (id == 502 || id == 507) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
