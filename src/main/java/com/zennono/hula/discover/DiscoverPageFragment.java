/*
 * Hosts the discover screen's two tabs, moments and plaza, as child fragments tagged with their
 * index, plus a banner carousel shown only on plaza, a message badge and a post button. mPosition
 * is the shared state: switchFragment updates it last, and the badge, the post flow, key and
 * visibility forwarding and PhotoManager's callbacks all read it to choose a tab. Views are bound
 * in onViewCreated, then onActivityCreated builds PhotoManager and the carousel before requesting
 * banners, whose reply arrives in onReceiveResult. EventBus registration and DMMemory are set up
 * in onCreate and released in onDestroy.
 */
package com.zennono.hula.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetAdListRespData;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.model.Banner;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.tools.PhotoManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.ViewCompat;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.CaterpillarLine2;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.circulator.ViewCirculator;
import com.zennono.hula.core.ui.widgets.pager.BaseViewPager;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.core.adapter.BannerAdapter;
import com.zennono.hula.discover.moments.MomentsPageFragment;
import com.zennono.hula.discover.plaza.PlazaPageFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverPageFragment extends BaseFragment implements View.OnClickListener, HttpReceiver {

    /**
     * These indices also serve as the child fragment tags, through String.valueOf, so "0" and "1"
     * find the added tabs.
     */
    private static final int FRAGMENT_MOMENTS = 0;
    private static final int FRAGMENT_PLAZA = 1;

    private BaseViewPager mBannerViewPager;
    private ViewCirculator mCirculator;
    private PageIndicatorLayout mBannerIndexView;
    private TextView mMomentsTabView;
    private TextView mSquareTabView;
    private View mBannerView;
    private CaterpillarLine2 mTabLineView;
    private View mMessageView;
    private TextView mMessageNumView;

    /**
     * The tab currently shown. Every switch goes through switchFragment, which changes it only
     * after the animation and transaction are set up.
     */
    private int mPosition = FRAGMENT_PLAZA;
    private BannerAdapter mBannerAdapter;
    /**
     * Allows only one banner request at a time. It is cleared in onReceiveResult when the reply
     * with protocol 91 arrives, whether or not it succeeded.
     */
    private boolean mRequesting;
    private PhotoManager mPhotoManager;

    public DiscoverPageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the @Subscribe handlers below, and paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        // DMMemory is cleared both here and in onDestroy.
        DMMemory.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_discover_page_layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMomentsTabView = (TextView) findView(R.id.discover_moments_tab_view);
        mSquareTabView = (TextView) findView(R.id.discover_plaza_tab_view);
        mMessageView = findView(R.id.discover_page_message_view);
        mMessageNumView = (TextView) findView(R.id.discover_page_message_num_tv);
        mTabLineView = (CaterpillarLine2) findView(R.id.discover_tab_line_view);
        mTabLineView.setPosition(FRAGMENT_MOMENTS);
        mBannerView = findView(R.id.discover_banner_view);
        mBannerViewPager = (BaseViewPager) findView(R.id.discover_banner_pager_view);
        mBannerIndexView = (PageIndicatorLayout) findView(R.id.discover_banner_index_view);
        findView(R.id.discover_moments_tab_view).setOnClickListener(this);
        findView(R.id.discover_plaza_tab_view).setOnClickListener(this);
        findView(R.id.discover_page_post_iv).setOnClickListener(this);
        mMessageView.setOnClickListener(this);

        final View titleBar = findView(R.id.discover_tab_bar_view);
        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.app_bar_layout);
        // The title bar only starts shrinking in the last 20dp of collapse. The 48dp value named
        // scaleX is used below as the vertical pivot.
        final float startScrollOffset = ScreenUtils.dipToPx(titleBar.getContext(), 20);
        final float scaleX = ScreenUtils.dipToPx(titleBar.getContext(), 48);
        // 标题栏随 AppBar 折叠按比例缩小
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            // dimen is the collapse distance still remaining: it equals the total scroll range
            // when the bar is fully expanded and 0 when it is fully collapsed.
            float dimen = appBarLayout1.getTotalScrollRange() - Math.abs(verticalOffset);
            if (dimen < startScrollOffset) {
                // ratio grows linearly with dimen: about 0.706 when dimen is 0, about 0.853
                // halfway, and 1.0 when dimen reaches startScrollOffset.
                float ratio = 0.7058823529411764f + (dimen / startScrollOffset) * 0.29411764705882354f;

                // Pivoting at the left edge and 48dp down keeps that point fixed while the bar
                // shrinks.
                titleBar.setPivotX(0F);
                titleBar.setPivotY(scaleX);
                titleBar.setScaleX(ratio);
                titleBar.setScaleY(ratio);

            } else {
                // Outside the last 20dp the scale is reset to full size, so a fast scroll cannot
                // leave the bar partly shrunk.
                titleBar.setScaleX(1.0f);
                titleBar.setScaleY(1.0f);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mPhotoManager is null until onActivityCreated and again after onDestroy.
        if (mPhotoManager != null) {
            mPhotoManager.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // PhotoManager must exist before restoreState, and initCirculator must run before
        // getBannerList because onReceiveResult writes into mBannerAdapter without a null check.
        initPhotoManager();
        mPhotoManager.restoreState(savedInstanceState);
        initCirculator();
        // Safe to call here because the badge views were bound in onViewCreated.
        setMessageNum(mPosition);
        getBannerList();
    }

    private void initCirculator() {

        // The banner height keeps the ratio 400/1360 of the width minus 28dp. With a 1080px screen
        // and 28dp equal to 84px, (1080 − 84) / 1360 × 400 ≈ 292.9, which the int cast makes
        // 292px.
        float height = ((float) ScreenUtils.getScreenWidth(getBaseActivity()) - ScreenUtils.dipToPx(getBaseActivity(), 28.0F)) / 1360.0f * 400;
        mBannerViewPager.getLayoutParams().height = (int) height;
        mBannerViewPager.setPagingEnabled(true);

        // A tapped banner opens its topic list only if the banner exists and has a non-empty tid.
        // Other banners do nothing.
        mBannerAdapter = new BannerAdapter(getBaseActivity(), mBannerIndexView, position -> {
            Banner banner = mBannerAdapter.getItem(position);
            if (banner != null) {
                String tid = banner.getTid();
                if (!StringUtils.isEmpty(tid)) {
                    Navigation.startTopicListActivity(getBaseActivity(), tid);
                }
            }
        });
        mCirculator = new ViewCirculator(mBannerViewPager, mBannerAdapter);
        ViewCompat.setViewPagerScrollerSpeed(mBannerViewPager, 500);
    }

    private void initPhotoManager() {
        // Both callbacks choose by mPosition at the moment the result arrives. Plaza opens a topic
        // post with only the first media item, and moments opens a dynamic post with the whole
        // list, or a one-item list for a photo just taken.
        mPhotoManager = new PhotoManager(new PhotoManager.OnPhotoManagerListener() {
            @Override
            public void onSelectList(int type, ArrayList<MediaInfo> infoList) {
                if (mPosition == FRAGMENT_PLAZA) {
                    Navigation.startTopicPostActivity(getBaseActivity(), GenericUtils.getFirst(infoList));
                } else {
                    Navigation.startDynamicPostActivity(getBaseActivity(), infoList);
                }
            }

            @Override
            public void onTakePhoto(int type, MediaInfo info) {
                if (mPosition == FRAGMENT_PLAZA) {
                    Navigation.startTopicPostActivity(getBaseActivity(), info);
                } else {
                    Navigation.startDynamicPostActivity(getBaseActivity(), GenericUtils.toArrayList(info));
                }
            }
        });
    }

    private void getBannerList() {
        if (!mRequesting) {
            mRequesting = true;
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putInt("type", 2);
            reqData.putString("code", Language.getLanguage());
            // The protocol byte 91 is the value onReceiveResult checks to recognise the reply.
            API.gameApi(this, (byte) 91, reqData);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Picks a starting tab only when the view exists and the page becomes visible. The order
        // is: first visit goes to plaza; otherwise unread moments messages go to moments, then
        // pending topic messages go to plaza, then a new dynamic or a pending task goes to
        // moments. If none of these apply, the tab is left as it is.
        if (isViewCreated() && isVisibleToUser) {
            if (Prefs.isFirstDiscoverPage()) {
                // The first-visit flag is stored before switching, so later visits go through the
                // unread and message checks.
                Prefs.setFirstDiscoverPage();
                initFragment(FRAGMENT_PLAZA);
            } else {
                int unreadCount = DMessageDBManager.getInstance().getUnreadCount(AppData.getUid());
                if (unreadCount > 0) {
                    initFragment(FRAGMENT_MOMENTS);
                } else {
                    int topicMessageCount = Prefs.getTopicMessageCount();
                    if (topicMessageCount > 0) {
                        initFragment(FRAGMENT_PLAZA);
                    } else {
                        if (Prefs.hasNewDynamic()) {
                            initFragment(FRAGMENT_MOMENTS);
                        } else if (haveTasking()) {
                            initFragment(FRAGMENT_MOMENTS);
                            completeTask();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void refreshFragment(Event event) {
        // The event carries the target tab under "index" and whether to open the post dialog under
        // "post". Any other index is ignored.
        int targetPage = event.getInt("index");
        boolean isPublish = event.getBoolean("post");

        if (targetPage == FRAGMENT_MOMENTS || targetPage == FRAGMENT_PLAZA) {
            switchFragment(targetPage);
            // Runs the pending add at once, so that getCurrentFragment can find a newly created
            // child by tag. Without it the lookup could return null and the refresh would be
            // skipped.
            getChildFragmentManager().executePendingTransactions();
            if (isPublish) {
                // The dialog opens after the switch, so setSingle sees the new mPosition.
                showPostDialog();
            }
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.refreshFragment(event);
            }
        }
    }

    private void initFragment(int position) {
        // The cursor is placed on the target before switching; switchFragment then animates from
        // the old mPosition.
        mTabLineView.setPosition(position);
        switchFragment(position);
    }

    public void switchFragment(int position) {
        // 移动底部游标
        mTabLineView.startWriggle(mPosition, position);
        // 检测消息提示
        setMessageNum(position);
        // 显示对应Tab
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(position));
        // Any position other than FRAGMENT_MOMENTS is treated as plaza.
        if (position != FRAGMENT_MOMENTS) {  // PlazaPageFragment
            mBannerView.setVisibility(View.VISIBLE);
            mSquareTabView.setAlpha(1.0f);
            mMomentsTabView.setAlpha(0.5f);
            if (fragment == null) {
                fragment = new PlazaPageFragment();
            }
        } else {  // MomentsPageFragment
            mBannerView.setVisibility(View.GONE);
            mSquareTabView.setAlpha(0.5f);
            mMomentsTabView.setAlpha(1.0f);
            if (fragment == null) {
                fragment = new MomentsPageFragment();
            }
        }
        FragmentTransaction transction = fragmentManager.beginTransaction();
        // Each tab is added only once and then reused, so a child keeps its state across switches.
        if (!fragment.isAdded()) {
            transction.add(R.id.discover_fragment_container, fragment, String.valueOf(position));
        }
        // Every existing child is hidden and then the target is shown. A child added in this same
        // transaction is not in the list yet, so the show applies to it.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (Fragment fm : fragmentList) {
            transction.hide(fm);
        }
        transction.show(fragment);
        // commitAllowingStateLoss lets a switch happen even after the state has been saved; such a
        // transaction is not kept if the state is later restored.
        transction.commitAllowingStateLoss();
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.discover_plaza_tab_view) {
            switchFragment(FRAGMENT_PLAZA);
        } else if (view.getId() == R.id.discover_moments_tab_view) {
            switchFragment(FRAGMENT_MOMENTS);
        } else if (view.getId() == R.id.discover_page_post_iv) {
            showPostDialog();
        } else if (view.getId() == R.id.discover_page_message_view) {
            // On plaza the badge opens the stored topic, if there is one, and then clears the
            // stored id and count. Posting DynamicEvent 1004 makes onDynamicEvent refresh the
            // badge, which now hides.
            if (mPosition == FRAGMENT_PLAZA) {
                String dynamicId = Prefs.getTopicDynamicId();
                if (!StringUtils.isEmpty(dynamicId)) {
                    Navigation.startTopicActivity(getBaseActivity(), dynamicId, Prefs.getTopicCommentId());
                }
                Prefs.setTopicDynamicId("");
                Prefs.setTopicMessageCount(0);
                DynamicEvent event = new DynamicEvent();
                event.setId(1004);
                EventBus.getDefault().post(event);
            } else {
                // On moments the badge opens the message list with the value 182, passed
                // unchanged.
                Navigation.startDynamicMessageActivity(getBaseActivity(), 182);
            }
        }
    }

    private void showPostDialog() {
        if (mPhotoManager != null) {
            // Plaza allows a single item and moments allows several, which matches the way
            // onSelectList uses only the first item for plaza.
            mPhotoManager.setSingle(mPosition == FRAGMENT_PLAZA);
            mPhotoManager.showPhotoDialog(getBaseActivity(), this);
        }
    }

    @Override
    public void onFragmentChanged(boolean visible) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onFragmentChanged(visible);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        BaseFragment fragment = getCurrentFragment();
        // With no current child the key counts as handled (true); otherwise the child decides.
        return fragment == null || fragment.onKeyDown(keyCode, keyEvent);
    }

    private BaseFragment getCurrentFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Looks up the child by the current tab's tag, so it returns null until switchFragment has
        // added that tab.
        return (BaseFragment) fragmentManager.findFragmentByTag(String.valueOf(mPosition));
    }

    @Override
    public void onReceiveResult(int protocol, BaseRespData respData) {
        if (protocol == 91) {
            // The guard is reset on every reply, success or not, so a later call can request
            // again.
            mRequesting = false;
            if (respData.isSuccess()) {
                GetAdListRespData adListRespData = (GetAdListRespData) respData;
                mBannerAdapter.updateList(adListRespData.getList());
                // Playback starts only after the list has been updated, so the carousel has items.
                if (mCirculator != null && mBannerAdapter != null) {
                    mCirculator.start();
                }
            } else {
                showToast(respData.getDesc());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCirculator != null) {
            // Auto-play is paused while the fragment is paused and reset in onResume.
            mCirculator.pausePlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCirculator != null) {
            mCirculator.resetPlay();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPhotoManager != null) {
            mPhotoManager.onRequestPermissionsResult(getBaseActivity(), this, requestCode, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPhotoManager != null) {
            mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        switch (event.getId()) {
            case 401:
                // When event 401 reports that the connection is back, the banners are fetched
                // again; mRequesting stops this from duplicating a request that is already
                // running.
                if (event.getBoolean("connected")) {
                    getBannerList();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            // Events 1002 and 1003 refresh the badge only when they carry a non-empty dynamicId,
            // while 1004 always refreshes it.
            case 1002: {
                String dynamicId = event.getString("dynamicId");
                if (!StringUtils.isEmpty(dynamicId)) {
                    setMessageNum(mPosition);
                }
                break;
            }
            case 1003: {
                String dynamicId = event.getString("dynamicId");
                if (!StringUtils.isEmpty(dynamicId)) {
                    setMessageNum(mPosition);
                }
                break;
            }
            case 1004: {
                setMessageNum(mPosition);
                break;
            }
        }
    }

    private void setMessageNum(int position) {
        // Plaza's count comes from Prefs and moments' count from the unread messages in the
        // database for the current uid. A count of zero or less hides the badge.
        if (position == FRAGMENT_PLAZA) {
            int msgNum = Prefs.getTopicMessageCount();
            if (msgNum > 0) {
                mMessageView.setVisibility(View.VISIBLE);
                mMessageNumView.setText(String.valueOf(msgNum));
            } else {
                mMessageView.setVisibility(View.GONE);
            }
        } else {
            int msgNum = DMessageDBManager.getInstance().getUnreadCount(AppData.getUid());
            if (msgNum > 0) {
                mMessageView.setVisibility(View.VISIBLE);
                mMessageNumView.setText(String.valueOf(msgNum));
            } else {
                mMessageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the carousel, closes PhotoManager and sets it to null so the null checks in the
        // other callbacks skip it, then unregisters from EventBus before super.onDestroy.
        if (mCirculator != null) {
            mCirculator.stopPlay();
        }
        if (mPhotoManager != null) {
            mPhotoManager.close();
            mPhotoManager = null;
        }
        DMMemory.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
