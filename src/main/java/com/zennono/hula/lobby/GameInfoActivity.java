/*
 * Shows the detail page of one game, whose id comes from saved state or the launching intent.
 * onCreate sends four requests: hotspot, nearby players, record info and the first page of posts.
 * onReceiveResult routes each answer by its request code into the single GameInfoAdapter, which
 * then redraws. Posts are paged: the time of the last post received is kept in mStart and sent
 * with the next request, and mRequesting blocks a second posts request while one is pending. Taps
 * inside the list come back through mItemListener as numbered actions that open other screens.
 */
package com.zennono.hula.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGameHotspotRespData;
import com.zennono.hula.core.data.GetGamePostsListRespData;
import com.zennono.hula.core.data.GetGameRecordInfoRespData;
import com.zennono.hula.core.data.GetPlayerListRespData;
import com.zennono.hula.core.data.PlayerData;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.event.PostsEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.lobby.info.GameInfoAdapter;
import com.zennono.hula.lobby.info.GameInfoOption;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 游戏详情
 */
public class GameInfoActivity extends BaseActivity implements HttpReceiver,
        XSwipeLoadMoreListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private XSwipeLayout mSwipeLayout;
    private GameInfoAdapter mAdapter;

    /**
     * Id of the game shown; stays 0 when neither saved state nor the intent carries "game_id",
     * because Bundle.getInt falls back to 0.
     */
    private int mGameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_info_layout);
        initActionBar(true, R.string.title_game);
        // The id must be read before initAdapter, initPageTitle and the requests below, since all
        // of them use mGameId.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initPageTitle();
        // The four requests may answer in any order; each result case sets its own data on the
        // adapter and redraws the whole list.
        getHotspotList();
        getPlayerList();
        getRecordInfo();
        getPostsList();
        // Registered here and unregistered in onDestroy, so bus events reach the activity only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    private void getBundle(Bundle savedInstanceState) {
        // Restored state takes precedence; the intent extras are read only when there is no saved
        // state.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            mGameId = savedInstanceState.getInt("game_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same "game_id" key that getBundle reads, so a recreated activity shows
        // the same game.
        outState.putInt("game_id", mGameId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        findView(R.id.game_info_enter_btn).setOnClickListener(this);

        mSwipeLayout = findView(R.id.swipe_layout);
        // Pull-to-refresh is off; the page only grows at the bottom, where auto load-more calls
        // onSwipeLoadMore.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);
        mSwipeLayout.setLoadMoreListener(this);

        mRecyclerView = findView(R.id.game_info_list_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 50 offscreen rows bound, so scrolling back to them does not rebind them.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    private void initAdapter() {
        mAdapter = new GameInfoAdapter(this, mItemListener);
        mAdapter.initData(mGameId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initPageTitle() {
        // The title comes from the local game table; if the game is not stored, the title set by
        // initActionBar stays.
        Game game = GameDBManager.getInstance().getItem(mGameId);
        if (game != null) {
            // The stored game name is used as the key into the game language config to get the
            // displayed name.
            String name = LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName());
            setActionbarTitle(name);
        }
    }

    /**
     * Maps a tapped option's type to a screen for this game; type 1 opens the same game data
     * screen as list action 4, and unknown types do nothing.
     */
    private void onOptionItemClick(GameInfoOption option) {
        switch (option.getType()) {
            case 1: {
                Navigation.startGameDataActivity(this, AppData.getUid(), mGameId);
                break;
            }
            case 2: {  // 话题
                // The topic is the game's extend value for the current language; a missing game or
                // an empty value opens nothing.
                Game game = GameDBManager.getInstance().getItem(mGameId);
                if (game != null) {
                    String topic = game.getExtend(Language.getLanguage());
                    if (!StringUtils.isEmpty(topic)) {
                        Navigation.startTopicListActivity(this, topic);
                    }
                }
                break;
            }
            case 3: {  // 游戏攻略
                Navigation.startGameStrategyListActivity(this, mGameId);
                break;
            }
            case 5: {
                Navigation.startTaskListActivity(this, mGameId);
                break;
            }
            case 4: {  // 好友排行
                Navigation.startGameFriendRankingActivity(this, mGameId);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Last scroll state seen by mScrollListener, so pause and resume run once per change. For
     * example, DRAGGING then SETTLING pauses image requests only once, and the later IDLE resumes
     * them once.
     */
    private boolean mScrolling;

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            boolean scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            if (scrolling != mScrolling) {
                mScrolling = scrolling;
                if (mScrolling) {
                    ImageLoader.pauseRequests(GameInfoActivity.this);
                } else {
                    ImageLoader.resumeRequests(GameInfoActivity.this);
                }
            }
        }
    };

    /**
     * Receives list actions from GameInfoAdapter. args[0] holds an option type for action 1, a
     * post id string for 2, a Dynamic for 3 and a user id for 5; action 4 reads no argument, and
     * other actions are ignored.
     */
    private SimpleViewListener mItemListener = (action, position, view, args) -> {
        switch (action) {
            case 1:  // item click
                int type = (int) args[0];
                // The adapter turns the type back into its GameInfoOption before dispatch.
                onOptionItemClick(mAdapter.getOptions(type));
                break;
            case 2: {  // 帖子item点击
                String id = (String) args[0];
                Navigation.startGamePostsActivity(this, id);
                break;
            }
            case 4: {
                Navigation.startGameDataActivity(this, AppData.getUid(), mGameId);
                break;
            }
            case 3: {  // 热点
                Dynamic dynamic = (Dynamic) args[0];
                // A hotspot with extend data opens the post named by its extra id, otherwise its
                // own did. If the extend string is set but getDyExtend returns null, nothing
                // opens.
                if (!StringUtils.isEmpty(dynamic.getExtend())) {
                    DyExtend extend = dynamic.getDyExtend();
                    if (extend != null) {
                        Navigation.startGamePostsActivity(this, extend.getExtraId());
                    }
                } else {
                    Navigation.startGamePostsActivity(this, dynamic.getDid());
                }
                break;
            }
            case 5: {  // 玩家item点击
                int uid = (int) args[0];
                Navigation.startHomePageActivity(this, 118, uid);
                break;
            }
        }
    };

    @Override
    public void onSwipeLoadMore() {
        // Ignores load-more while a posts request is pending, so the same mStart page is not
        // requested twice.
        if (!mRequesting) {
            getPostsList();
        }
    }

    // ======================================================================   //
    //  region                         网络请求
    // ======================================================================   //

    /**
     * 当前在线玩家列表
     */
    private void getPlayerList() {
        // Sends the user's stored position and address with the game id; "coo" carries the fixed
        // coordinate system tag "GCJ02".
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putDouble("lat", AppData.getLatitude());
        data.putDouble("lon", AppData.getLongitude());
        data.putString("name", AppData.getAddress());
        data.putString("coo", "GCJ02");
        data.putInt("gameId", mGameId);
        API.locationApi(this, (byte) -25, data);
    }

    /**
     * 热点
     */
    private void getHotspotList() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putString("code", Language.getLanguage());
        data.putInt("gameId", mGameId);
        API.dynamicApi(this, (byte) -90, data);
    }

    /**
     * Paging cursor for posts: 0 before the first page, then the time of the last post of the
     * latest non-empty page.
     */
    private double mStart;

    private void getRecordInfo() {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("gameId", mGameId);
        API.gameApi(this, (byte) -94, data);
    }

    /**
     * True from sending a posts request until its answer reaches onReceiveResult.
     */
    private boolean mRequesting;

    private void getPostsList() {
        // Set before sending, so a load-more triggered in the meantime is dropped.
        mRequesting = true;
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.setStart(mStart);
        data.putString("code", Language.getLanguage());
        data.putInt("gameId", mGameId);
        API.dynamicApi(this, (byte) -92, data);
    }

    @Override
    public void onReceiveResult(int code, BaseRespData resp) {
        switch (code) {
            case -94: {
                if (resp.isSuccess()) {
                    GetGameRecordInfoRespData data = (GetGameRecordInfoRespData) resp;
                    List<Pair<String, String>> list = data.getList();
                    // A missing or empty list leaves the shown records as they are.
                    if (list != null && !list.isEmpty() && mAdapter != null) {
                        // The list goes through GameRecordComparator.sortRecordList with this
                        // game's id before the adapter receives it.
                        GameRecordComparator.sortRecordList(mGameId, list);
                        mAdapter.setRecordList(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
            }
            case -92: {
                // Cleared on success and failure alike, so a failed page can be retried by the
                // next load-more and the footer stops spinning.
                mRequesting = false;
                mSwipeLayout.stopLoadMore();
                if (resp.isSuccess()) {
                    GetGamePostsListRespData data = (GetGamePostsListRespData) resp;
                    List<Dynamic> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        // The last post's time becomes the cursor; a page whose last post has time
                        // 1500 makes the next request start at 1500.
                        mStart = list.get(list.size() - 1).getTime();
                        if (mAdapter != null) {
                            mAdapter.setPostsList(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // The server's last flag decides whether more pages may load. An empty page
                    // without the flag keeps load-more on and leaves mStart unchanged.
                    if (data.isLastFlag()) {
                        mSwipeLayout.setLoadMoreEnabled(false);
                    } else {
                        mSwipeLayout.setLoadMoreEnabled(true);
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
            }
            case -90: {
                if (resp.isSuccess()) {
                    GetGameHotspotRespData data = (GetGameHotspotRespData) resp;
                    List<Dynamic> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        if (mAdapter != null) {
                            // Only the first hotspot of the list is used.
                            mAdapter.setHotspot(list.get(0));
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
            }
            case -25:   // 附近游戏里的玩家
                if (resp.isSuccess()) {
                    GetPlayerListRespData data = (GetPlayerListRespData) resp;
                    List<PlayerData> list = data.getList();
                    if (list != null && !list.isEmpty()) {
                        if (mAdapter != null) {
                            mAdapter.setPlayerList(list);
                            mAdapter.notifyDataSetChanged();
                            // The id check runs only after the players are shown, and only when
                            // the list is non-empty and the adapter exists.
                            checkList(list);
                        }
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
        }
    }

    /**
     * Has the user repository check the users behind these players, keyed by uid; on success only
     * the adapter's first row is redrawn.
     */
    private void checkList(List<PlayerData> list) {
        Cache.getUserRepository().checkList(success -> {
            if (success) {
                if (mAdapter != null) {
                    mAdapter.notifyItemChanged(0);
                }
            }
        }, list, PlayerData::getUid);
    }

    // ======================================================================   //
    //  endregion
    // ======================================================================   //

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_info_enter_btn) {
            // Without a network connection the game is not entered; a toast is shown instead.
            if (!NetworkUtils.isConnected(this)) {
                showToast(R.string.check_network_tip);
                return;
            }
            GameManager.enterGame(this, mGameId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each returning result is passed to GameManager.exitGame with its request code, whatever
        // the result code.
        GameManager.exitGame(this, requestCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostsEvent(PostsEvent event) {
        int id = event.getId();
        if (id == 1601) {
            long comment = event.getLong("comment");
            long visit = event.getLong("visit");
            long like = event.getLong("like");
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
