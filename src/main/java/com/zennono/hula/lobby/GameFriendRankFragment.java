/*
 * Shows a paged friend ranking for one game and one rank type. The game id and rank type come from
 * saved state or fragment arguments. The first page loads in onActivityCreated, and each load-more
 * requests the next page starting at the adapter's current count. mRequesting blocks overlapping
 * requests, and mFromStart tells the result handler whether to replace or append the list. After
 * each successful page, load-more is turned off once the adapter holds the server's total, and the
 * page's user ids are checked against the user repository. User and cache events redraw the list,
 * and tapping a row opens that user's home page.
 */
package com.zennono.hula.lobby;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.FriendRankingData;
import com.zennono.hula.core.data.GetGameFriendRankingRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.lobby.adapter.GameFriendRankingAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameFriendRankFragment extends BaseFragment
        implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener, SimpleOnItemClickListener {

    /**
     * True from sending request -93 until its result arrives; any refresh or load-more in that
     * time is dropped, not queued.
     */
    private boolean mRequesting;

    /**
     * Recorded when the request is sent, because the result carries no paging information: true
     * replaces the list together with the caller's own entry, false appends.
     */
    private boolean mFromStart;

    private int mGameId;

    /**
     * Rank type sent to the server unchanged; the host activity derives it from the tab position.
     */
    private int mRankType;

    private XSwipeLayout mSwipeLayout;

    private RecyclerView mRecyclerView;

    private GameFriendRankingAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive while the view is
        // not yet created; the handlers therefore check mAdapter for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_game_friend_ranking_layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeLayout = findView(R.id.swipe_layout);
        mRecyclerView = findView(R.id.swipe_content_view);

        // With pull-to-refresh off, the list pages only through load-more; onSwipeRefresh would
        // restart from offset 0 if it were called.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);

        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getBundle must come first because the request reads mGameId and mRankType; the adapter
        // must exist before the result arrives.
        getBundle(savedInstanceState);
        initAdapter();

        showLoadingDialog(R.string.loading_now);
        getRankingList(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint can be called before onActivityCreated, when mAdapter is still null;
        // after that, returning to a tab whose list is still empty requests the first page again.
        if (isVisibleToUser && mAdapter != null) {
            if (mAdapter.isEmpty()) {
                getRankingList(true);
            }
        }
    }

    private void getBundle(Bundle savedInstanceState) {
        // Falls back to the arguments; if both are null, the game id and type stay 0.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            mGameId = savedInstanceState.getInt("game_id");
            mRankType = savedInstanceState.getInt("type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("game_id", mGameId);
        outState.putInt("type", mRankType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(int index) {
        // Negative indexes are ignored.
        if (index >= 0) {
            FriendRankingData data = mAdapter.getItem(index);

            // Entries without a positive uid do not open a home page.
            if (data.getUid() > 0) {
                Navigation.startHomePageActivity(getBaseActivity(), 118, data.getUid());
            }
        }
    }

    private void initAdapter() {
        mAdapter = new GameFriendRankingAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSwipeRefresh() {
        getRankingList(true);
    }

    @Override
    public void onSwipeLoadMore() {
        getRankingList(false);
    }

    private void getRankingList(boolean fromStart) {
        if (!mRequesting) {
            mRequesting = true;
            mFromStart = fromStart;

            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            // A first page starts at 0; if the adapter reports 20 items, the next load-more asks
            // for entries from 20.
            reqData.setStart(fromStart ? 0 : mAdapter.getCount());
            reqData.put("gameId", mGameId);
            reqData.put("type", mRankType);
            // -93: fetch the friend ranking of a game
            API.gameApi(this, (byte) -93, reqData);
        }
    }

    @Override
    public void onReceiveResult(int requestId, BaseRespData respData) {
        switch (requestId) {
            case -93:
                // Cleared first, so a new request is allowed even when this one failed.
                mRequesting = false;

                // Both indicators are stopped whichever of them started the request.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                dismissLoadingDialog();

                if (respData.isSuccess()) {
                    GetGameFriendRankingRespData data = (GetGameFriendRankingRespData) respData;
                    List<FriendRankingData> list = data.getList();

                    if (mAdapter != null) {
                        if (mFromStart) {
                            FriendRankingData self = data.getSelf();
                            mAdapter.updateList(self, list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.addList(list);
                            mAdapter.notifyDataSetChanged();
                        }

                        // Example: with a server total of 45, an adapter count of 45 disables
                        // load-more, while 40 keeps it enabled.
                        if (mAdapter.getCount() >= data.getCount()) {
                            mSwipeLayout.setLoadMoreEnabled(false);
                        } else {
                            mSwipeLayout.setLoadMoreEnabled(true);
                        }

                        // The check covers only the page just received, not the whole list.
                        checkList(list);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    /**
     * Empty or null pages are skipped. The repository is given the page and getUid as the key, and
     * the adapter redraws only when the callback reports a change.
     */
    private void checkList(List<FriendRankingData> list) {
        if (list != null && !list.isEmpty()) {
            Cache.getUserRepository().checkList(changed -> {
                if (changed && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }, list, FriendRankingData::getUid);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            // Any positive userId redraws the whole list, not only the matching row.
            case 2001:
            case 2002:
                int userId = event.getInt("userId");
                if (userId > 0) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // Like onUserEvent, any positive userId triggers a full redraw.
            case 501:
                int userId = event.getInt("userId");
                if (userId > 0) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
