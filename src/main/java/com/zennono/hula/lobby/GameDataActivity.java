/*
 * Shows the list of one user's details for one game. onCreate registers with EventBus, restores
 * the user and game ids, sets up a RecyclerView backed by GameDataAdapter, then sends request 92
 * while a loading dialog is shown. onReceiveResult hides the dialog and fills the adapter with the
 * returned details. A failed request sets a flag, so a later network broadcast reporting a
 * connection fetches the data again. The EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.zennono.hula.lobby;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserGameByIdRespData;
import com.zennono.hula.core.data.UserGameData;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.lobby.adapter.GameDataAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameDataActivity extends BaseActivity implements HttpReceiver {

    /**
     * User whose game data is requested; it is 0 when neither saved state nor the intent supplies
     * "uid".
     */
    private int mUserId;

    private int mGameId;

    /**
     * Set only when a fetch fails; onBroadcastEvent uses it to retry once the network is
     * connected.
     */
    private boolean mRefresh;

    private RecyclerView mRecyclerView;

    private GameDataAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request so a connectivity broadcast can already trigger a
        // retry.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_game_data_layout);

        // getBundle must run before initAdapter and getData, because both read mGameId and getData
        // also reads mUserId; initView must run before initAdapter, which sets the adapter on
        // mRecyclerView.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initActionBar(true, com.zennono.hula.game.R.string.game_data);
        getData();
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so the ids survive recreation; a missing
        // intent extra gives 0.
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getInt("uid");
            mGameId = savedInstanceState.getInt("game_id");
        } else {
            mUserId = getIntent().getIntExtra("uid", 0);
            mGameId = getIntent().getIntExtra("game_id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that getBundle reads back.
        outState.putInt("uid", mUserId);
        outState.putInt("game_id", mGameId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mRecyclerView = findView(R.id.game_data_content_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new GameDataAdapter(this, mGameId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getData() {
        showLoadingDialog(com.zennono.hula.game.R.string.get_data_now);

        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // The request uses the key "gameId", while the bundle and intent use "game_id".
        reqData.putInt("uid", mUserId);
        reqData.putInt("gameId", mGameId);
        // 92: fetch the user's data for one game
        API.gameApi(this, (byte) 92, reqData);
    }

    @Override
    public void onReceiveResult(int requestId, BaseRespData respData) {
        // Only request 92 is handled; results for any other id are ignored.
        switch (requestId) {
            case 92:
                // The dialog is dismissed on both success and failure.
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    // The cast assumes a successful response to request 92 is always a
                    // GetUserGameByIdRespData.
                    GetUserGameByIdRespData data = (GetUserGameByIdRespData) respData;

                    UserGameData gameData = data.getData();
                    // A successful response without data leaves the current list as it is.
                    if (gameData != null) {
                        mAdapter.updateList(gameData.getDetails());
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mRefresh = true;
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        switch (event.getId()) {
            // network state changed
            case 401:
                // A retry needs both a connected network and an earlier failed fetch.
                if (event.getBoolean("connected") && mRefresh) {
                    getData();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
