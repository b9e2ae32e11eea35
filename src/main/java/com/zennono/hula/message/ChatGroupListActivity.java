/*
 * Lists the user's chat groups from the server in a paged list with pull-to-refresh. Each command
 * 59 request sends a start offset: 0 when reloading from the top, otherwise the number of rows
 * already loaded. mRequesting keeps swipe actions from starting a second request while one is
 * pending. mHaveMore stops further paging once a page comes back empty or the row count passes the
 * server's total. The list reloads from the top each time the activity starts, and cache or user
 * events redraw the rows in place.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetGroupListRespData;
import com.zennono.hula.core.db.model.SavedGroup;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.adapter.ChatGroupListAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatGroupListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener {

    /**
     * True from sending a request until its reply arrives; both swipe callbacks check it, but
     * onStart does not.
     */
    private boolean mRequesting;
    private boolean mHaveMore = true;
    /**
     * Whether the next reply should replace the list instead of appending to it; cleared when such
     * a reply is applied.
     */
    private boolean mFromStart = true;

    private ChatGroupListAdapter mAdapter;

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private EmptyTipView mTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_saved_group_list_layout);
        initView();
        // Must run before onStart, whose getData reads the adapter's item count.
        initList();
        initActionBar(true, R.string.chat_group);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mTipView = findView(R.id.common_empty_tip_view);
        mTipView.setEmptyText(R.string.empty_saved_group_list_tip);

        mSwipeLayout = findView(R.id.swipe_layout);
        mRecyclerView = findView(R.id.swipe_content_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        //滚动到底部，自动加载更多，关闭这个设置，手动上拉加载更多
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
    }

    private void initList() {
        mAdapter = new ChatGroupListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start, including a return from another screen, resets paging and reloads the first
        // page, even if a request is already pending.
        mFromStart = true;
        mHaveMore = true;
        getData();
    }

    private void getData() {
        mRequesting = true;
        GeneralReqData reqData = GeneralReqData.newInstance();
        // Example: with 20 rows loaded, a load-more asks for start 20; a refresh always asks for
        // 0.
        reqData.setStart(mFromStart ? 0 : mAdapter.getItemCount());
        API.msgApi(this, (byte) 59, reqData);
    }

    @Override
    public void onSwipeRefresh() {
        if (!mRequesting) {
            mFromStart = true;
            mHaveMore = true;
            getData();
        }
    }

    @Override
    public void onSwipeLoadMore() {
        if (!mRequesting) {
            // When no more pages exist, the load-more indicator is stopped here, since no reply
            // will come to stop it.
            if (mHaveMore) {
                mFromStart = false;
                getData();
            } else {
                showToast(R.string.no_next_page);
                mSwipeLayout.stopLoadMore();
            }
        }
    }

    @Override
    public void onReceiveResult(int cmd, BaseRespData respData) {
        if (cmd == 59) {
            // The flag and both indicators are reset on every reply, success or failure, so the
            // user can try again.
            mRequesting = false;
            mSwipeLayout.stopRefresh();
            mSwipeLayout.stopLoadMore();
            if (respData.getCode() != HttpConst.Code.SUCCESS) {
                showToast(respData.getDesc());
            } else {
                GetGroupListRespData listRespData = (GetGroupListRespData) respData;
                List<SavedGroup> list = listRespData.getList();
                // The old rows are cleared only when the reply arrives, so they stay visible while
                // a refresh is pending.
                if (mFromStart) {
                    mFromStart = false;
                    mAdapter.clearList();
                }
                if (!list.isEmpty()) {
                    mAdapter.addList(list);
                } else {
                    mHaveMore = false;
                }
                // Example: with a total of 20 and 20 rows loaded, the count is not greater, so
                // paging goes on until an empty page arrives; 21 rows would stop it.
                if (mAdapter.getItemCount() > listRespData.getCount()) {
                    mHaveMore = false;
                }
                mAdapter.notifyDataSetChanged();
                // The empty tip is checked against the row count after every successful reply.
                mTipView.checkEmpty(mAdapter.getItemCount());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int eventId = event.getId();
        // Event 501 and user events 2001 or 2002 only redraw the existing rows; no request is
        // sent.
        if (eventId == 501) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        int eventId = event.getId();
        if (eventId == 2001 || eventId == 2002) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
