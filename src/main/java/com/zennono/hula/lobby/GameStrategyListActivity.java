/*
 * Shows a scrollable, paged list of strategy posts for one game, whose id comes from saved state
 * or the launch extras. onCreate reads that id, sets up the swipe layout and list, then requests
 * the first page. Pull-to-refresh and load-more both go through getPostsList, with mFromStart
 * choosing whether to start from zero or from the time of the last post received. onReceiveResult
 * clears the busy flag, stops both spinners, and replaces or extends the adapter's list.
 * mRequesting keeps the swipe callbacks from starting a second request while one is outstanding.
 */
package com.zennono.hula.lobby;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGamePostsListRespData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.lobby.adapter.GameStrategyListAdapter;

import java.util.List;

public class GameStrategyListActivity extends BaseActivity
        implements XSwipeRefreshListener, XSwipeLoadMoreListener, HttpReceiver, SimpleOnItemClickListener {

    private int mGameId;
    /**
     * Time of the last post in the most recent non-empty page; sent as the start of the next
     * load-more request.
     */
    private double mStartTime;

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;

    private GameStrategyListAdapter mAdapter;

    /**
     * True means the next request starts at 0 and replaces the list, false means it continues from
     * mStartTime and appends; it starts true so the first load replaces.
     */
    private boolean mFromStart = true;

    /**
     * Set when a request is sent and cleared only when its reply arrives; while set, swipe refresh
     * and load-more are ignored.
     */
    private boolean mRequesting;

    /**
     * Last known scrolling state, kept so image loading is paused or resumed only when the state
     * actually flips.
     */
    private boolean mScrolling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_strategy_list_layout);
        initActionBar(true, R.string.game_strategy_list_title);

        // Must run before getPostsList, which sends mGameId; if neither bundle holds the key,
        // mGameId stays 0.
        getBundle(savedInstanceState);

        initView();
        initAdapter();

        // The first request uses mFromStart's initial true, so it asks from start 0.
        getPostsList();
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state takes priority over the launch intent, so a recreated activity keeps the
        // game id written in onSaveInstanceState.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }

        if (bundle != null) {
            mGameId = bundle.getInt("game_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key getBundle reads back.
        outState.putInt("game_id", mGameId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mSwipeLayout = findView(R.id.swipe_layout);
        mRecyclerView = findView(R.id.swipe_content_view);

        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);

        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pause image loading while the list is moving
                boolean scrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
                // Only transitions between idle and moving matter, e.g. DRAGGING to SETTLING
                // counts as still scrolling and triggers no call.
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mScrolling) {
                        ImageLoader.pauseRequests(GameStrategyListActivity.this);
                    } else {
                        ImageLoader.resumeRequests(GameStrategyListActivity.this);
                    }
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new GameStrategyListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {
        // RecyclerView.NO_POSITION is -1, which getAdapterPosition can report for a row being
        // removed; getItem has no bounds check.
        if (position < 0) {
            return;
        }
        Navigation.startGamePostsActivity(this, mAdapter.getItem(position).getDid());
    }

    @Override
    public void onSwipeRefresh() {
        // A refresh during an outstanding request is dropped rather than queued.
        if (!mRequesting) {
            mFromStart = true;
            getPostsList();
        }
    }

    @Override
    public void onSwipeLoadMore() {
        if (!mRequesting) {
            mFromStart = false;
            getPostsList();
        }
    }

    private void getPostsList() {
        mRequesting = true;
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        // For a refresh this sends 0; for load-more it sends the time of the last post shown, e.g.
        // the last item's getTime of the previous page.
        reqData.setStart(mFromStart ? 0D : mStartTime);
        reqData.putString("code", Language.getLanguage());
        reqData.putInt("gameId", mGameId);
        // The same event id is matched in onReceiveResult to route the reply back to this list.
        API.dynamicApi(this, (byte) -92, reqData);
    }

    @Override
    public void onReceiveResult(int eventId, BaseRespData respData) {
        switch (eventId) {
        case -92:
            // Cleared before checking success so that a failed request still lets the user swipe
            // again.
            mRequesting = false;
            mSwipeLayout.stopRefresh();
            mSwipeLayout.stopLoadMore();
            if (respData.isSuccess()) {
                GetGamePostsListRespData dynamicData = (GetGamePostsListRespData) respData;
                List<Dynamic> postsList = dynamicData.getList();
                // An empty or null page leaves both the list and mStartTime unchanged.
                if (postsList != null && !postsList.isEmpty()) {
                    mStartTime = postsList.get(postsList.size() - 1).getTime();
                    if (mAdapter != null) {
                        mAdapter.setPostsList(mFromStart, postsList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Runs even for an empty page, so a final page with no posts still turns load-more
                // off.
                mSwipeLayout.setLoadMoreEnabled(!dynamicData.isLastFlag());
            } else {
                // On failure the list stays as it was and only the server's description is shown.
                showToast(respData.getDesc());
            }
            break;
        }
    }
}
