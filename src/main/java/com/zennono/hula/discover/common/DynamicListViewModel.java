/*
 * Holds the views of the dynamic list screen and turns user actions into numbered events for the
 * presenter. onCreate must run first, because it finds the views, sets up the swipe layout and
 * RecyclerView, and, on the main page, ties pull-to-refresh to the app bar offset. Swipe gestures
 * are sent to the presenter's refresh and load-more, and menu, delete, prompt and confirm dialogs
 * are built once, given fresh listeners on each show, and post their results through postEvent. A
 * draft comment is kept in DMMemory under its dynamic id while the comment panel is hidden.
 * onDestroy dismisses the dialogs and detaches the app bar listener.
 */
package com.zennono.hula.discover.common;

import android.graphics.Rect;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.ui.widgets.ConfirmDialog;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.core.widgets.CommentPanel2;
import com.zennono.hula.discover.core.widgets.FlowerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态公共ViewModel
 */
public class DynamicListViewModel implements IDynamicListViewModel, CommentPanel2.CommentPanelListener, XSwipeRefreshListener, XSwipeLoadMoreListener {

    private BaseActivity mActivity;
    private BaseFragment mFragment;
    private IDynamicListPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private XSwipeLayout mSwipeLayout;
    private CommentPanel2 mCommentPanel;
    private FlowerLayout mFlowerLayout;
    private CenterMenuDialog mDynamicMenuDialog;
    private CenterMenuDialog mCommentMenuDialog;
    private ConfirmDialog mConfirmDialog;
    private AssetsPromptDialog mPromptDialog;
    private MessageDialog mDeleteDialog;
    private LinearLayoutManager mLayoutManager;
    private View mNavSpaceView;
    /**
     * Holds the last reported scroll state, so image loading is paused and resumed only when
     * scrolling starts or stops.
     */
    private boolean mScrolling;
    /**
     * Set only for the main page; it turns on navigation bar hiding and the rule that limits
     * refresh to a fully open app bar.
     */
    private boolean mMainPage;
    private Handler mHandler;
    private AppBarLayout mAppBarLayout;
    private AppBarLayout.OnOffsetChangedListener mOffsetChangedListener;

    public DynamicListViewModel(BaseActivity activity, BaseFragment fragment, boolean mainPage) {
        this.mMainPage = mainPage;
        this.mActivity = activity;
        this.mFragment = fragment;
        // A Handler built with no Looper argument is bound to the current thread's looper, so this
        // constructor must run on a thread that has one, normally the main thread.
        this.mHandler = new Handler();
    }

    @Override
    public void onCreate() {
        mFlowerLayout = (FlowerLayout) mFragment.findView(R.id.dynamic_flower_view);
        mCommentPanel = (CommentPanel2) mFragment.findView(R.id.common_comment_panel);
        mSwipeLayout = (XSwipeLayout) mFragment.findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) mFragment.findView(R.id.swipe_content_view);
        mNavSpaceView = mFragment.findView(R.id.navigation_space_view);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        // Over-scroll is turned off, so swiping beyond the content edges is handled only by the
        // refresh and load-more listeners set above.
        mSwipeLayout.setOverScrollEnabled(false);
        mSwipeLayout.setOverScrollDragEnabled(false);

        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setScrollContentOnLoaded(true);
        mSwipeLayout.setFollowContentOnFinished(true);
        mSwipeLayout.setLockContentOnSwiping(true);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Up to 50 off-screen item views are kept cached, which limits re-binding when scrolling
        // back over recent rows.
        mRecyclerView.setItemViewCacheSize(50);
        //滑动时隐藏评论框并暂停图片加载
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging and settling both count as scrolling. A change from DRAGGING to
                // SETTLING leaves status true, so the check below does nothing.
                boolean status = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (status != mScrolling) {
                    mScrolling = status;
                    if (mScrolling) {
                        hideCommentPanel();
                        ImageLoader.pauseRequests(mActivity);
                    } else {
                        ImageLoader.resumeRequests(mActivity);
                    }
                }
            }
        });
        mCommentPanel.init(mActivity, mSwipeLayout);
        mCommentPanel.setListener(this);
        //主页时仅在顶部栏完全展开时允许下拉刷新
        if (mMainPage) {
            // If no root fragment is found, no offset listener is added, and refresh stays enabled
            // as set above.
            BaseFragment rootFragment = (BaseFragment) ViewTools.getRootFragment(mFragment);
            if (rootFragment != null) {
                AppBarLayout appBarLayout = (AppBarLayout) rootFragment.findView(R.id.app_bar_layout);
                // An offset of 0 means the app bar is fully open. Any collapse, for example an
                // offset of -20, gives a value other than 0 and turns refresh off.
                mOffsetChangedListener = (appBarLayout1, i) -> mSwipeLayout.setRefreshEnabled(i == 0);
                mAppBarLayout = appBarLayout;
                appBarLayout.addOnOffsetChangedListener(mOffsetChangedListener);
            }
        }
    }

    @Override
    public void setPresenter(IDynamicListPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void setAdapter(BaseViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 滑动控件完成动作
     */
    @Override
    public void swipeFinish() {
        // Both are stopped because the caller does not say which action was running.
        mSwipeLayout.finishRefresh();
        mSwipeLayout.finishLoadMore();
    }

    @Override
    public void onSwipeRefresh() {
        mPresenter.onRefresh();
    }

    @Override
    public void onSwipeLoadMore() {
        mPresenter.onLoadMore();
    }

    /**
     * 删除内容
     */
    @Override
    public void showDeleteDialog(String dynamicId) {
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(mActivity);
            mDeleteDialog.setTitleText(R.string.hint);
            mDeleteDialog.setContent(R.string.confirm_delete_dynamic_tip);
            mDeleteDialog.setCancelBtn(R.string.cancel);
            mDeleteDialog.setConfirmBtn(R.string.delete);
        }
        // The dialog is reused, so its listener is replaced on every call to post the current
        // dynamicId rather than one from an earlier call.
        mDeleteDialog.setOnDialogConfirmListener(() -> postEvent(103, dynamicId));
        mDeleteDialog.show();
    }

    /**
     * 动态操作项目
     */
    @Override
    public void showDynamicMenuDialog(Dynamic dynamic) {
        if (mDynamicMenuDialog == null) {
            mDynamicMenuDialog = new CenterMenuDialog(mActivity);
            int[] intArray = new int[]{R.string.mm_item_delete};
            mDynamicMenuDialog.setIntData(intArray).refreshItem();
        }
        // The menu holds only one item, so any selection opens the delete confirmation. A null
        // dynamic is ignored.
        mDynamicMenuDialog.setListener((which, stringItem) -> {
            if (dynamic != null) {
                showDeleteDialog(dynamic.getDid());
            }
        });
        mDynamicMenuDialog.show();
    }

    /**
     * 评论操作
     */
    @Override
    public void showCommentMenuDialog(CommentData data) {
        if (mCommentMenuDialog == null) {
            mCommentMenuDialog = new CenterMenuDialog(mActivity);
        }
        // The item list is rebuilt each time because it depends on who wrote the comment. For
        // another user's comment the list is just [copy], so only index 0 can be chosen.
        List<Integer> integerList = new ArrayList<>();
        integerList.add(R.string.mm_item_copy);
        //如果是自己的评论,多一个删除功能
        if (data.getOwner() == AppData.getUid()) {
            integerList.add(R.string.mm_item_delete);
        }
        mCommentMenuDialog.setIntData(integerList).refreshItem();
        mCommentMenuDialog.setListener((which, stringItem) -> {
            if (which == 0) {
                postEvent(101, data.getContent());
            } else {
                // Any index other than 0 can only be the delete item, which exists only for the
                // user's own comments.
                postEvent(102, data.getDid(), data.getCid());
            }
        });
        mCommentMenuDialog.show();
    }


    private void postEvent(int id, Object... values) {
        // Posting to the Handler runs the presenter after the current callback, such as a dialog
        // click, has returned. The varargs array is passed on to the presenter unchanged.
        mHandler.post(() -> mPresenter.onEvent(id, values));
    }

    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            // Clearing the field makes the next show build a new dialog.
            mDeleteDialog = null;
        }
    }

    private void dismissDynamicMenuDialog() {
        if (mDynamicMenuDialog != null) {
            mDynamicMenuDialog.dismiss();
            mDynamicMenuDialog = null;
        }
    }

    private void dismissCommentMenuDialog() {
        if (mCommentMenuDialog != null) {
            mCommentMenuDialog.dismiss();
            mCommentMenuDialog = null;
        }
    }

    /**
     * 评论对话框
     */
    @Override
    public void showCommentPanel(String dynamicId, String topicCommentId, String replyId, int targetUserId, String targetNick) {
        if (mCommentPanel != null) {
            // The navigation bar is hidden before the panel appears, and the panel is filled with
            // any draft saved earlier for this dynamic id.
            showNavigationBar(false);
            mCommentPanel.setDid(dynamicId);
            mCommentPanel.setTid(topicCommentId);
            mCommentPanel.setRid(replyId);
            mCommentPanel.setTarget(targetUserId, targetNick);
            mCommentPanel.setText(DMMemory.getComment(dynamicId));
            mCommentPanel.show();
        }
    }

    /**
     * 滚动到指定位置
     */
    @Override
    public void scrollToPosition(int position) {
        if (mRecyclerView != null && position >= 0) {
            // The 300 ms delay lets pending layout finish before scrolling. With a following item,
            // for example position 3 of 10, item 4's top is placed at the layout height, so item 3
            // ends at the bottom edge. The last item is instead scrolled to the top with offset 0.
            mRecyclerView.postDelayed(() -> {
                if (mActivity != null && mLayoutManager != null) {
                    if (position + 1 < mLayoutManager.getItemCount()) {
                        int height = mLayoutManager.getHeight();
                        mLayoutManager.scrollToPositionWithOffset(position + 1, height);
                    } else {
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }, 300);
        }
    }

    /**
     * 隐藏评论对话框
     */
    @Override
    public boolean hideCommentPanel() {
        if (mCommentPanel != null && mCommentPanel.isVisible()) {
            // The current text is saved as a draft under the panel's dynamic id before hiding. The
            // return value shows whether a visible panel was actually closed.
            DMMemory.setComment(mCommentPanel.did(), mCommentPanel.text());
            //显示工具栏
            showNavigationBar(true);
            mCommentPanel.hide();
            return true;
        }
        return false;
    }

    /**
     * 根据动态ID
     */
    @Override
    public void closeCommentPanel(String dynamicId) {
        // The panel is closed only if it is currently bound to the given dynamic id; a panel open
        // for another dynamic stays open.
        if (mCommentPanel != null && mCommentPanel.isDid(dynamicId)) {
            hideCommentPanel();
        }
    }

    /**
     * 评论对话框回调
     */
    @Override
    public void onAddComment(String dynamicId, String topicId, String replyId, int targetType, String target) {
        // The order matters: hiding saves the panel text as a draft, and removing it afterwards
        // keeps the submitted text from coming back. Reversing the two steps would leave the sent
        // comment stored as a draft.
        hideCommentPanel();
        DMMemory.removeComment(dynamicId);
        //提交评论
        postEvent(104, dynamicId, topicId, replyId, targetType, target);
    }

    private void showNavigationBar(boolean visible) {
        //主页界面有
        if (mMainPage && mFragment != null) {
            if (mNavSpaceView != null) {
                mNavSpaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            mFragment.setNavigationBarVisible(visible);
        }
    }

    /**
     * 发送鲜花时,提示如果鲜花不够的提示
     */
    @Override
    public void showPromptDialog(int content) {
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(mActivity);
        }
        mPromptDialog.setContentTip(content);
        // The selected option is sent unchanged as event 105, where the presenter reads 0 as the
        // task list and any other value as the store.
        mPromptDialog.setListener(option -> postEvent(105, option));
        mPromptDialog.show();
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
    }

    /**
     * 发送鲜花,验证信息
     */
    @Override
    public void showConfirmDialog(String tips, Rect location, Item item, Dynamic dynamic) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(mActivity);
            mConfirmDialog.setTitle(R.string.hint);
            mConfirmDialog.setConfirmText(R.string.confirm);
            mConfirmDialog.setCancelText(R.string.cancel);
            //固定不让限制
            mConfirmDialog.setChecked(true);
        }
        mConfirmDialog.setContent(tips);
        // The listener is replaced on each call so that the latest location, item and dynamic are
        // posted with the user's selection as event 120.
        mConfirmDialog.setConfirmListener(select -> postEvent(120, select, location, item, dynamic));
        mConfirmDialog.show();
    }

    /**
     * 发送鲜花
     */
    @Override
    public void sendFlower(Rect location) {
        if (mFlowerLayout != null) {
            // Does nothing if the flower layout was not found in onCreate.
            mFlowerLayout.fly(location);
        }
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Each dismiss helper also clears its field. The comment panel is not handled here.
        dismissDynamicMenuDialog();
        dismissCommentMenuDialog();
        dismissConfirmDialog();
        //移除对话框
        dismissDeleteDialog();
        //提示对话框
        dismissPromptDialog();
        if (mAppBarLayout != null) {
            // Removing the listener stops the app bar, which belongs to the root fragment, from
            // still calling into this view model's swipe layout.
            mAppBarLayout.removeOnOffsetChangedListener(mOffsetChangedListener);
            mAppBarLayout = null;
        }
    }
}
