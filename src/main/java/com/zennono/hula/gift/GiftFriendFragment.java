/*
 * A paged ranking list for the user id passed under "uid". onActivityCreated reads that id, builds
 * the adapter and sends the first request. Refresh and load-more gestures reuse the same request,
 * and mFromStart picks either offset 0 or the current row count. onReceiveResult then replaces or
 * appends rows, stores the last-page flag, updates the empty tip and asks the user cache to fetch
 * missing users. mRequesting keeps refresh and load-more from starting a second request while one
 * is pending. EventBus cache and user events redraw the list. The fragment is registered from
 * onCreate to onDestroy.
 */
package com.zennono.hula.gift;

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
import com.zennono.hula.core.data.GetRankingListRespData;
import com.zennono.hula.core.data.RankingData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.ranking.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftFriendFragment extends BaseFragment
        implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener, View.OnClickListener {

    /**
     * This is set true by getFriendList and set false when the -35 response arrives, whether it
     * succeeded or failed. While it is true, refresh and load-more do nothing.
     */
    private boolean mRequesting = false;
    /**
     * When true, the next request starts at offset 0 and its result replaces the list. When false,
     * the offset is the current row count and the result is appended. A successful reply clears
     * it.
     */
    private boolean mFromStart = true;
    /**
     * This holds the last-page flag from the latest successful response. Once it is true,
     * onSwipeLoadMore only stops the indicator.
     */
    private boolean mLastFlag;

    /**
     * The value is 0 when neither the arguments nor the saved state hold "uid", because
     * Bundle.getInt defaults to 0.
     */
    private int mUserId;

    private EmptyTipView mEmptyTipView;

    private RecyclerView mRecyclerView;
    private XSwipeLayout mSwipeLayout;

    private GiftFriendAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_gift_record_layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyTipView = (EmptyTipView) findView(R.id.common_empty_tip_view);

        mRecyclerView = (RecyclerView) findView(R.id.common_fragment_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        // Load-more starts enabled. After each successful response, onReceiveResult turns it on or
        // off from mLastFlag.
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);

        mEmptyTipView.setEmptyText(R.string.gift_ranking_empty_tip);
        // Taps on the empty tip are handled in onClick.
        mEmptyTipView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bundle must be read before getFriendList, because the request sends mUserId.
        // initAdapter must also run first, because the request path and onReceiveResult use
        // mAdapter.
        getBundle(savedInstanceState);

        initAdapter();
        getFriendList();
    }

    /**
     * After a recreation, the saved state is used instead of the arguments. Both use the key
     * "uid", the same key onSaveInstanceState writes.
     */
    public void getBundle(Bundle savedInstanceState) {
        Bundle bundle;
        if (savedInstanceState == null) {
            bundle = getArguments();
        } else {
            bundle = savedInstanceState;
        }

        if (bundle != null) {
            mUserId = bundle.getInt("uid");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        // The pos >= 0 guard skips the NO_POSITION value (-1) that a row being removed can report.
        // Otherwise the home page is opened for the tapped row's uid, with the constant 118.
        mAdapter = new GiftFriendAdapter(getActivity(), (pos) -> {
            if (pos >= 0) {
                RankingData data = mAdapter.getItem(pos);
                Navigation.startHomePageActivity(getBaseActivity(), 118, data.getUid());
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getFriendList() {
        mRequesting = true;
        showLoadingDialog(R.string.get_ranking_data_now);

        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("uid", mUserId);
        reqData.put("type", 0);
        // Example: with 20 rows loaded and mFromStart false, the start sent is 20.0, so the next
        // page follows the rows already shown. A refresh always sends 0.0.
        reqData.setStart(mFromStart ? 0.0 : mAdapter.getItemCount());
        API.userApi(this, (byte) -35, reqData);
    }

    /**
     * Passes the current rows and a uid extractor to the user cache. When the callback reports
     * true, the rows are rebound so newly cached names and avatars appear.
     */
    private void checkUserList() {
        Cache.getUserRepository().checkList((send) -> {
            if (send) {
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getList(), RankingData::getUid);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_empty_tip_view) {
            Navigator.gotoSquare(2);
        }
    }

    @Override
    public void onSwipeRefresh() {
        // A refresh during a pending request is dropped. The pending reply still stops the refresh
        // indicator.
        if (!mRequesting) {
            mFromStart = true;
            getFriendList();
        }
    }

    @Override
    public void onSwipeLoadMore() {
        // After the last page, the indicator is stopped without a request. During a pending
        // request nothing happens here, and the pending reply stops the indicator.
        if (mLastFlag) {
            mSwipeLayout.stopLoadMore();
        } else {
            if (!mRequesting) {
                mFromStart = false;
                getFriendList();
            }
        }
    }

    @Override
    public void onReceiveResult(int reqType, BaseRespData result) {
        // Only responses of type -35 are handled. Any other reply that reaches this receiver is
        // ignored.
        if (reqType == -35) {
            mRequesting = false;
            dismissLoadingDialog();

            // On failure the rows and mFromStart stay unchanged, so the next gesture retries in
            // the same mode, and the server's description is shown as a toast.
            if (result.isSuccess()) {
                GetRankingListRespData respData = (GetRankingListRespData) result;

                if (mFromStart) {
                    // Clearing the flag here means the next load-more appends after these rows.
                    mFromStart = false;
                    mAdapter.updateList(respData.getList());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.addList(respData.getList());
                    mAdapter.notifyDataSetChanged();
                }
                mLastFlag = respData.isLastFlag();

                mSwipeLayout.setLoadMoreEnabled(!mLastFlag);
                // The empty tip is checked against the total row count, not the size of this page.
                mEmptyTipView.checkEmpty(mAdapter.getItemCount());

                checkUserList();
            } else {
                showToast(result.getDesc());
            }

            // Both indicators are stopped on success and on failure, whichever gesture started the
            // request.
            mSwipeLayout.stopRefresh();
            mSwipeLayout.stopLoadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent ev) {
        // Only cache event 501 and user events 2001 or 2002 cause a redraw. The null check covers
        // events that arrive before onActivityCreated builds the adapter.
        if (ev.getId() == 501) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent ev) {
        if (ev.getId() == 2001 || ev.getId() == 2002) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here balances the register call in onCreate, so events stop once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
