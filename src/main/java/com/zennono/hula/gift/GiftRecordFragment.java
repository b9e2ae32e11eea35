/*
 * Shows a paged list of gift records fetched from the server, with pull-to-refresh and automatic
 * load-more. getRecordList sends the request, and onReceiveResult either replaces or appends the
 * adapter's list, depending on mFromStart. It then moves the page counter forward and decides
 * whether more pages exist by comparing the item count with the server's total. mRequesting keeps
 * a second request from starting while one is pending. EventBus subscriptions live from onCreate
 * to onDestroy and only redraw the list.
 */
package com.zennono.hula.gift;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGiftRecordRespData;
import com.zennono.hula.core.data.GiftRecordData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.ranking.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GiftRecordFragment extends BaseFragment implements HttpReceiver, XSwipeRefreshListener,
        XSwipeLoadMoreListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private GiftRecordAdapter mAdapter;
    private XSwipeLayout mSwipeLayout;
    private EmptyTipView mEmptyTipView;

    /**
     * True means the next response replaces the list and the request asks for start 0. It is set
     * back to false after a fresh load succeeds.
     */
    private boolean mFromStart = true;
    private boolean mRequesting;
    private boolean mLastFlag;
    /**
     * The start value sent when loading more. It becomes 1 after a fresh load and grows by one per
     * appended page, so a fresh load followed by two load-mores sends 0, 1, 2.
     */
    private int mStartPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the handlers can run before
        // onCreateView has built the adapter; that is why they check mAdapter for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_gift_record_layout, container);
        initView();
        initAdapter();
        // The first load starts as soon as the view exists; mFromStart starts true, so it asks
        // from 0.
        getRecordList();
        return getContentView();
    }

    private void initView() {
        mEmptyTipView = (EmptyTipView) findView(R.id.common_empty_tip_view);
        mRecyclerView = (RecyclerView) findView(R.id.common_fragment_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);

        mEmptyTipView.setEmptyText(R.string.gift_record_empty_tip);
        mEmptyTipView.setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new GiftRecordAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getRecordList() {
        // Set before sending, so a swipe made during loading does not send a second request.
        mRequesting = true;
        showLoadingDialog(R.string.get_record_data_now);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // The records are those of the user that the activity passes in the arguments.
        if (getArguments() != null) {
            reqData.putInt("uid", getArguments().getInt("uid"));
        }
        reqData.setStart(mFromStart ? 0 : mStartPage);
        // command -23: gift record list
        API.userApi(this, (byte) -23, reqData);
    }

    // Checks the users of the listed records and refreshes the list when they were updated
    private void checkUserList() {
        // The callback refreshes the list only when checkList reports an update; uids are taken
        // from each record.
        Cache.getUserRepository().checkList(updated -> {
            if (updated) mAdapter.notifyDataSetChanged();
        }, mAdapter.getList(), GiftRecordData::getUid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_empty_tip_view) {
            // Opens the home info of the signed-in user, not of the uid passed in the arguments.
            Navigator.gotoHomeInfo(getBaseActivity(), AppData.getUid());
        }
    }

    @Override
    public void onSwipeRefresh() {
        if (!mRequesting) {
            mFromStart = true;
            getRecordList();
        }
    }

    @Override
    public void onSwipeLoadMore() {
        // On the last page, only the spinner is stopped and no request is sent.
        if (mLastFlag) {
            mSwipeLayout.stopLoadMore();
        } else {
            if (!mRequesting) {
                mFromStart = false;
                getRecordList();
            }
        }
    }

    @Override
    public void onReceiveResult(int command, BaseRespData respData) {
        if (command == -23) {
            // Cleared for any response to this command, failures included, so the user can retry.
            mRequesting = false;
            dismissLoadingDialog();

            if (respData.isSuccess()) {
                GetGiftRecordRespData dataRespData = (GetGiftRecordRespData) respData;
                if (mFromStart) {
                    mFromStart = false;
                    // Page 0 was just loaded, so the next load-more asks for 1.
                    mStartPage = 1;

                    mAdapter.updateList(dataRespData.getList());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.addList(dataRespData.getList());
                    mAdapter.notifyDataSetChanged();

                    // The counter moves forward only on success, so a failed load-more retries the
                    // same start.
                    mStartPage += 1;
                }

                // For example, if the server reports a count of 25 and the adapter holds 20, more
                // remain; at 25 or more, load-more is turned off.
                mLastFlag = mAdapter.getItemCount() >= dataRespData.getCount();
                mSwipeLayout.setLoadMoreEnabled(!mLastFlag);

                mEmptyTipView.checkEmpty(mAdapter.getItemCount());
                checkUserList();
            } else {
                showToast(respData.getDesc());
            }

            // Both indicators are stopped whatever the outcome, so neither keeps spinning.
            mSwipeLayout.stopRefresh();
            mSwipeLayout.stopLoadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Only cache event 501 triggers a redraw; other ids are ignored.
        if (event.getId() == 501) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        int id = event.getId();
        // Only user events 2001 and 2002 trigger a redraw.
        if (id == 2001 || id == 2002) {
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
