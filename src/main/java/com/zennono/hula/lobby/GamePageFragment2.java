/*
 * Shows the lobby's game page: a pull-to-refresh list driven by LobbyAdapter and filled from the
 * local banner and game tables. The first load and each refresh request the game list and, unless
 * Prefs reports the first game page, the ad list. Each answer replaces its stored table, and the
 * adapter then redraws the matching block. A new game list also posts event 1205 and asks for the
 * user's current room, which can open a dialog to enter that game. Currency is fetched again on
 * refresh and on several bus events, and its answer posts a user event that refreshes the header.
 */
package com.zennono.hula.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetAdListRespData;
import com.zennono.hula.core.data.GetGameListRespData;
import com.zennono.hula.core.data.GetPlayingGameRespData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.data.RoomInfoData;
import com.zennono.hula.core.db.mgt.BannerDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.event.AdEvent;
import com.zennono.hula.core.event.GameEvent;
import com.zennono.hula.core.event.PayEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.lobby.lobby.LobbyAdapter;
import com.zennono.hula.lobby.widgets.GameRoomDialog;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GamePageFragment2 extends BaseFragment implements XSwipeRefreshListener,
        SimpleViewListener, HttpReceiver {

    private LobbyAdapter mLobbyAdapter;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;

    /**
     * Created on first use and reused for later prompts; dismissed and released in onDestroy.
     */
    private GameRoomDialog mRoomDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events arrive for the fragment's
        // whole life until onDestroy, even while it has no view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_game_page_layout_v2, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = findView(R.id.swipe_content_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds 8dp of spacing between rows along the vertical axis.
        mRecyclerView.addItemDecoration(new SpacingDecoration(ScreenUtils.dipToPx(getBaseActivity(), 8), RecyclerView.VERTICAL));

        mSwipeLayout = findView(R.id.swipe_layout);
        // Only pull-to-refresh is used; load-more stays off because the game list arrives in a
        // single response.
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the requests go out, because onReceiveResult drops answers
        // while it is null.
        initAdapter();
        getAdvertising();
        getGameList();
        // Called after getAdvertising, so the check during this load sees the flag as it was
        // before this call.
        Prefs.setFirstGamePage();
    }

    private void initAdapter() {
        mLobbyAdapter = new LobbyAdapter(getBaseActivity(), this);
        mLobbyAdapter.initData();
        mRecyclerView.setAdapter(mLobbyAdapter);
    }

    // ======================================================================   //
    //  region                          RefreshLayout 刷新接口
    // ======================================================================   //

    @Override
    public void onSwipeRefresh() {
        // A refresh also fetches currency, which the first load does not.
        getAdvertising();
        getGameList();
        updateCurrency();
    }
    
    // ======================================================================   //
    //  endregion
    // ======================================================================   //

    /**
     * 广告
     */
    private void getAdvertising() {
        // The ad request is sent only when Prefs does not report the first game page.
        if (!Prefs.isFirstGamePage()) {
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putInt("type", 1);
            data.putString("code", Language.getLanguage());
            API.gameApi(this, (byte) 91, data);
        }
    }

    /**
     * 游戏
     */
    private void getGameList() {
        API.gameApi(this, (byte) 90, GeneralReqData.newInstance());
    }

    /**
     * 游戏状态
     */
    private void getRoomState() {
        // Called only after a game list succeeds, so the game table is already filled when the -47
        // answer looks the game up.
        API.locationApi(this, (byte) -47, CommonGeneralReqData.newInstance());
    }

    /**
     * 更新货币
     */
    private void updateCurrency() {
        API.userApi(this, (byte) 18, GeneralReqData.newInstance());
    }

    // ======================================================================   //
    //  region                          SimpleViewListener
    // ======================================================================   //

    @Override
    public void onAction(int id, int position, View view, Object... extra) {
        switch (id) {
            case 1:  // 侧边按钮
                // The drawer belongs to the host activity's layout, so it is found through
                // getBaseActivity and opened only if it is closed.
                DrawerLayout layout = getBaseActivity().findView(R.id.main_drawer_layout);
                if (!layout.isDrawerOpen(Gravity.START)) {
                    layout.openDrawer(Gravity.START);
                }
                break;
            case 2:
                Navigation.startStoreActivity(getBaseActivity());
                break;
            case 3:  // banner click
                // Banner actions carry the url in extra[0] and the title in extra[1].
                String url = (String) extra[0];
                String title = (String) extra[1];
                Navigation.startBrowserActivity(getBaseActivity(), url, title);
                break;
            case 4:  // 游戏
                int gameId = (int) extra[0];
                Navigation.startGameInfoActivity(getBaseActivity(), gameId);
                break;
        }
    }

    // ======================================================================   //
    //  endregion
    // ======================================================================   //

    @Override
    public void onReceiveResult(int code, BaseRespData resp) {
        // Answers that arrive while the adapter is still null are dropped, so the cases below need
        // no null check of their own.
        if (mLobbyAdapter == null) {
            return;
        }
        switch (code) {
            case 90:
                if (resp.isSuccess()) {
                    GetGameListRespData data = (GetGameListRespData) resp;
                    // The stored game table is replaced, not merged: it is cleared and refilled
                    // from the response, then the game block redraws from it.
                    GameDBManager.getInstance().clearAll();
                    GameDBManager.getInstance().insertList(data.getList());
                    mLobbyAdapter.updateGameBlock();
                    GameEvent event = new GameEvent();
                    // Other subscribers receive event 1205 only after the table has been replaced.
                    event.setId(1205);
                    EventBus.getDefault().post(event);
                    // 获取房间状态
                    getRoomState();
                }
                // The refresh indicator stops whether or not the game list succeeded; the ad
                // answer does not stop it.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;
            case 18:   // 获取用户货币
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    GetUserCurrencyRespData data = (GetUserCurrencyRespData) resp;
                    // The balances are stored in AppData first; event 2004 then reaches
                    // onUserEvent here, which refreshes the header block.
                    AppData.updateCurrency(data.getDiamond(), data.getGold());
                    UserEvent event = new UserEvent();
                    event.setId(2004);
                    EventBus.getDefault().post(event);
                }
                break;
            case -47: {   // 返回用户所在的房间的游戏
                dismissLoadingDialog();
                if (resp.isSuccess()) {
                    GetPlayingGameRespData data = (GetPlayingGameRespData) resp;
                    // The room for the reported game id is looked up in the returned map. The
                    // dialog opens only if that room exists and the game is stored locally with a
                    // non-empty name.
                    RoomInfoData roomInfoData = findPlayingGame(data.getGameId(), data.getMap());
                    if (roomInfoData != null) {
                        Game game = GameDBManager.getInstance().getItem(roomInfoData.getGameId());
                        if (game != null && !StringUtils.isEmpty(game.getName())) {
                            showGameRoomDialog(game);
                        }
                    }
                }
            }
            break;
            case 91:   // 广告列表
                if (resp.isSuccess()) {
                    GetAdListRespData data = (GetAdListRespData) resp;
                    // 保存到数据库
                    BannerDBManager.getInstance().clearAll();
                    BannerDBManager.getInstance().insertList(data.getList());
                    // The banner block redraws from the refilled table.
                    mLobbyAdapter.updateBannerBlock();
                }
                break;
        }
    }

    /**
     * Returns the map's entry for gameId, or null for a non-positive id, a null or empty map, or
     * an id not in the map. For example, id 7 with map {7: room} returns that room, while id 0
     * returns null without looking.
     */
    private RoomInfoData findPlayingGame(int gameId, Map<Integer, RoomInfoData> map) {
        if (gameId <= 0 || map == null || map.isEmpty()) {
            return null;
        }
        if (map.containsKey(gameId)) {
            return map.get(gameId);
        }
        return null;
    }

    // 进入游戏房间
    private void showGameRoomDialog(Game game) {
        // The answer may arrive after the fragment has left its activity; with no activity, no
        // dialog is shown.
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        if (mRoomDialog == null) {
            mRoomDialog = new GameRoomDialog(activity);
        }
        String name = LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName());
        mRoomDialog.setContent(StringUtils.format(R.string.game_state_content, name));
        // The listener is set again on every call, so the reused dialog always enters the game
        // from the latest answer.
        mRoomDialog.setListener(() -> {
            GameManager.enterGame(getBaseActivity(), this, game.getGameId());
        });
        mRoomDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 退出游戏
        GameManager.exitGame(getBaseActivity(), requestCode);

        if (mLobbyAdapter != null) {
            mLobbyAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2004: // 货币更新
                mLobbyAdapter.refreshHeaderBlock();
                break;
            case 2007: {
                mLobbyAdapter.refreshHeaderBlock();
                break;
            }
            // Only an update for the signed-in user's id refreshes the header; updates for other
            // users are ignored.
            case 2001: {
                int uid = event.getInt("userId");
                if (uid == AppData.getUid()) {
                    mLobbyAdapter.refreshHeaderBlock();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameEvent(GameEvent event) {
        int id = event.getId();
        if (id == 1203) {
            updateCurrency(); // 更新货币
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        if (event.getId() == 1501) {
            // Currency is fetched again only when pay event 1501 carries result 1; other results
            // leave it unchanged.
            int result = event.getInt("result");
            if (result == 1) {
                updateCurrency();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(AdEvent event) {
        if (event.getId() == 203) { // 更新货币
            updateCurrency();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and released before unregistering, so it does not outlive the
        // fragment.
        if (mRoomDialog != null) {
            mRoomDialog.dismiss();
            mRoomDialog = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
