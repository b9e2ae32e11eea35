package com.zennono.hula;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.area.AreaDecoder;
import com.zennono.hula.area.AreaManager;
import com.zennono.hula.area.LocationService;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.ViewLayout;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseFragmentAdapter;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.DiscoverPageFragment;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.im.SystemNotification;
import com.zennono.hula.live.voiceLive.ui.LivePageFragment;
import com.zennono.hula.lobby.GamePageFragment2;
import com.zennono.hula.merge1.Merge1PageFragment;
import com.zennono.hula.platform.Advertising;
import com.zennono.hula.rtc.SignalManager;
import com.zennono.hula.widgets.NavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, AMapLocationListener {

    private static final String CURRENT_FRAGMENT = "current_fragment";

    private static final int FRAGMENT_GAME = 0;       // 游戏
    private static final int FRAGMENT_LIVE = 1;        // 直播
    private static final int FRAGMENT_MESSAGE = 2;     // 消息
    private static final int FRAGMENT_DISCOVER = 3;    // 发现

    private String mParams;

    private Broadside mBroadside;
    private NavigationBar mNavigationBar;

    private List<BaseFragment> mFragments;
    private BaseFragmentAdapter mAdapter;

    private int mPosition = FRAGMENT_GAME;
    private ViewPager mViewPager;
    private long mClickTime;
    private EntryManager mEntryManager;

    private LocationService mLocationService;
    private AreaDecoder mAreaDecoder;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        App.finish(this);

        startLoginService();
        EventBus.getDefault().register(this);
        // This must run before initFragment and switchFragment, which read mPosition.
        getBundle(bundle);
        setContentView(R.layout.activity_main_layout);

        initBroadside();
        // initView assigns mViewPager and mNavigationBar, which initFragment, switchFragment and
        // the red-point methods all use.
        initView();
        initFragment();
        switchFragment(mPosition);
        setMessageRedPoint();
        setDynamicRedPoint();

        Prefs.setLastMainTime(System.currentTimeMillis());
        SystemNotification.start();

        App.execute(() -> Advertising.init(this));

        // 开启定位
        startLocation();
        checkEnterGame();
        // 应用内链接跳转
        gotoActivity();
    }

    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            // After recreation only the page is restored. mParams stays null, so a link in the
            // intent is opened only on first creation.
            mPosition = bundle.getInt(CURRENT_FRAGMENT, FRAGMENT_GAME);
        } else {
            Intent intent = getIntent();
            mPosition = intent.getIntExtra(CURRENT_FRAGMENT, FRAGMENT_GAME);
            mParams = intent.getStringExtra("params");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // a notification tapped while the app runs (SplashActivity hands its params on)
        mParams = intent.getStringExtra("params");
        gotoActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_FRAGMENT, mPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 开启Service
     */
    private void startLoginService() {
        if (App.isSessionEffective()) {
            if (App.isOnline()) {
                App.connectService();
            } else {
                // Created once and reused, since onResume calls this again on every resume.
                if (mEntryManager == null) {
                    mEntryManager = new EntryManager(this);
                }

                mEntryManager.loginWith(5);
            }
        }
    }

    /**
     * 初始化侧边栏
     */
    private void initBroadside() {
        mBroadside = new Broadside(this);
        mBroadside.initView(findView(R.id.main_broadside_view));
        mBroadside.initBasicInfo();
        mBroadside.initSignatureInfo();
        mBroadside.initHeaderCover();

    }

    /**
     * 初始化视图
     */
    private void initView() {
        ViewLayout.bind(this);
        // 设置透明状态栏
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        // 去掉自动设置的 paddingTop
        View drawer = findView(R.id.main_drawer_layout);
        drawer.setFitsSystemWindows(false);

        mViewPager = (ViewPager) findView(R.id.main_view_pager);
        mNavigationBar = (NavigationBar) findView(R.id.main_navigation_bar);
        mNavigationBar.init(this, this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        mFragments = new ArrayList<>();
        // The order must match the FRAGMENT_ constants, because positions index mFragments
        // directly.
        mFragments.add(createFragment(FRAGMENT_GAME)); // 游戏
        mFragments.add(createFragment(FRAGMENT_LIVE)); // 直播
        mFragments.add(createFragment(FRAGMENT_MESSAGE)); // 消息
        mFragments.add(createFragment(FRAGMENT_DISCOVER)); // 发现

        mAdapter = new BaseFragmentAdapter<>(getSupportFragmentManager(), mFragments);
        // A limit of size - 1 (3 for four pages) keeps every page alive, so switching tabs never
        // destroys a fragment.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchFragment(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Frames with zero pixel offset are skipped. mPosition is still the last selected
                // page while the scroll is in progress.
                if (positionOffsetPixels > 0) {
                    mNavigationBar.onPageScrolled(mPosition, position, positionOffset);
                }
            }
        });
        mViewPager.setCurrentItem(mPosition, false);
    }

    private BaseFragment createFragment(int index) {
        // Looks for a fragment already held under this index's tag, so one restored after
        // recreation is reused instead of duplicated. The switch has no default, so an index
        // outside 0-3 returns null.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
        if (fragment == null) {
            switch (index) {
                case FRAGMENT_GAME: // 游戏
                    fragment = new GamePageFragment2();
                    break;
                case FRAGMENT_LIVE:  // 直播
                    fragment = new LivePageFragment();
                    break;
                case FRAGMENT_MESSAGE: // 消息
                    fragment = new Merge1PageFragment();
                    break;
                case FRAGMENT_DISCOVER: // 发现
                    fragment = new DiscoverPageFragment();
                    break;
            }
        }

        return fragment;
    }


    /**
     * 切换Fragment
     */
    public void switchFragment(int position) {
        mPosition = position;
        mNavigationBar.setNormalState();
        mNavigationBar.switchFragment(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean nextEvent = true;
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            nextEvent = fragment.onKeyDown(keyCode, event);
        }

        // A fragment returns false to consume the key. On back, the first press shows a toast. A
        // second press within 1000 ms moves the task to the background instead of finishing, for
        // example presses at 0 and 800 ms. Presses at 0 and 1500 ms just show the toast again.
        if (nextEvent) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long time = System.currentTimeMillis();
                if (time - mClickTime > 1000) {
                    showToast(R.string.home_exit);
                    mClickTime = time;
                    return true;
                } else {
                    try {
                        moveTaskToBack(true);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached only if moveTaskToBack throws, leaving the default back handling.
                    return super.onKeyDown(keyCode, event);
                }
            }

            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    private BaseFragment getCurrentFragment() {
        if (mFragments != null && mFragments.size() > 0) {
            // mPosition must lie in 0-3 to index the list.
            return mFragments.get(mPosition);
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开启广告
        Advertising.onResume();

        // 检测Session
        startLoginService();

        // 查询位置信息
        if (ApolloUtils.isLocationEnabled(this)) {
            // This if has no braces, so the null check below is its body. mLocationService is null
            // after onDestroy.
            if (Permissions.check(this, 1011, false))
                if (mLocationService != null) {
                    mLocationService.start();
                }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止广告
        Advertising.onPause();
    }

    @Override
    public void onClick(View view) {
        // The nav views are not in page order: view1 opens messages and view3 opens live.
        switch (view.getId()) {
            case R.id.main_nav_view0: // 游戏界面
                mViewPager.setCurrentItem(FRAGMENT_GAME, false);
                break;
            case R.id.main_nav_view1: // 消息界面
                mViewPager.setCurrentItem(FRAGMENT_MESSAGE, false);
                break;
            case R.id.main_nav_view2: // 发现界面
                mViewPager.setCurrentItem(FRAGMENT_DISCOVER, false);
                break;
            case R.id.main_nav_view3: // 直播界面
                mViewPager.setCurrentItem(FRAGMENT_LIVE, false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        switch (event.getId()) {
            case 1402:
            case 1403:
            case 1428:
            case 1429:
            case 1430:
            case 1440:
            case 1443:
            case 1444:
            case 1446:
            case 1448:
            case 1462:
            case 1463:
                setMessageRedPoint();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent event) {
        switch (event.getId()) {
            case 801: // 设置消息红点
                setMessageRedPoint();
                break;
            case 802: // 停止地图定位
                if (mLocationService != null) {
                    mLocationService.stop();
                }
                break;
            case 803: // 切换到指定页面
                App.finish(this);
                // The drawer is closed without animation so the target page shows at once.
                mBroadside.closeDrawer(false); // 关闭侧边栏

                int fragment = event.getInt("fragment");
                // The range must match the number of pages in mFragments.
                if (fragment >= 0 && fragment <= 3) {
                    mViewPager.setCurrentItem(fragment, false);
                    BaseFragment current = getCurrentFragment();
                    if (current != null) {
                        current.refreshFragment(event);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        switch (event.getId()) {
            case 301:
            case 302:
            case 303:
                setMessageRedPoint();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        switch (event.getId()) {
            case 1104:
                // Only events carrying a positive userId refresh the message count.
                if (event.getInt("userId") > 0) {
                    setMessageRedPoint();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1007:
                setDynamicRedPoint();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2005:
                if (mBroadside != null) {
                    mBroadside.initHeaderCover(); // 刷新侧边栏封面
                }
                break;
            case 2001:
                if (mBroadside != null) {
                    mBroadside.initSignatureInfo(); // 刷新签名信息
                }
                break;
        }
    }

    /**
     * 设置动态红点
     */
    private void setDynamicRedPoint() {
        // 未读动态消息条数
        int msg = DMessageDBManager.getInstance().getUnreadCount(AppData.getUid());
        // 话题消息未读条数
        msg += Prefs.getTopicMessageCount();

        mNavigationBar.setDynamicRedPoint(msg);
    }

    /**
     * 设置消息的红点
     */
    private void setMessageRedPoint() {
        // 未读消息数量
        int unread = IMChatDBManager.getInstance().getUnreadCount(AppData.getUid());
        // 未读申请数量
        unread += ApplyDBManager.getInstance().getUnreadCount(AppData.getUid());

        // 设置消息的红点
        mNavigationBar.setMessageRedPoint(unread);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 侧边栏
        mBroadside.onActivityResult(requestCode, resultCode, data);
        // 退出游戏
        GameManager.exitGame(this, requestCode);
    }

    @Override
    protected void onDestroy() {
        // 退出信令服务器
        SignalManager.getInstance().logout();

        // 销毁广告
        Advertising.onDestroy();

        // 销毁侧边栏
        if (mBroadside != null) {
            mBroadside.onDestroy();
            mBroadside = null;
        }

        // 销毁Fragment
        if (mAdapter != null) {
            mAdapter.clearFragment();
        }

        // 销毁EntryManager
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }

        // 停止地图定位
        if (mLocationService != null) {
            mLocationService.stop();
            mLocationService = null;
        }

        // After this no events arrive, so the null checks in the handlers cover only earlier
        // calls.
        EventBus.getDefault().unregister(this);
        // 请求垃圾回收
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // Both DRAGGING and SETTLING count as dragging. Only IDLE reports false.
            boolean dragging = state != ViewPager.SCROLL_STATE_IDLE;
            fragment.onFragmentChanged(dragging);
        }
    }

    /**
     * 地图定位成功
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        checkUserRegion(location);
    }

    /**
     * 检测用户地区
     */
    private void checkUserRegion(AMapLocation location) {
        // 获取用户的地区信息
        String region = AppData.getRegion();
        // The region is only filled in when none is stored yet.
        if (StringUtils.isEmpty(region)) {
            // A zero latitude or longitude counts as no fix, and the device country code is used
            // instead.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                double latitude = location.getLatitude(); // 纬度：-90 ~ 90
                double longitude = location.getLongitude(); // 经度：-180 ~ 180
                // The decoder is held in a field until its callback runs, then released.
                mAreaDecoder = new AreaDecoder(latitude, longitude).setListener(area -> {
                    updateUserRegion(area);
                    mAreaDecoder = null;
                });

                mAreaDecoder.start();
            } else {
                updateUserRegion(ApolloUtils.getCountryCode(this));
            }
        }
    }

    private void updateUserRegion(String area) {
        if (!StringUtils.isEmpty(area)) {
            int id = AreaManager.getId(area);
            if (id > 0) {
                // The region is sent as a JSON array with one id, for example id 12 gives "[12]".
                // Names with no id above 0 are not sent.
                String region = JsonUtils.buildArray(id).toString();
                CommonGeneralReqData data = CommonGeneralReqData.newInstance();
                data.putString("region", region);
                // No receiver is given, so the response is not handled.
                API.userApi(null, (byte) 19, data);
            }
        }
    }

    /**
     * 开启定位
     */
    private void startLocation() {
        mLocationService = LocationService.getInstance();
        mLocationService.setOnceListener(this);

        if (ApolloUtils.isLocationEnabled(this) && Permissions.check(this, 1011, true)) {
            mLocationService.start();
        } else {
            mLocationService.sendLocation();
        }
    }

    /**
     * 判断是否跳转到指定页面
     */
    private void gotoActivity() {
        if (!StringUtils.isEmpty(mParams)) {
            JSONObject object = JsonUtils.toJsonObj(mParams);
            if (object != null) {
                // Target 9 opens a game with gameId and extra. Every other target goes to
                // Navigator.
                if (object.optInt("target") == 9) { // 游戏房间
                    GameManager.enterGame(this, object.optInt("gameId"), object.optString("extra"));
                } else { // 其他页面
                    Navigator.go(this, object);
                }
            }
        }
    }


    private void checkEnterGame() {
    }

}
