/*
 * Shows the current user's moment notification messages in a footer-paged list backed by a local
 * message store, with an empty view when the list has none. The adapter loads the first page on
 * creation and further pages when the footer triggers load-more; paging stops for good once no
 * next page remains. Long-pressing an item offers deletion and the menu action clears everything,
 * each change going to the database first and then to the adapter. Event bus subscriptions keep
 * the list in step with incoming notifications and cache updates. After each change, showEmptyView
 * recomputes mMenuVisible before setMenuVisible applies it, so that order must be kept.
 */
package com.zennono.hula.discover.moments;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.model.DMExtend;
import com.zennono.hula.core.db.model.DMessage;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleOnItemLongClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.DMessageAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 朋友圈通知页面
 */

public class DynamicMessageActivity extends BaseActivity implements XSwipeLoadMoreListener, SimpleOnItemClickListener,
        SimpleOnItemLongClickListener {

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;

    private DMessageAdapter mAdapter;

    private MessageDialog mClearDialog;//清空提示框
    private CenterMenuDialog mMenuDialog;

    private View mEmptyView;

    /**
     * Set only by showEmptyView: true when the adapter holds at least one item, which makes the
     * clean menu shown.
     */
    private boolean mMenuVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the list is built, so events from this point can already call the
        // subscribers, which check mAdapter for null.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_dynamic_message_layout);
        initView();
        initAdapter();

        // Must come after initAdapter, because showEmptyView reads the adapter's item count and
        // decides mMenuVisible, which setMenuVisible then applies.
        refreshRedPoint();
        showEmptyView();

        initActionBar(true, R.string.message);
        createTextMenu(R.string.clean);
        setMenuVisible(mMenuVisible);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) findView(R.id.dynamic_message_list_rv);
        mEmptyView = findView(R.id.dynamic_message_empty_view);

        //布局管理器
        LinearLayoutManager layout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //只开启Footer模式的自动加载更多，不支持下拉刷新
        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);
        mSwipeLayout.setScrollContentOnLoaded(false);
        mSwipeLayout.setFollowContentOnFinished(false);
        mSwipeLayout.setLockContentOnSwiping(true);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setIXFooter();
    }

    private void initAdapter() {
        mAdapter = new DMessageAdapter(this, this, this);
        mRecyclerView.setAdapter(mAdapter);

        // Loads the first page into the adapter before the first redraw.
        mAdapter.initData();
        mAdapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        if (mAdapter.getItemCount() > 0) {
            mMenuVisible = true;
            mEmptyView.setVisibility(View.GONE);
        } else {
            mMenuVisible = false;
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSwipeLoadMore() {
        // Runs the paging on the list's message queue. When nextPage returns false, load-more is
        // also disabled, so the footer stops asking for pages.
        mRecyclerView.post(() -> {
            boolean hasNextPage = mAdapter.nextPage();
            if (hasNextPage) {
                mAdapter.notifyDataSetChanged();
                mSwipeLayout.stopLoadMore();
            } else {
                mSwipeLayout.stopLoadMore();
                mSwipeLayout.setLoadMoreEnabled(false);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored, since they cannot index the adapter.
        if (position < 0) {
            return;
        }
        DMessage item = mAdapter.getItem(position);
        DMExtend ex = item.getDMExtend();
        // The comment id is passed only when the message has an extension; otherwise null is sent
        // along with the moment id.
        Navigation.startMomentActivity(this, item.getDid(), ex == null ? null : ex.getCid());
    }

    @Override
    public void onItemLongClick(int position) {
        if (position < 0) {
            return;
        }
        // The menu dialog is built once and reused. Its listener is replaced on each long press,
        // so it deletes the item at the position most recently pressed.
        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(this);
            mMenuDialog.setData(getString(R.string.delete));
            mMenuDialog.refreshItem();
        }
        mMenuDialog.setListener((index, item) -> {
            DMessage message = mAdapter.getItem(position);
            // The row is removed from the database before the adapter, so the store and the list
            // match after deletion.
            DMessageDBManager.getInstance().deleteItem(AppData.getUid(), message.getMid());
            mAdapter.remove(position);
            mAdapter.notifyItemRemoved(position);
            mAdapter.notifyDataSetChanged();

            showEmptyView();
            setMenuVisible(mMenuVisible);
        }).show();
    }

    //动态通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent dEvent) {
        int code = dEvent.getId();
        // Only event ids 1002 and 1003 are handled. Messages are marked read, and the moment id
        // under key "moId" is added to the list.
        if (code == 1002 || code == 1003) {
            DMessageDBManager.getInstance().setRead(AppData.getUid());
            String momentId = dEvent.getString("moId");
            if (mAdapter != null) {
                mAdapter.addItem(momentId);
                mAdapter.notifyDataSetChanged();
            }

            showEmptyView();
            // This posts id 1004, which this handler ignores, so it cannot call itself again.
            refreshRedPoint();
            setMenuVisible(mMenuVisible);
        }
    }

    //缓存事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int code = event.getId();

        // Ids 501 and 502 only redraw the list, without reloading its data.
        if (code == 501 || code == 502) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks all of the current user's messages read, then broadcasts a DynamicEvent with id 1004
     * for other subscribers.
     */
    private void refreshRedPoint() {
        DMessageDBManager.getInstance().setRead(AppData.getUid());
        DynamicEvent event = new DynamicEvent();
        event.setId(1004);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onMenuItemClick() {
        showClearDialog();
    }

    private void showClearDialog() {
        // Built lazily on first use and reused after that.
        if (mClearDialog == null) {
            mClearDialog = new MessageDialog(this);
            mClearDialog.setTitleText(R.string.clean);
            mClearDialog.setContent(R.string.clear_all_dynamic_tip)
                    .setCancelBtn(R.string.cancel)
                    .setConfirmBtn(R.string.clean)
                    .setOnDialogConfirmListener(() -> {
                        // Clears the user's stored messages first, then the adapter. The empty
                        // view, read marker and menu are then refreshed in the same order as on
                        // creation.
                        DMessageDBManager.getInstance().clearAll(AppData.getUid());
                        mAdapter.clearData();
                        mAdapter.notifyDataSetChanged();

                        showEmptyView();
                        refreshRedPoint();
                        setMenuVisible(mMenuVisible);
                    });
        }
        mClearDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs are dismissed and dropped so none outlives the activity.
        if (mClearDialog != null) {
            mClearDialog.dismiss();
            mClearDialog = null;
        }

        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }

        // Unregistering stops further events from reaching this finished activity.
        EventBus.getDefault().unregister(this);
    }

}
