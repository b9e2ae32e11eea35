/*
 * Shows one user's profile page. It reads the target uid from saved state or from the launching
 * intent, fills the header, details, album, game and gift sections from the user cache and disk
 * cache, then sends server requests whose answers arrive in onReceiveResult and redraw the same
 * sections. Views and actions depend on whether the uid equals the signed-in user's: the own
 * profile gets edit entry points and a cover picker (gallery or camera, then clip, upload and save
 * the setting), while other users get follow/call and add-friend/message buttons plus a menu. The
 * fields mUser, isFriends, mGameId, mRoomId and mVoiceRoom are written by responses and EventBus
 * events and read by the set/update methods, so those methods must run again after any change.
 * onNewIntent clears these fields and replays the same load sequence for the new uid.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.call2.core.CallAdapter;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.DiskManager;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetPlayingGameRespData;
import com.zennono.hula.core.data.GetSettingByTypeRespData;
import com.zennono.hula.core.data.GetUserAlbumRespData;
import com.zennono.hula.core.data.GetUserDetailsInfoRespData;
import com.zennono.hula.core.data.GetUserGameListRespData;
import com.zennono.hula.core.data.GetUserItemListRespData;
import com.zennono.hula.core.data.GetUserVoiceRoomRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserSettingReqData;
import com.zennono.hula.core.data.UserItemData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SinkFloatView;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.menu.XMenuAction;
import com.zennono.hula.core.ui.widgets.menu.XMenuWindow;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.home.adapter.GameDataAdapter;
import com.zennono.hula.home.adapter.GiftListAdapter;
import com.zennono.hula.home.adapter.UserAlbumAdapter;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 个人主页 v2 版本
 */
public class HomePageActivityV2 extends BaseActivity implements HttpReceiver,
        View.OnClickListener, XMenuWindow.OnPopupItemOnClickListener {

    /**
     * Pulled up by a negative top margin in initViewParams, with refresh and load-more turned off,
     * so it only provides over-scroll dragging.
     */
    private XSwipeLayout mSwipeLayout;

    private ImageView mCoverImageView;

    private ImageView mAvatarImageView;

    private TextView mNameTextView;

    private TextView mSignatureView;

    private TextView mFlowerTextView;

    private TextView mUnionIdView;

    private TextView mNickNameView;

    private ImageView mGenderImageView;

    private TextView mGenderAgeView;

    private TextView mLocationView;

    private TextView mLevelTextView;

    private View mLevelItemView;

    private View mLevelArrowView;

    private View mVipItemView;

    private View mVipArrowView;

    private ImageView mMedalImageView;

    private View mPlayingView;

    private TextView mPlayStateView;

    private View mAlbumBlockView;

    private RecyclerView mAlbumListView;

    private TextView mAlbumEmptyView;

    private View mLiveBlockView;

    private ImageView mLiveIconView;

    private TextView mLiveNameView;

    private TextView mLiveTagView;

    private TextView mLiveDescView;

    private TextView mLivePeopleView;

    private View mGameBlockView;

    private RecyclerView mGameListView;

    private TextView mGameEmptyView;

    private View mGiftBlockView;

    private View mGiftArrowView;

    private TextView mGiftTitleView;

    private RecyclerView mGiftListView;

    private TextView mGiftEmptyView;

    private Button mLeftButton;

    private Button mRightButton;

    private ImageView mMenuImageView;

    /**
     * Holds the left and right buttons and is linked to the page's NestedScrollView in initView;
     * showButtons hides it entirely on the own profile.
     */
    private SinkFloatView mButtonGroupView;

    private UserAlbumAdapter mAlbumAdapter;

    private GameDataAdapter mGameAdapter;

    private GiftListAdapter mGiftAdapter;

    /**
     * Created once and reused; its confirm listener is set again on every show, and it is dropped
     * in dismissDeleteDialog.
     */
    private MessageDialog mDeleteDialog;

    private XMenuWindow mMenuWindow;

    /**
     * Built anew on each showSurfaceDialog call and set to null when dismissed.
     */
    private CenterMenuDialog mSurfaceDialog;

    /**
     * Created once and kept across onNewIntent; setCallManager points it at the current uid.
     * Activity results and permission results are forwarded to it, and onDestroy releases it.
     */
    private CallAdapter mCallAdapter;

    /**
     * Null until the user cache or the details response provides it; most set methods hide or
     * blank their views while it is null.
     */
    private UserObject mUser;

    /**
     * First room from the live-room response; enterLiveRoom does nothing while it is null.
     */
    private RoomObject mVoiceRoom;

    /**
     * Path of the picked or captured photo. It is kept in the instance state because the camera
     * result (request 103) carries no path and is read from this field.
     */
    private String mCameraFile;

    /**
     * Profile owner; 0 when the intent has no "uid" extra. Comparing it with AppData.getUid()
     * decides between the own-profile and other-user behaviour throughout the class.
     */
    private int mUserId;

    /**
     * Set only by the play-state response; updatePlayerState shows the game only while mRoomId is
     * not positive.
     */
    private int mGameId;

    private int mRoomId;

    /**
     * Set from the details response or ApplyEvent 305. It chooses the button texts and actions and
     * which menu entries appear.
     */
    private boolean isFriends;

    private View mDetailsView;

    private View mDetailsArrowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the uid must be read before the adapters are built, because
        // initAlbumAdapter passes mUserId. The views must exist before initViewParams and the
        // adapters use them.
        setContentView(R.layout.activity_home_page_layout_v2);
        getBundle(savedInstanceState);
        initView();
        initViewParams();
        initAlbumAdapter();
        initGameAdapter();
        initGiftAdapter();
        onUserIntent();
        // Registered only after the first load is started; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clears the previous user's state first, so values from that user cannot show while the
        // new user's requests are pending. The call adapter and the list adapters are kept.
        resetValues();
        // Replaces the stored intent so the getIntent call in getBundle returns the new one;
        // passing null forces getBundle to read from it.
        setIntent(intent);
        getBundle(null);
        onUserIntent();
    }

    private void resetValues() {
        mUserId = 0;
        mGameId = 0;
        mRoomId = 0;
        isFriends = false;
        mCameraFile = null;
        mUser = null;
        mVoiceRoom = null;
    }

    private void getBundle(Bundle savedInstanceState) {
        // Restored state wins over the intent. The camera path is restored only here, because a
        // fresh intent never carries one.
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getInt("uid");
            mCameraFile = savedInstanceState.getString("camera_file");
        } else {
            Intent intent = getIntent();
            mUserId = intent.getIntExtra("uid", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so both values are part of the bundle that a recreated activity
        // receives in onCreate.
        outState.putInt("uid", mUserId);
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the call adapter the current activity on every resume.
        if (mCallAdapter != null) {
            mCallAdapter.window(this);
        }
    }

    private void initView() {
        // 状态栏
        View statusBarView = findView(R.id.home_page_status_view);
        ViewTools.setStatusBarHeight(statusBarView);
        // Action bar
        findView(R.id.home_page_home_iv).setOnClickListener(this);
        View actionBarView = findView(R.id.home_page_actionbar_view);
        ViewTools.setStatusBarTop(actionBarView);
        // 滑动布局
        mSwipeLayout = findView(R.id.swipe_layout);
        // 封面图
        mCoverImageView = findView(R.id.home_page_cover_iv);
        mCoverImageView.setOnClickListener(this);
        // 头像
        mAvatarImageView = findView(R.id.home_page_avatar_iv);
        mAvatarImageView.setOnClickListener(this);
        // 名字
        mNameTextView = findView(R.id.home_page_name_tv);
        // The name and signature have no branch of their own in onClick; they fall through to the
        // final else, which opens the info editor only on the own profile.
        mNameTextView.setOnClickListener(this);
        // 签名
        mSignatureView = findView(R.id.home_page_signature_tv);
        mSignatureView.setOnClickListener(this);
        // 鲜花
        mFlowerTextView = findView(R.id.home_page_flower_tv);
        // 详细信息
        mDetailsView = findView(R.id.home_page_details_view);
        mDetailsView.setOnClickListener(this);
        // Union ID
        mUnionIdView = findView(R.id.home_page_id_tv);
        // 昵称
        mNickNameView = findView(R.id.home_page_nickname_tv);
        // 性别 年龄
        mGenderImageView = findView(R.id.home_page_gender_age_iv);
        mGenderAgeView = findView(R.id.home_page_gender_age_tv);
        // 位置
        mLocationView = findView(R.id.home_page_location_tv);
        // 等级
        mLevelItemView = findView(R.id.home_page_level_view);
        mLevelItemView.setOnClickListener(this);
        mLevelTextView = findView(R.id.home_page_level_tv);
        mLevelArrowView = findView(R.id.home_page_level_arrow_view);
        // VIP
        mVipItemView = findView(R.id.home_page_vip_view);
        mVipItemView.setOnClickListener(this);
        mVipArrowView = findView(R.id.home_page_medal_arrow_view);
        mMedalImageView = findView(R.id.home_page_medal_iv);
        // 是否在玩游戏
        mPlayingView = findView(R.id.home_page_playing_view);
        mPlayStateView = findView(R.id.home_page_game_tv);
        // 相册
        mAlbumBlockView = findView(R.id.home_page_album_block_view);
        mAlbumListView = findView(R.id.home_page_album_list_rv);
        mAlbumEmptyView = findView(R.id.home_page_album_empty_tv);
        // 语音房
        mLiveBlockView = findView(R.id.home_page_live_block_view);
        mLiveBlockView.setOnClickListener(this);
        mLiveIconView = findView(R.id.home_page_voice_room_icon_iv);
        mLiveNameView = findView(R.id.home_page_voice_room_name_tv);
        mLiveTagView = findView(R.id.home_page_voice_room_tag_tv);
        mLiveDescView = findView(R.id.home_page_voice_room_desc_tv);
        mLivePeopleView = findView(R.id.home_page_voice_room_people_tv);
        // 游戏数据
        mGameBlockView = findView(R.id.home_page_game_block_view);
        mGameListView = findView(R.id.home_page_game_list_rv);
        mGameEmptyView = findView(R.id.home_page_game_empty_tv);
        // 礼物
        mGiftBlockView = findView(R.id.home_page_gift_block_view);
        mGiftArrowView = findView(R.id.home_page_gift_arrow_view);
        mGiftListView = findView(R.id.home_page_gift_list_rv);
        mGiftEmptyView = findView(R.id.home_page_gift_empty_tv);
        // 按钮
        mButtonGroupView = findView(R.id.home_page_btn_group_view);
        mLeftButton = findView(R.id.home_page_left_btn);
        mRightButton = findView(R.id.home_page_right_btn);
        mMenuImageView = findView(R.id.home_page_menu_iv);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        mMenuImageView.setOnClickListener(this);
        // 设置滚动联动
        NestedScrollView scrollView = findView(R.id.swipe_content_view);
        // Links the floating button group to the page scroll so the group reacts to scrolling.
        mButtonGroupView.bindNestedScrollView(scrollView);
        // 设置更多礼物
        mGiftTitleView = findView(R.id.home_page_gift_title_view);
        mGiftTitleView.setOnClickListener(this);
        // 详情
        mDetailsArrowView = findView(R.id.home_page_details_arrow_view);
    }

    private void initViewParams() {
        // 调整状态高度
        final int statusHeight = ScreenUtils.dipToPx(this, 64);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSwipeLayout.getLayoutParams();
        // Shifts the swipe layout up by 64 dp. For example, at density 3 statusHeight is 192 px
        // and topMargin becomes -192.
        params.topMargin = -statusHeight;
        mSwipeLayout.setLayoutParams(params);
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setPureModeEnabled(true);
        // 计算间距
        float screenWidth = ScreenUtils.getScreenWidth(this);
        int albumSpacing = ScreenUtils.dipToPx(this, 2);
        int cardSpacing = ScreenUtils.dipToPx(this, 14);
        int giftSpacing = ScreenUtils.dipToPx(this, 4);
        // 调整相册高度
        int smallCardHeight = (int) ((screenWidth - (albumSpacing * 2)) / 3.0f);
        ViewTools.setViewHeight(mAlbumListView, smallCardHeight);
        LinearLayoutManager albumManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mAlbumListView.setLayoutManager(albumManager);
        mAlbumListView.addItemDecoration(new SpacingDecoration(albumSpacing, 0));
        // The row heights do not depend on their contents, so fixed size is declared for all three
        // horizontal lists.
        mAlbumListView.setHasFixedSize(true);
        // 游戏数据
        LinearLayoutManager gameManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mGameListView.setLayoutManager(gameManager);
        mGameListView.addItemDecoration(new SpacingDecoration(cardSpacing, 0));
        mGameListView.setHasFixedSize(true);
        // 礼物
        LinearLayoutManager giftManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mGiftListView.setLayoutManager(giftManager);
        mGiftListView.addItemDecoration(new SpacingDecoration(giftSpacing, 0));
        mGiftListView.setHasFixedSize(true);
    }

    private void initAlbumAdapter() {
        // Any tile opens the album page, whatever the position. The lambda reads the mUserId field
        // when it is clicked, not when it was created.
        mAlbumAdapter = new UserAlbumAdapter(this, mUserId, position ->
                Navigation.startDynamicAlbumActivity(HomePageActivityV2.this, mUserId));
        mAlbumListView.setAdapter(mAlbumAdapter);
        mAlbumAdapter.notifyDataSetChanged();
    }

    private void initGameAdapter() {
        mGameAdapter = new GameDataAdapter(this, position -> {
            // Negative positions are ignored before the adapter lookup.
            if (position >= 0) {
                int gameId = mGameAdapter.getItem(position);
                Navigation.startGameDataActivity(HomePageActivityV2.this, mUserId, gameId);
            }
        });
        mGameListView.setAdapter(mGameAdapter);
        mGameAdapter.notifyDataSetChanged();
    }

    private void initGiftAdapter() {
        mGiftAdapter = new GiftListAdapter(this);
        mGiftListView.setAdapter(mGiftAdapter);
        mGiftAdapter.notifyDataSetChanged();
    }

    private void onUserIntent() {
        // The first group redraws synchronously from local data: updateUserData must come before
        // the set methods that read mUser, and the null arguments make the album and game lists
        // load from the disk cache. The get methods then send the requests, whose results arrive
        // independently and in any order.
        setViewState();
        setCallManager();
        updateUserData();
        setBasicInfo();
        setDetailsInfo();
        setMenuButton();
        setLeftButton();
        setRightButton();
        updateUserCover();
        updateAlbumList(null);
        updateGameList(null);
        updateGiftList(null);
        updatePlayerState();
        getCoverSetting();
        getUserInfo();
        getAlbumList();
        getGameList();
        getGiftList();
        getLiveRoom();
        getPlayState();
    }

    private void setViewState() {
        // Only the own profile gets selectable backgrounds and arrows on the details, level, VIP
        // and playing rows, matching onClick, where those rows do nothing for other users.
        if (mUserId != AppData.getUid()) {
            mDetailsView.setBackgroundResource(R.color.transparent);
            mDetailsArrowView.setVisibility(View.GONE);
            mLevelItemView.setBackgroundResource(R.color.transparent);
            mLevelArrowView.setVisibility(View.GONE);
            mVipItemView.setBackgroundResource(R.color.transparent);
            mVipArrowView.setVisibility(View.GONE);
            mPlayingView.setBackgroundResource(R.color.transparent);
            mGiftTitleView.setBackgroundResource(R.drawable.black_transparent_selector);
            mGiftArrowView.setVisibility(View.VISIBLE);
        } else {
            mDetailsView.setBackgroundResource(R.drawable.black_transparent_selector);
            mDetailsArrowView.setVisibility(View.VISIBLE);
            mLevelItemView.setBackgroundResource(R.drawable.black_transparent_selector);
            mLevelArrowView.setVisibility(View.VISIBLE);
            mVipItemView.setBackgroundResource(R.drawable.black_transparent_selector);
            mVipArrowView.setVisibility(View.VISIBLE);
            mPlayingView.setBackgroundResource(R.drawable.black_transparent_selector);
            mGiftTitleView.setBackgroundResource(R.drawable.black_transparent_selector);
            mGiftArrowView.setVisibility(View.VISIBLE);
        }
    }

    private void setCallManager() {
        if (mCallAdapter == null) {
            mCallAdapter = new CallAdapter();
        }
        // The call adapter is keyed by the profile uid as a string.
        mCallAdapter.setChatId(String.valueOf(mUserId));
        mCallAdapter.setChatType(1);
    }

    private void updateUserData() {
        // May return null for a user not yet cached; getUserInfo then shows a loading dialog.
        mUser = Cache.getUserRepository().get(mUserId);
    }

    private void setBasicInfo() {
        // 设置头像
        setUserAvatar();
        // 设置名字
        setUserName();
        // 设置签名
        setUserSignature();
        // 设置鲜花
        setUserFlower();
    }

    private void setUserAvatar() {
        if (mUser != null) {
            ImageLoader.loadNormal(this, mUser.getAvatarUrl(), mAvatarImageView);
        } else {
            ImageLoader.loadDefaultAvatar(this, mAvatarImageView);
        }
    }

    private void setUserName() {
        if (mUser != null) {
            // The own profile shows the raw nickname; other users' names go through Users.getName.
            if (mUserId == AppData.getUid()) {
                mNameTextView.setText(mUser.getNickName());
            } else {
                mNameTextView.setText(Users.getName(mUser));
            }
        } else {
            mNameTextView.setText("");
        }
    }

    private void setUserSignature() {
        if (mUser != null) {
            // An empty signature is replaced by the default text, so the signature view stays
            // visible whenever a user is loaded.
            if (StringUtils.isEmpty(mUser.getSignature())) {
                mSignatureView.setText(getString(R.string.default_signature_content));
            } else {
                mSignatureView.setText(mUser.getSignature());
            }
            mSignatureView.setVisibility(View.VISIBLE);
        } else {
            mSignatureView.setVisibility(View.GONE);
        }
    }

    private void setUserFlower() {
        if (mUser != null) {
            // The hit count is formatted by NumUtils.getNumber before it is shown.
            mFlowerTextView.setText(NumUtils.getNumber(mUser.getHits()));
            mFlowerTextView.setVisibility(View.VISIBLE);
        } else {
            mFlowerTextView.setVisibility(View.GONE);
        }
    }

    private void setDetailsInfo() {
        setUserNickName();
        setUserUnionId();
        setUserGenderAge();
        setUserLocation();
        setUserLevel();
        setUseMedal();
    }

    private void setUserNickName() {
        if (mUser != null) {
            mNickNameView.setText(mUser.getNickName());
        } else {
            mNickNameView.setText("");
        }
    }

    private void setUserUnionId() {
        if (mUser != null) {
            int unionId = mUser.getUnionId();
            // Formatted in two steps: the id is put into its template, and that result is wrapped
            // by the bracket template.
            String content = StringUtils.format(R.string.union_id_template, unionId);
            mUnionIdView.setText(StringUtils.format(R.string.bracket_text, content));
        } else {
            mUnionIdView.setText("");
        }
    }

    private void setUserGenderAge() {
        if (mUser != null) {
            int sex = mUser.getSex();
            // Only sex 1 gives the male text; any other value, including 0, gives the female text.
            // For sex 1 and age 20, secondary_data receives the male text and "20".
            int resId = (sex == 1) ?
                    R.string.gender_male :
                    R.string.gender_female;
            String sexText = getString(resId);
            mGenderAgeView.setText(StringUtils.format(R.string.secondary_data, sexText, String.valueOf(mUser.getAge())));
            HulaTools.setUserGenderImage2(mGenderImageView, sex);
        } else {
            mGenderAgeView.setText("");
        }
    }

    private void setUserLocation() {
        if (mUser != null) {
            String region = AreaManager.getName(mUser.getRegion(), false);
            mLocationView.setText(region);
            // The location is hidden when AreaManager returns an empty name for the region.
            mLocationView.setVisibility(StringUtils.isEmpty(region) ?
                    View.GONE :
                    View.VISIBLE);
        } else {
            mLocationView.setVisibility(View.GONE);
        }
    }

    private void setUserLevel() {
        if (mUser != null) {
            mLevelTextView.setText(StringUtils.format(R.string.level_number, mUser.getLevel()));
            mLevelTextView.setVisibility(View.VISIBLE);
        } else {
            mLevelTextView.setVisibility(View.GONE);
        }
    }

    private void setUseMedal() {
        if (mUser != null) {
            HulaTools.setUserVipMedal(mMedalImageView, mUser.getVip());
            // The medal is shown only for a VIP value above 0.
            mMedalImageView.setVisibility(mUser.getVip() <= 0 ?
                    View.GONE :
                    View.VISIBLE);
        } else {
            mMedalImageView.setVisibility(View.GONE);
        }
    }

    private void setMenuButton() {
        if (mUserId == AppData.getUid()) {
            mMenuImageView.setImageResource(R.drawable.menu_camera);
        } else {
            mMenuImageView.setImageResource(R.drawable.menu_menu);
        }
    }

    private void setLeftButton() {
        // Hidden on the own profile and until a user is loaded. Friends get the call text;
        // otherwise the follow value 1 shows "followed" and any other value shows "follow".
        if (mUserId == AppData.getUid() || mUser == null) {
            mLeftButton.setVisibility(View.GONE);
        } else {
            mLeftButton.setVisibility(View.VISIBLE);
            if (isFriends) {
                mLeftButton.setText(R.string.home_call_friend);
            } else {
                if (mUser.getFollow() == 1) {
                    mLeftButton.setText(R.string.followed);
                } else {
                    mLeftButton.setText(R.string.follow);
                }
            }
        }
    }

    private void setRightButton() {
        // Same visibility rule as the left button; friends get "send message", other users "add
        // friend".
        if (mUserId == AppData.getUid() || mUser == null) {
            mRightButton.setVisibility(View.GONE);
        } else {
            mRightButton.setVisibility(View.VISIBLE);
            if (isFriends) {
                mRightButton.setText(R.string.home_page_send_message);
            } else {
                mRightButton.setText(R.string.home_page_add_friend);
            }
        }
    }

    /**
     * Called only from the details response, so the menu icon and button group appear once server
     * data has arrived.
     */
    private void showButtons() {
        mMenuImageView.setVisibility(View.VISIBLE);
        if (mUserId == AppData.getUid()) {
            mButtonGroupView.setVisibility(View.GONE);
        } else {
            mButtonGroupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The menu window is reused, but its entries are rebuilt on each open, so the friend-only
     * entries (share, note, delete) follow the current isFriends. Own profiles never reach here because onClick
     * sends them to the surface dialog.
     */
    private void showMenuWindow() {
        // Guards direct calls too: without a loaded user there is no menu.
        if (mUserId == AppData.getUid() || mUser == null) {
            return;
        }
        if (mMenuWindow == null) {
            mMenuWindow = new XMenuWindow(this);
            mMenuWindow.setItemOnClickListener(this);
        }
        // Clears the previous entries before adding new ones, so entries from an earlier friend
        // state do not pile up.
        mMenuWindow.cleanAction();
        if (isFriends) {
            XMenuAction share = new XMenuAction(this, R.string.share_name_card, R.drawable.ico_menu_share);
            mMenuWindow.addAction(share);
            XMenuAction note = new XMenuAction(this, R.string.set_the_note, R.drawable.ico_menu_set_note);
            mMenuWindow.addAction(note);
        }
        XMenuAction black = new XMenuAction(this, R.string.add_to_black_list, R.drawable.ico_menu_black_list);
        mMenuWindow.addAction(black);
        XMenuAction report = new XMenuAction(this, R.string.report, R.drawable.ico_menu_report);
        mMenuWindow.addAction(report);
        if (isFriends) {
            XMenuAction delete = new XMenuAction(this, R.string.delete_friend, R.drawable.ico_menu_delete);
            mMenuWindow.addAction(delete);
        }
        mMenuWindow.show();
    }

    private void updateUserCover() {
        // Also reached from onReceiveResult and onUserEvent, so it returns while the activity is
        // closing instead of starting an image load.
        if (isFinish() || isFinishing()) {
            return;
        }
        String cover = HulaTools.getUserCover(mUserId);
        if (!StringUtils.isEmpty(cover)) {
            // A non-empty cover is loaded with the "_1024x1024" suffix, the same suffix the cover
            // viewer in onClick uses.
            ImageLoader.loadCover(this, cover, "_1024x1024", mCoverImageView);
        } else {
            // The view is cleared before the bundled default image is loaded into it.
            ImageLoader.clear(this, mCoverImageView);
            ImageLoader.loadRes(this, R.drawable.default_image_surface, mCoverImageView);
        }
    }

    private void updateAlbumList(GetUserAlbumRespData respData) {
        if (respData != null) {
            mAlbumAdapter.updateList(respData.getList());
        } else {
            // With no response, the list is parsed from the raw params that case 64 stored under
            // "album" + uid; when nothing is stored yet, the list parsed from the stored value is
            // shown.
            String value = DiskManager.get("album" + mUserId);
            GetUserAlbumRespData data = new GetUserAlbumRespData();
            data.onSetParams(value);
            mAlbumAdapter.updateList(data.getList());
        }
        mAlbumAdapter.notifyDataSetChanged();
        // With no items the empty text is made visible and the whole album block is hidden; with
        // items the reverse.
        mAlbumEmptyView.setVisibility(mAlbumAdapter.getItemCount() == 0 ?
                View.VISIBLE : View.GONE);
        mAlbumBlockView.setVisibility(mAlbumAdapter.getItemCount() == 0 ?
                View.GONE : View.VISIBLE);
    }

    private void updateGameList(GetUserGameListRespData respData) {
        if (respData != null) {
            mGameAdapter.updateList(respData.getList());
        } else {
            // Reads the params that case 78 stored under "game_data" + uid, the same way the album
            // list is read.
            String value = DiskManager.get("game_data" + mUserId);
            GetUserGameListRespData data = new GetUserGameListRespData();
            data.onSetParams(value);
            mGameAdapter.updateList(data.getList());
        }
        mGameAdapter.notifyDataSetChanged();
        mGameEmptyView.setVisibility(mGameAdapter.getItemCount() == 0 ?
                View.VISIBLE : View.GONE);
        mGameBlockView.setVisibility(mGameAdapter.getItemCount() == 0 ?
                View.GONE : View.VISIBLE);
    }

    private void updateGiftList(List<UserItemData> list) {
        // Gifts have no disk cache, so on startup the list is updated with null and the block
        // stays hidden until the -21 response arrives.
        mGiftAdapter.updateList(list);
        mGiftAdapter.notifyDataSetChanged();
        mGiftEmptyView.setVisibility(mGiftAdapter.getItemCount() == 0 ?
                View.VISIBLE : View.GONE);
        mGiftBlockView.setVisibility(mGiftAdapter.getItemCount() == 0 ?
                View.GONE : View.VISIBLE);
    }

    private void updateLiveRoom(List<RoomObject> rooms) {
        if (rooms != null && !rooms.isEmpty()) {
            mLiveBlockView.setVisibility(View.VISIBLE);
            // Only the first room is shown and kept for enterLiveRoom.
            mVoiceRoom = rooms.get(0);
            ImageLoader.loadLive(this, mVoiceRoom.getIcon(), "_256x256", mLiveIconView);

            String title = mVoiceRoom.getTitle();
            int[] tag = mVoiceRoom.getTag();
            // Only the first tag is shown, looked up as text through LanguageManager; a null or
            // empty tag array hides the tag view.
            if (tag != null && tag.length != 0) {
                mLiveTagView.setVisibility(View.VISIBLE);
                mLiveTagView.setText(LanguageManager.getValue(LanguageManager.CONFIG_TAG,String.valueOf(tag[0])));
            } else {
                mLiveTagView.setVisibility(View.GONE);
            }

            // An empty room title falls back to the owner's nickname.
            mLiveNameView.setText(StringUtils.isEmpty(title) ?
                    Users.getNickName(mUserId) : title);
            mLiveDescView.setText(mVoiceRoom.getContent());
            mLivePeopleView.setText(String.valueOf(mVoiceRoom.getPeople()));
        } else {
            // An empty or null list hides the block but leaves mVoiceRoom as it was.
            mLiveBlockView.setVisibility(View.GONE);
        }
    }

    private void updatePlayerState() {
        // A room id above 0 takes precedence over the game. For example, mRoomId 0 and mGameId 5
        // show the game's localized name if GameDBManager has item 5, and hide the row if it does
        // not.
        if (mRoomId > 0) {
            String content = getString(R.string.home_page_playing_room);
            mPlayStateView.setText(StringUtils.format(R.string.home_page_playing_state, content));
            mPlayingView.setVisibility(View.VISIBLE);
        } else if (mGameId > 0) {
            if (GameDBManager.getInstance().getItem(mGameId) != null) {
                String name = GameDBManager.getInstance().getName(mGameId);
                name = LanguageManager.getValue(LanguageManager.CONFIG_GAME, name);
                mPlayStateView.setText(StringUtils.format(R.string.home_page_playing_state, name));
                mPlayingView.setVisibility(View.VISIBLE);
            } else {
                mPlayingView.setVisibility(View.GONE);
            }
        } else {
            mPlayingView.setVisibility(View.GONE);
        }
    }

    private void getUserInfo() {
        // The blocking dialog appears only when nothing is cached, so a cached profile stays
        // readable while it refreshes. Case 17 dismisses the dialog.
        if (mUser == null) {
            showLoadingDialog();
        }
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("uid", mUserId);
        // Each request's byte command matches the case label in onReceiveResult that handles its
        // response; this one is case 17.
        API.userApi(this, (byte) 17, reqData);
    }

    private void getCoverSetting() {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("type", "dynamic");
        reqData.putInt("uid", mUserId);
        // Answered in case 65, which stores the cover through HulaTools.setUserCover and redraws
        // it.
        API.userApi(this, (byte) 65, reqData);
    }

    private void getAlbumList() {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("uid", mUserId);
        API.dynamicApi(this, (byte) 64, reqData);
    }

    private void getGameList() {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("uid", mUserId);
        API.gameApi(this, (byte) 78, reqData);
    }

    private void getGiftList() {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("type", 1);
        reqData.putInt("uid", mUserId);
        // Answered in case -21; the list is shown directly and not persisted.
        API.userApi(this, (byte) -21, reqData);
    }

    private void getLiveRoom() {
        // Built through newInstance and put, unlike the requests above; the answer is handled in
        // case -53.
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("uid", mUserId);
        API.liveApi(this, (byte) -53, reqData);
    }

    private void getPlayState() {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("uid", mUserId);
        // Answered in case -47, which sets mRoomId and mGameId.
        API.locationApi(this, (byte) -47, reqData);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_page_home_iv) {
            // Returns RESULT_OK to the caller before closing the page.
            setResult(RESULT_OK);
            smoothFinish();
        } else if (id == R.id.home_page_menu_iv) {
            if (mUserId == AppData.getUid()) {
                showSurfaceDialog();
            } else {
                showMenuWindow();
            }
        } else if (id == R.id.home_page_avatar_iv) {
            if (mUserId == AppData.getUid()) {
                // The avatar editor uses request 123, whose result reloads the avatar from
                // AppData.
                Navigation.startUserAvatarEditorActivity(this, 123);
            } else {
                // Other users' avatars open the media viewer only when a URL exists, starting from
                // the avatar's on-screen rect.
                if (mUser != null && !com.zennono.hula.core.utils.StringUtils.isEmpty(mUser.getAvatarUrl())) {
                    Navigation.startMediaDisplayActivity(this, "_128x128",
                            ViewTools.getViewRect(mAvatarImageView), mUser.getAvatarUrl());
                }
            }
        } else if (id == R.id.home_page_cover_iv) {
            // The cover opens the viewer for any user, but only when a cover value is stored.
            String cover = HulaTools.getUserCover(mUserId);
            if (!com.zennono.hula.core.utils.StringUtils.isEmpty(cover)) {
                Navigation.startMediaDisplayActivity(this, "_1024x1024",
                        ViewTools.getViewRect(mCoverImageView), cover);
            }
        } else if (id == R.id.home_page_details_view) {
            if (mUserId == AppData.getUid()) {
                Navigation.startUserInfoEditorActivity(this, 122);
            }
        } else if (id == R.id.home_page_level_view) {
            if (mUserId == AppData.getUid()) {
                Navigation.startHelpActivity(this);
            }
        } else if (id == R.id.home_page_vip_view) {
            if (mUserId == AppData.getUid()) {
                Navigation.startVipActivity(this);
            }
        } else if (id == R.id.home_page_live_block_view) {
            // When the permission is missing, the check asks for it and the answer comes back in
            // onRequestPermissionsResult as request 1013, which calls enterLiveRoom.
            if (Permissions.check(this, 1013, true)) {
                enterLiveRoom();
            }
        } else if (id == R.id.home_page_gift_title_view) {
            Navigation.startGiftRecordActivity(this, mUserId, true);
        } else if (id == R.id.home_page_left_btn) {
            // Same guard as setLeftButton, because the button can be tapped before the details
            // response arrives.
            if (mUserId != AppData.getUid() && mUser != null) {
                if (isFriends) {
                    if (mCallAdapter != null) {
                        mCallAdapter.call(this);
                    }
                } else {
                    // Sends the follow request as command 34; case 34 flips the local follow value
                    // when the server confirms.
                    showLoadingDialog(R.string.dispose_now);
                    CommonGeneralReqData reqData = new CommonGeneralReqData();
                    reqData.putInt("uid", mUserId);
                    API.userApi(this, (byte) 34, reqData);
                }
            }
        } else if (id == R.id.home_page_right_btn) {
            if (mUserId != AppData.getUid() && mUser != null) {
                if (isFriends) {
                    Navigation.startChatRoomActivity(this, String.valueOf(mUserId), 1);
                } else {
                    // Friend requests go through the apply activity with request 134 and the
                    // current nickname.
                    Navigation.startFriendApplyActivity(this, 134,
                            mUserId, mUser.getNickName());
                }
            }
        } else {
            if (mUserId == AppData.getUid()) {
                Navigation.startUserInfoEditorActivity(this, 122);
            }
        }
    }

    @Override
    public void onMenuItemClick(XMenuAction action, int position) {
        // Matches on titleId instead of position, because the friend-only entries shift positions
        // between friend and non-friend menus.
        if (action.titleId == R.string.share_name_card) {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setType(1);
            shareInfo.setUserId(mUserId);
            Navigation.startSelectChatActivity(this, shareInfo, 142);
        } else if (action.titleId == R.string.set_the_note) {
            Navigation.startUserRemarkSettingActivity(this, 143, mUserId);
        } else if (action.titleId == R.string.add_to_black_list) {
            Navigation.startUserBlackListActivity(this, 144, mUserId);
        } else if (action.titleId == R.string.report) {
            Navigation.startUserReportActivity(this, 145, mUserId);
        } else if (action.titleId == R.string.delete_friend) {
            // Deleting asks for confirmation first; the request is sent only from the dialog's
            // confirm listener.
            showDeleteDialog();
        }
    }

    /**
     * 进入语音房
     */
    private void enterLiveRoom() {
        // Reached from onClick and from the 1013 permission result; with no room loaded there is
        // nowhere to go.
        if (mVoiceRoom == null) {
            return;
        }
        // RtcManager engine types 1 and 3 block entry, each with its own toast; any other value
        // lets the voice room open by its rid.
        if (RtcManager.getEngineType() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }
        if (RtcManager.getEngineType() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(this, mVoiceRoom.getRid());
    }

    public void showSurfaceDialog() {
        int[] items = new int[]{
                R.string.select_photo,
                R.string.take_a_photo
        };
        // Position 0 opens the gallery with request 101. Position 1 needs the camera permission:
        // when it is already granted the camera starts here, otherwise request 1010 in
        // onRequestPermissionsResult starts it.
        mSurfaceDialog = new CenterMenuDialog(this, items,
                (position, id) -> {
                    if (position == 0) {
                        Navigation.startMediaGalleryActivity(HomePageActivityV2.this,
                                101, true);
                    } else if (position == 1) {
                        if (Permissions.check(HomePageActivityV2.this, null, 1010, true)) {
                            startCameraActivity();
                        }
                    }
                });
        mSurfaceDialog.show();
    }

    private void startCameraActivity() {
        // A fresh path is created for each capture and stored before launching, because case 103
        // reads it from the field.
        mCameraFile = PathManager.getCameraImagePathName();
        Navigation.openPhotoCamera(this, null, mCameraFile, 103);
    }

    private void dismissSurfaceDialog() {
        if (mSurfaceDialog != null) {
            // The field is cleared so the next showSurfaceDialog builds a new dialog.
            mSurfaceDialog.dismiss();
            mSurfaceDialog = null;
        }
    }

    private void showDeleteDialog() {
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(this);
            mDeleteDialog.setTitleText(R.string.delete_friend);
            mDeleteDialog.setContent(R.string.confirm_delete_friend_tip);
            mDeleteDialog.setConfirmBtn(R.string.delete);
            mDeleteDialog.setCancelBtn(R.string.cancel);
        }
        // The listener is set on each show, so confirming reads mUserId as it is at that moment;
        // the response is handled in case 44.
        mDeleteDialog.setOnDialogConfirmListener(() -> {
            showLoadingDialog(R.string.dispose_now);
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putInt("uid", mUserId);
            API.userApi(HomePageActivityV2.this, (byte) 44, reqData);
        }).show();
    }

    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            // Setting the field to null makes the next showDeleteDialog build and configure a new
            // dialog.
            mDeleteDialog = null;
        }
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData respData) {
        // Responses that arrive after the page starts closing are dropped, so no view is touched.
        if (isFinish() || isFinishing()) {
            return;
        }
        switch (cmd) {
            case 17: {
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    dismissLoadingDialog();
                    GetUserDetailsInfoRespData data = (GetUserDetailsInfoRespData) respData;
                    // The server copy replaces mUser and the friend flag, and is written back to
                    // the user cache so later updateUserData calls read it.
                    mUser = data.getUserModel();
                    isFriends = data.isFriend();
                    Cache.getUserRepository().put(mUser);
                    // When the profile is the signed-in user's, the app-wide user model and the
                    // diamond and gold balances are updated from the same response.
                    if (mUser.getUid() == AppData.getUid()) {
                        AppData.setUserModel(mUser);
                        AppData.updateCurrency(data.getDiamond(), data.getGold());
                    }
                    setBasicInfo();
                    setDetailsInfo();
                    setLeftButton();
                    setRightButton();
                    // The buttons are redrawn with the new friend state, and UserEvent 2001
                    // carries the uid to other subscribers.
                    showButtons();
                    UserEvent event = new UserEvent();
                    event.setId(2001);
                    event.put("userId", mUserId);
                    EventBus.getDefault().post(event);
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }
            case 65: {
                if (respData.isSuccess()) {
                    GetSettingByTypeRespData data = (GetSettingByTypeRespData) respData;
                    // Stores the cover value for this uid first, because updateUserCover reads it
                    // back through HulaTools.getUserCover.
                    HulaTools.setUserCover(mUserId, data.getData());
                    updateUserCover();
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }
            case 64: {
                if (respData.isSuccess()) {
                    GetUserAlbumRespData data = (GetUserAlbumRespData) respData;
                    // Persists the raw params under the key that updateAlbumList(null) reads on
                    // the next open, then redraws from the response.
                    DiskManager.put("album" + mUserId, data.getParams());
                    updateAlbumList(data);
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }
            case 78: {
                if (respData.isSuccess()) {
                    GetUserGameListRespData data = (GetUserGameListRespData) respData;
                    // Stored under "game_data" + uid, the key updateGameList(null) reads.
                    DiskManager.put("game_data" + mUserId, data.getParams());
                    updateGameList(data);
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }
            case -21: {
                if (respData.isSuccess()) {
                    GetUserItemListRespData data = (GetUserItemListRespData) respData;
                    updateGiftList(data.getList());
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }
            case 34: {
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    ResultRespData resultRespData = (ResultRespData) respData;
                    // A successful call whose result is false shows a generic failure toast and
                    // leaves the follow state as it was.
                    if (resultRespData.isResult()) {
                        if (mUser != null) {
                            // Flips the local state without reloading: follow 1 becomes 2 with the
                            // "cancel follow" toast, and any other value becomes 1 with the
                            // "followed" toast. setLeftButton then shows the matching text.
                            if (mUser.getFollow() == 1) {
                                showToast(R.string.cancel_follow);
                                mUser.setFollow(2);
                            } else {
                                showToast(R.string.followed);
                                mUser.setFollow(1);
                            }
                        }
                        setLeftButton();
                        // UserEvent 2006 carries the uid and the new follow state as a boolean.
                        UserEvent event = new UserEvent();
                        event.setId(2006);
                        event.put("userId", mUserId);
                        event.put("follow", mUser.getFollow() == 1);
                        EventBus.getDefault().post(event);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }
            case 44: {
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    ResultRespData resultRespData = (ResultRespData) respData;
                    // After the server confirms, the local friend row, the chat with this user and
                    // its message records are deleted, all keyed by the signed-in uid and the
                    // target uid.
                    if (resultRespData.isResult()) {
                        // 删除好友
                        FriendDBManager.getInstance().deleteItem(AppData.getUid(), mUserId);
                        // 删除与好友的会话
                        IMChatDBManager.getInstance().deleteChat(AppData.getUid(), String.valueOf(mUserId));
                        // 删除与好友的聊天记录
                        IMMessageDBManager.getInstance().clearRecord(AppData.getUid(), String.valueOf(mUserId));
                        // FriendEvent 1104 carries the removed uid; the page then closes silently,
                        // because its friend actions no longer apply.
                        FriendEvent event = new FriendEvent();
                        event.setId(1104);
                        event.put("userId", mUserId);
                        EventBus.getDefault().post(event);
                        silentlyFinish();
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }
            case -53: {
                if (respData.isSuccess()) {
                    GetUserVoiceRoomRespData data = (GetUserVoiceRoomRespData) respData;
                    updateLiveRoom(data.getList());
                } else {
                    showToast(respData.getDesc());
                }
                break;
            }
            case -47: {
                // A failed play-state request shows no toast, and the playing row keeps its
                // previous state.
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    GetPlayingGameRespData data = (GetPlayingGameRespData) respData;
                    mRoomId = data.getRoomId();
                    mGameId = data.getGameId();
                    updatePlayerState();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        // Only ApplyEvent 305 for this profile's uid applies. It marks the user as a friend,
        // rereads the cache and redraws both buttons, without a new details request.
        if (event.getId() == 305
                && mUserId == event.getInt("userId")) {
            isFriends = true;
            updateUserData();
            setLeftButton();
            setRightButton();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        int id = event.getId();
        // Events 1005 and 1006 with type 1 reload the album from the server.
        if ((id == 1005 || id == 1006)
                && event.getInt("type") == 1) {
            getAlbumList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        // Event 2005 for this uid is posted by doSaveSetting after a cover save, so this page also
        // redraws its own cover through this subscriber.
        if (event.getId() == 2005
                && mUserId == event.getInt("userId")) {
            updateUserCover();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded to the call adapter first, before this page's own cases
        // run.
        if (mCallAdapter != null) {
            mCallAdapter.onActivityResult(this, requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 101: {
                if (resultCode == RESULT_OK && data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    if (list != null && !list.isEmpty()) {
                        // The first selected item is used; its path becomes mCameraFile and is
                        // sent to the clip activity as request 121, the same way as a camera
                        // photo.
                        mCameraFile = list.get(0).getFile();
                        Navigation.startPictureClipActivity(this, null,
                                121, getString(R.string.clip_image),
                                mCameraFile, 1);
                    }
                }
                break;
            }
            case 103: {
                if (resultCode == RESULT_OK) {
                    // The captured file is saved through MediaManager and then clipped; a
                    // cancelled capture does neither.
                    MediaManager.saveImage(this, mCameraFile);
                    Navigation.startPictureClipActivity(this, null,
                            121, getString(R.string.clip_image),
                            mCameraFile, 1);
                }
                break;
            }
            case 121: {
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("image_path");
                    // The clipped image path starts the upload, and the upload result leads on to
                    // saving the cover setting.
                    doUploadImage(path);
                }
                break;
            }
            case 123: {
                // Runs whatever the resultCode is, reloading the avatar from the app-wide user
                // model.
                ImageLoader.loadNormal(this, AppData.getUserModel().getAvatarUrl(), mAvatarImageView);
                break;
            }
            case 122: {
                if (resultCode == RESULT_OK) {
                    // After the info editor returns OK, the cached user is read again and the
                    // header and details are redrawn.
                    updateUserData();
                    setUserAvatar();
                    setUserName();
                    setUserSignature();
                    setDetailsInfo();
                }
                break;
            }
            case 143: {
                if (resultCode == RESULT_OK) {
                    // A saved remark changes only the displayed name, so only the name is redrawn.
                    updateUserData();
                    setUserName();
                }
                break;
            }
        }
    }

    private void doUploadImage(String path) {
        // Flow: onStarted shows the loading dialog, and on success the dialog stays up through the
        // save request until its callback closes it. The local clipped file is deleted on both
        // success and failure.
        FileUploader uploader = new FileUploader(4);
        uploader.setUrl(Server.getUpLoadUrl());
        uploader.setFilePath(path);
        uploader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.uploading);
            }

            @Override
            public void onSuccess(MFile file) {
                FileUtils.tryDeleteFile(path);
                // The uploaded file's task id is what gets saved as the cover value.
                doSaveSetting(file.getTaskId());
            }

            @Override
            public void onFailed(int retCode) {
                FileUtils.tryDeleteFile(path);
                dismissLoadingDialog();
                showToast(R.string.upload_failed);
            }
        });
        uploader.start();
    }

    private void doSaveSetting(String path) {
        // Sends {"cover": value} as the dynamic setting under command 23. Its response goes to
        // this inline receiver, not to onReceiveResult.
        JSONObject object = JsonUtils.buildJson("cover", path);
        UpdateUserSettingReqData reqData = new UpdateUserSettingReqData();
        reqData.setDynamic(object);
        API.userApi((cmd, respData) -> {
            dismissLoadingDialog();
            if (!respData.isSuccess()) {
                showToast(respData.getDesc());
            } else {
                ResultRespData data = (ResultRespData) respData;
                if (!data.isResult()) {
                    showToast(R.string.set_failed_tip);
                } else {
                    // Only after the server accepts the value is it stored locally; then UserEvent
                    // 2005 tells subscribers, including this page, to redraw the cover.
                    UserSetting.setDynamic("cover", path);
                    UserEvent event = new UserEvent();
                    event.setId(2005);
                    event.put("userId", mUserId);
                    EventBus.getDefault().post(event);
                }
            }
        }, (byte) 23, reqData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded to the call adapter too, for the requests it made
        // itself.
        if (mCallAdapter != null) {
            mCallAdapter.onPermissionsResult(this, requestCode, grantResults);
        }
        switch (requestCode) {
            case 1010: {
                // Camera permission granted after the surface dialog asked for it.
                if (Permissions.granted(grantResults)) {
                    startCameraActivity();
                }
                break;
            }
            case 1013: {
                // Permission granted after a tap on the live block; entry repeats the room and
                // engine checks.
                if (Permissions.granted(grantResults)) {
                    enterLiveRoom();
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mCallAdapter != null) {
            // The call adapter, both dialogs and the EventBus registration are released before
            // super.onDestroy.
            mCallAdapter.onDestroy();
            mCallAdapter = null;
        }
        dismissSurfaceDialog();
        dismissDeleteDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
