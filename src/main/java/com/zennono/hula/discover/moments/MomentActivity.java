/*
 * Shows one dynamic, fetched by the id passed in, with its likes and comments in a RecyclerView,
 * and lets the user like it, comment, reply, copy text, delete, and open its images, topic, game,
 * live room or link. onCreate reads the id, builds the views and adapter, and sends request 84.
 * The reply goes through detectDynamic, where MomentDetectEmitter turns the Dynamic into the
 * ViewData list that fills MomentAdapter. Later requests go through API.dynamicApi, and replies
 * reach either onReceiveResult or one of the lambda receivers, which decides whether the adapter
 * inserts, updates, appends or replaces. Time cursors taken from the adapter bound each page. The
 * EventBus registration made in onCreate is undone in onDestroy.
 */
package com.zennono.hula.discover.moments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetDynamicRespData;
import com.zennono.hula.core.data.GetLikeRespData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.data.LikeRespData;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewLayout;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.core.adapter.MomentAdapter;
import com.zennono.hula.discover.core.detector.EmitterListener;
import com.zennono.hula.discover.core.detector.MomentDetectEmitter;
import com.zennono.hula.discover.core.widgets.CommentPanel2;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the HTTP receiver for every request sent with this, as the action listener passed to
 * MomentAdapter, as the comment panel's listener and as both swipe listeners, so most flows start
 * and end in this class.
 */
public class MomentActivity extends BaseActivity implements HttpReceiver, SimpleViewListener, CommentPanel2.CommentPanelListener, XSwipeRefreshListener, XSwipeLoadMoreListener {
    private XSwipeLayout mSwipeLayout;
    private MomentAdapter mAdapter;
    private MomentDetectEmitter mEmitter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private CommentPanel2 mCommentPanel;
    /**
     * True when the loaded dynamic's permission is non-zero; while set, the comment panel is
     * neither shown nor made visible.
     */
    private boolean mPrivacy;
    /**
     * Last scroll state seen, kept so the panel is collapsed only when scrolling starts, not on
     * every state change while moving.
     */
    private boolean mScrolling;
    /**
     * Written back in onSaveInstanceState and read first in getBundle, so a recreated activity
     * reloads the same dynamic.
     */
    private String mDynamicId; // 必须字段，只有此字段有值才能查询到动态
    private String mCommentId; // 选填字段，如果有值，可以定位到指定位置
    private MessageDialog mDeleteDialog;
    private CenterMenuDialog mMenuDialog;
    private MessageDialog mRemovedDialog;
    /**
     * Room id parsed in linkToTarget and kept here because, when permission 1013 must be asked
     * for, enterLiveRoom runs later from onRequestPermissionsResult.
     */
    private int mTempRid;



    private HttpReceiver mLikeReceiver = (requestCode, data) -> {
        // Used after the user's own like succeeds (case 89). A page flagged last goes through
        // insertLikeList; any other page goes through updateLikeList.
        if (data.isSuccess()) {
            LikeListData likeData = ((GetLikeRespData) data).getData();
            if (likeData.isLastFlag()) {
                mAdapter.insertLikeList(likeData.getDid(), likeData);
            } else {
                mAdapter.updateLikeList(likeData.getDid(), likeData);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    private HttpReceiver mCommentReceiver = (requestCode, data) -> {
        // Used after the user's own comment is added (case 80); the returned page goes through
        // refreshComments.
        if (data.isSuccess()) {
            GetCommentRespData rsp = (GetCommentRespData) data;
            mAdapter.refreshComments(rsp.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    // 新的点赞数据
    private HttpReceiver mNewLikeReceiver = (requestCode, data) -> {
        // Used from onDynamicEvent 1003. Unlike mLikeReceiver it always inserts and ignores the
        // last flag.
        if (data.isSuccess()) {
            LikeListData likeData = ((GetLikeRespData) data).getData();
            mAdapter.insertLikeList(likeData.getDid(), likeData);
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    // 新的评论数据
    private HttpReceiver mNewCommentReceiver = (requestCode, data) -> {
        // Used from onDynamicEvent 1002; newer comments are inserted rather than refreshed.
        if (data.isSuccess()) {
            GetCommentRespData rsp = (GetCommentRespData) data;
            mAdapter.insertComments(rsp.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    // 更多点赞数据
    private HttpReceiver mMoreLikeReceiver = (requestCode, data) -> {
        // Used by adapter action 115; older likes are appended after the ones already shown.
        if (data.isSuccess()) {
            LikeListData likeData = ((GetLikeRespData) data).getData();
            mAdapter.appendLikeList(likeData.getDid(), likeData);
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    // 向下滚动-更多的评论数据
    private HttpReceiver mMoreCommentReceiver = (requestCode, data) -> {
        // Called before the success check so the load-more footer is reset even when the request
        // fails.
        mSwipeLayout.stopLoadMore();
        if (data.isSuccess()) {
            GetCommentRespData rsp = (GetCommentRespData) data;
            mAdapter.appendComments(rsp.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(data.getDesc());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: getBundle must set mDynamicId before getDynamic builds its request, and
        // initView must find mRecyclerView before initAdapter attaches the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_details_layout);
        initActionBar(true, R.string.dynamic_detail);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        getDynamic();
        EventBus.getDefault().register(this);
    }

    private void getBundle(Bundle savedInstanceState) {
        // Saved state wins over the intent; both use the same keys that onSaveInstanceState
        // writes.
        if (savedInstanceState != null) {
            mDynamicId = savedInstanceState.getString("id");
            mCommentId = savedInstanceState.getString("comment_id");
        } else {
            mDynamicId = getIntent().getStringExtra("id");
            mCommentId = getIntent().getStringExtra("comment_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("id", mDynamicId);
        outState.putString("comment_id", mCommentId);
        super.onSaveInstanceState(outState);
    }

    private void getDynamic() {
        // Shared by first load and pull-to-refresh. The loading dialog is dismissed on every
        // outcome: request failure, a null dynamic, or either emitter callback.
        showLoadingDialog(R.string.get_data_now);
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.putString("did", mDynamicId);
        API.dynamicApi(this, (byte) 84, req);
    }

    public void initView() {
        ViewLayout.bind(this);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mCommentPanel = findView(R.id.common_comment_panel);
        mSwipeLayout = findView(R.id.swipe_layout);
        mRecyclerView = findView(R.id.swipe_content_view);
        // Refresh reloads the whole dynamic; load more fetches older comments. Both come back to
        // this activity as listener.
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every non-idle state (dragging or settling) counts as scrolling.
                boolean scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mScrolling) {
                        // Collapses the panel only on the change from idle to moving.
                        mCommentPanel.normal();
                    }
                }
            }
        });
        // The panel is given the swipe layout as well as the activity.
        mCommentPanel.init(this, mSwipeLayout);
        mCommentPanel.setListener(this);
    }

    public void initAdapter() {
        // One emitter is created here and reused for every load, including refreshes.
        mEmitter = new MomentDetectEmitter();
        mAdapter = new MomentAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSwipeRefresh() {
        getDynamic();
    }

    @Override
    public void onSwipeLoadMore() {
        // Asks for comments older than the last one shown: start is the oldest comment time minus
        // one, end is 0. The page is appended by mMoreCommentReceiver.
        getCommentList(mMoreCommentReceiver, mDynamicId, getCommentEnd(mDynamicId), 0);
    }

    private void showRemovedDialog() {
        // Created once and reused. Confirming leaves with RESULT_CANCELED, because the dynamic no
        // longer exists.
        if (mRemovedDialog == null) {
            mRemovedDialog = new MessageDialog(this);
            mRemovedDialog.setTitleText(R.string.hint);
            mRemovedDialog.setContent(R.string.dynamic_removed_tip).setConfirmBtn(R.string.confirm).setOnDialogConfirmListener(() -> {
                setResult(RESULT_CANCELED);
                smoothFinish();
            });
        }
        mRemovedDialog.show();
    }

    private void dismissRemovedDialog() {
        if (mRemovedDialog != null) {
            mRemovedDialog.dismiss();
            // Cleared so a later show builds a fresh dialog rather than reusing a dismissed one.
            mRemovedDialog = null;
        }
    }

    public void showDeleteDialog(final String did) {
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(this);
            mDeleteDialog.setTitleText(R.string.delete);
            mDeleteDialog.setContent(R.string.confirm_delete_dynamic_tip);
            mDeleteDialog.setCancelBtn(R.string.cancel);
            mDeleteDialog.setConfirmBtn(R.string.delete);
        }
        // Bound again on every call so the lambda deletes the did passed this time, not the one
        // from an earlier call.
        mDeleteDialog.setOnDialogConfirmListener(() -> {
            doDeleteDynamic(did);
        });
        mDeleteDialog.show();
    }


    public void showMenuDialog(CommentData data) {
        if (mMenuDialog == null) {
            mMenuDialog = new CenterMenuDialog(this);
        }
        // Copy is always item 0; delete is added as item 1 only when the comment's owner equals
        // the current uid.
        List<Integer> strings = new ArrayList<>();
        strings.add(R.string.mm_item_copy);
        if (data.getOwner() == AppData.getUid()) {
            strings.add(R.string.mm_item_delete);
        }
        mMenuDialog.setIntData(strings).refreshItem();
        mMenuDialog.setListener((which, text) -> {
            // Any index other than 0 deletes; that index exists only when the delete item was
            // added.
            if (which == 0) {
                copyContent(data.getContent());
            } else {
                doDeleteComment(data.getDid(), data.getCid());
            }
        });
        mMenuDialog.show();
    }

    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    private void dismissMenuDialog() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }


    public void scrollToPosition(final int position, int offset) {
        if (mRecyclerView != null) {
            // The layout is read when the delayed task runs, 300 ms later, not at call time. The
            // item after the target is placed offset px above the bottom edge, so the target ends
            // just above it. Example: height 1800, offset 150, position 5 puts item 6's top at
            // 1650. When the target is the last item, it is scrolled to the top instead.
            mRecyclerView.postDelayed(() -> {
                if (mLayoutManager != null) {
                    int next = position + 1;
                    if (next < mLayoutManager.getItemCount()) {
                        int off = mLayoutManager.getHeight() - offset;
                        mLayoutManager.scrollToPositionWithOffset(next, off);
                    } else {
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }
            }, 300);
        }
    }

    public void showCommentPanel(final String did, String rid, int target, String target_name) {
        // A null panel is skipped silently. rid and target describe the comment being replied to;
        // null and 0 mean a top-level comment on the dynamic.
        if (!mPrivacy) {  // 私密动态不允许评论
            if (mCommentPanel != null) {
                mCommentPanel.setDid(did);
                mCommentPanel.setRid(rid);
                mCommentPanel.setTarget(target, target_name);
                mCommentPanel.show();
            }
        }
    }

    @Override
    public void onAddComment(String did, String rid, String cid, int target, String content) {
        // Collapses the panel and calls DMMemory.removeComment for the dynamic before sending
        // request 80; case 80 handles the reply.
        mCommentPanel.normal();
        DMMemory.removeComment(did);
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.putString("did", did);
        req.putString("rid", cid);
        req.putInt("owner", AppData.getUid());
        req.putString("content", content);
        // extend is sent only for a positive target uid, so top-level comments opened from action
        // 107 carry none.
        if (target > 0) {
            req.putString("extend", JsonUtils.buildJson("target", target).toString());
        }
        req.putString("code", Language.getLanguage());
        API.dynamicApi(this, (byte) 80, req);
    }

    @Override
    public void onAction(int what, int position, View clickView, Object... args) {
        // The types in args depend on what; each branch casts them as its adapter call provides.
        switch (what) {
            case 123:
                linkToSource((Dynamic) args[0]);
                break;
            case 115:
                String did = (String) args[0];
                // Loads older likes for that dynamic, paged from the oldest like shown, into
                // mMoreLikeReceiver.
                getLikeList(mMoreLikeReceiver, did, getLikeEnd(did), 0);
                break;
            case 122:
                linkToTarget((Dynamic) args[0]);
                break;
            case 104:
                showDeleteDialog((String) args[0]);
                break;
            case 112:
                likeDynamic((String) args[0]);
                break;
            case 120:
                Navigation.startBrowserActivity(this, "", (String) args[0]);
                break;
            case 107: {
                // Opens the panel for a top-level comment and scrolls to the row that findIndex
                // returns for this id.
                String dynamicId = (String) args[0];
                showCommentPanel(dynamicId, null, 0, null);
                scrollToPosition(mAdapter.findIndex(dynamicId, 11), 0);
            }
            break;
            case 110: {
                CommentData comment = (CommentData) args[0];
                // Replying to the user's own comment does nothing. For anyone else, the panel
                // targets the comment owner by uid and name, and the list scrolls to that comment.
                if (comment.getOwner() != AppData.getUid()) { // 不是自己的用户
                    String name = Users.getName(comment.getOwner());
                    showCommentPanel(comment.getDid(), comment.getCid(), comment.getOwner(), name);
                    scrollToPosition(mAdapter.findComment(comment.getDid(), comment.getCid()), 0);
                }
                break;
            }
            case 111: {
                showMenuDialog((CommentData) args[0]);
            }
            break;
            case 109:
                copyContent((String) args[0]);
                break;
            case 106: {
                // Collects the on-screen rect of each image cell in the clicked item's grid, in
                // child order. The rects, the tapped index and the image list go to the media
                // display.
                String did1 = (String) args[0];
                Dynamic dynamic = (Dynamic) args[1];
                int index = (int) args[2];
                ArrayList<Rect> rectList = new ArrayList<>();
                ViewGroup imageGridGroup = clickView.findViewById(R.id.moment_item_image_group_gv);
                int count = imageGridGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View imageView = imageGridGroup.getChildAt(i);
                    imageView = imageView.findViewById(R.id.item_dynamic_nine_grid_iv);
                    rectList.add(ViewTools.getViewRect(imageView));
                }
                Navigation.startMediaDisplayActivity(this, did1, index, rectList, dynamic.getImages());
            }
            break;
            case 102:
                Navigation.startHomePageActivity(this, 118, ((Integer) (args[0])).intValue());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1013 is the request code passed to Permissions.check in linkToTarget; only a granted
        // result goes on to the room stored in mTempRid.
        if (requestCode == 1013 && Permissions.granted(grantResults)) {
            enterLiveRoom();
        }
    }

    private void linkToSource(Dynamic dynamic) {
        DyExtend extend = dynamic.getDyExtend();
        // The topic opens only when the extend exists and reports fromSource.
        if (extend != null && extend.fromSource()) {
            Navigation.startTopicActivity(this, extend.getSourceID());
        }
    }

    private void linkToTarget(Dynamic dynamic) {
        DyExtend extend = dynamic.getDyExtend();
        if (extend != null) {
            // Subclass 1 opens a game, 2 a live room, 3 a browser on the origin URL; other values
            // and a missing extend do nothing.
            switch (dynamic.getSubclass()) {
                case 1: {
                    int gid = StringUtils.parseInt(extend.getExtraId());
                    GameManager.enterGame(this, gid);
                    break;
                }
                case 2: {
                    mTempRid = StringUtils.parseInt(extend.getExtraId());
                    // If permission is already granted, the room is entered now; otherwise
                    // onRequestPermissionsResult enters it after the grant.
                    if (Permissions.check(this, 1013, true)) {
                        enterLiveRoom();
                    }
                    break;
                }
                case 3:
                    Navigation.startBrowserActivity(this, extend.getOriginTitle(), extend.getOriginUrl());
                    break;
            }
        }
    }

    private void enterLiveRoom() {
        // A room id that parsed to zero or less leaves the user on this screen. Engine types 1 and
        // 3 block entry, each with its own toast.
        if (mTempRid > 0) {
            if (RtcManager.getEngineType() == 1) {
                showToast(R.string.engine_occupied_tip_call_live);
            } else if (RtcManager.getEngineType() == 3) {
                showToast(R.string.engine_occupied_tip_game_live);
            } else {
                Navigation.startVoiceLiveActivity(this, mTempRid);
            }
        }
    }

    // 订阅动态事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        // Only events for the dynamic shown here are acted on. Events 1003 and 1002 fetch likes or
        // comments past the newest one shown: start is 0 and end is the newest time plus one. Load
        // more uses the reverse arrangement, with a start cursor and an end of 0.
        final int action = event.getId();
        switch (action) {
            case 1003: {
                final String did = event.getString("dynamicId");
                if (StringUtils.equals(mDynamicId, did)) {
                    double end = getLikeStart(did);
                    getLikeList(mNewLikeReceiver, did, 0, end);
                }
            }
            break;
            case 1002: {
                final String did = event.getString("dynamicId");
                if (StringUtils.equals(mDynamicId, did)) {
                    double end = getCommentStart(did);
                    getCommentList(mNewCommentReceiver, did, 0, end);
                }
            }
            break;
        }
    }

    // 订阅缓存事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // Cache event 501 and user event 2001 only redraw the list from data the adapter already
        // holds.
        if (event.getId() == 501) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // 订阅用户事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        final int id = event.getId();
        if (id == 2001) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void detectDynamic(Dynamic dynamic) {
        // Any non-zero permission marks the dynamic private, which blocks commenting in
        // showCommentPanel.
        mPrivacy = dynamic.getPermission() != 0;
        mEmitter.lock(dynamic).listener(new EmitterListener() {
            @Override
            public void onFailed(String desc) {
                mSwipeLayout.stopRefresh();
                showToast(desc);
                dismissLoadingDialog();
            }

            @Override
            public void onComplete(List<ViewData> list) {
                // Both callbacks stop refresh and dismiss the loading dialog, since the request 84
                // handler leaves them running when it hands off here.
                mSwipeLayout.stopRefresh();
                // The emitter's list replaces the adapter contents, so a refresh does not
                // duplicate rows.
                mAdapter.clearList();
                mAdapter.addList(list);
                mAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
                if (!mPrivacy) {
                    mCommentPanel.visible().setDid(mDynamicId);
                }

                // 如果有评论ID,可以定位指定位置
                if (!StringUtils.isEmpty(mCommentId)) {
                    // A 50 dp offset in pixels, 150 px at density 3, so the comment opened by id
                    // lands about that far above the bottom edge.
                    int offset = ScreenUtils.dipToPx(MomentActivity.this, 50f);
                    scrollToPosition(mAdapter.findComment(mDynamicId, mCommentId), offset);
                }
            }
        }).start();
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData data) {
        // Handles replies to every request sent with this as receiver: 84 load, 83 delete dynamic,
        // 82 comment list, 81 delete comment, 80 add comment, 88 like list, 89 like.
        switch (requestCode) {
            case 84:
                if (data.isSuccess()) {
                    GetDynamicRespData rsp = (GetDynamicRespData) data;
                    Dynamic dynamic = rsp.getDynamic();
                    if (dynamic == null) { // 动态已经删除
                        dismissLoadingDialog();
                        showRemovedDialog();
                    } else {
                        detectDynamic(dynamic);
                    }
                } else {
                    // On failure detectDynamic never runs, so the refresh spinner and loading
                    // dialog must be stopped here.
                    mSwipeLayout.stopRefresh();
                    dismissLoadingDialog();
                    showToast(data.getDesc());
                }
                break;
            case 83:
                // The loading dialog was shown by doDeleteDynamic, so it is dismissed whatever the
                // outcome.
                dismissLoadingDialog();
                if (data.isSuccess()) {
                    DynamicResultRespData rsp = (DynamicResultRespData) data;
                    if (rsp.isResult()) {
                        // Posts event 1006 with type 1 and the deleted id on EventBus, then
                        // finishes with RESULT_OK.
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1006);
                        event.put("type", 1);
                        event.put("dynamicId", rsp.getDid());
                        EventBus.getDefault().post(event);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToast(R.string.delete_failed);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 82:
                // Arrives only from getCommentList(this, ...) after a comment delete, and replaces
                // the comments through updateComments.
                if (data.isSuccess()) {
                    GetCommentRespData rsp = (GetCommentRespData) data;
                    mAdapter.updateComments(rsp.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 80:
                if (data.isSuccess()) {
                    DynamicResultRespData rsp = (DynamicResultRespData) data;
                    // The comment count is updated first, then comments newer than the first one
                    // shown are fetched into mCommentReceiver.
                    if (rsp.isResult()) {
                        mAdapter.updateCommentSize(rsp.getDid(), rsp.getCount());
                        mAdapter.notifyDataSetChanged();
                        // 添加评论(自己的)
                        double end = getCommentStart(rsp.getDid());
                        getCommentList(mCommentReceiver, rsp.getDid(), 0, end);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 81:
                if (data.isSuccess()) {
                    DeleteDynamicRespData rsp = (DeleteDynamicRespData) data;
                    // The adapter drops the comment and takes the new count, then the full list is
                    // fetched again with both cursors 0 and lands in case 82. A false result shows
                    // nothing.
                    if (rsp.isResult()) {
                        mAdapter.deleteComment(rsp.getDid(), rsp.getCid(), rsp.getCount());
                        mAdapter.notifyDataSetChanged();
                        // 删除评论(自己的)
                        getCommentList(this, rsp.getDid(), 0, 0);
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            case 88: {
                if (data.isSuccess()) {
                    LikeListData likeData = ((GetLikeRespData) data).getData();
                    // Arrives only from getLikeList(this, ...) after an unlike, and replaces the
                    // likes through updateLikeList.
                    mAdapter.updateLikeList(likeData.getDid(), likeData);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(data.getDesc());
                }
                break;
            }
            case 89: {
                if (data.isSuccess()) {
                    LikeRespData rsp = (LikeRespData) data;
                    if (rsp.isResult()) {
                        // The like count and state are updated for both outcomes. A like fetches
                        // newer likes into mLikeReceiver. An unlike removes the like, then fetches
                        // the full list again with both cursors 0, which lands in case 88.
                        mAdapter.updateLikeSize(rsp.getDid(), rsp.getCount(), rsp.isLike());
                        if (rsp.isLike()) {
                            mAdapter.notifyDataSetChanged();
                            // 设置点赞(自己的)
                            double end = getLikeStart(rsp.getDid());
                            getLikeList(mLikeReceiver, rsp.getDid(), 0, end);
                        } else {
                            mAdapter.deleteLike(rsp.getDid(), rsp.getCount());
                            mAdapter.notifyDataSetChanged();
                            // 取消点赞(自己的)
                            getLikeList(this, rsp.getDid(), 0, 0);
                        }
                    }
                } else {
                    showToast(data.getDesc());
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to GameManager.exitGame with its request code, whatever
        // the result code.
        GameManager.exitGame(this, requestCode);
    }

    private void copyContent(String text) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is copied, and the toast shown, only when the clipboard service is present.
        if (cmb != null) {
            ClipData data = ClipData.newPlainText(getString(R.string.hula_label), text);
            cmb.setPrimaryClip(data);
            showToast(R.string.copy_ok);
        }
    }

    private double getCommentStart(String dynamicId) {
        // Newest shown comment time plus one. Example: first comment time 1000 gives 1001.
        return mAdapter.getFirstCommentTime(dynamicId) + 1;
    }

    private double getCommentEnd(String dynamicId) {
        // Oldest shown comment time minus one, so the next page does not repeat it: 5000 gives
        // 4999. A value of 0 or less is passed through unchanged, so 0 stays 0.
        double end = mAdapter.getLastCommentTime(dynamicId);
        if (end > 0) {
            return end - 1;
        }
        return end;
    }

    private double getLikeStart(String dynamicId) {
        // Same as getCommentStart, but for likes: 1000 gives 1001.
        return mAdapter.getFirstLikeTime(dynamicId) + 1;
    }

    private double getLikeEnd(String dynamicId) {
        // Same rule as getCommentEnd, but for likes: 5000 gives 4999, and 0 stays 0.
        double end = mAdapter.getLastLikeTime(dynamicId);
        if (end > 0) {
            return end - 1;
        }
        return end;
    }

    // 删除自己的动态
    private void doDeleteDynamic(final String did) {
        // An empty id sends nothing and shows no loading dialog.
        if (!StringUtils.isEmpty(did)) {
            showLoadingDialog(R.string.delete_now);
            CommonGeneralReqData req = new CommonGeneralReqData();
            req.putString("did", did);
            API.dynamicApi(this, (byte) 83, req);
        }
    }

    // 删除自己的评论
    private void doDeleteComment(final String did, final String rid) {
        // Sent with this as receiver, so the reply is handled in case 81.
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.putString("did", did);
        req.putString("cid", rid);
        API.dynamicApi(this, (byte) 81, req);
    }

    // 获取评论列表
    private void getCommentList(HttpReceiver receiver, final String did, double start, double end) {
        // All comment pages use request 82; the receiver passed in decides whether the adapter
        // refreshes, inserts, appends or, for this, updates.
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.setStart(start);
        req.setEnd(end);
        req.putString("did", did);
        API.dynamicApi(receiver, (byte) 82, req);
    }

    private void likeDynamic(final String did) {
        // The reply is handled in case 89, which covers both the liked and the unliked outcome.
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.putString("did", did);
        API.dynamicApi(this, (byte) 89, req);
    }

    private void getLikeList(HttpReceiver receiver, final String did, double start, double end) {
        // All like pages use request 88; as with comments, the receiver passed in decides how the
        // adapter merges them.
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.setStart(start);
        req.setEnd(end);
        req.putString("did", did);
        API.dynamicApi(receiver, (byte) 88, req);
    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed and cleared before EventBus unregisters, which matches the
        // register call in onCreate.
        dismissRemovedDialog();
        dismissMenuDialog();
        dismissDeleteDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
