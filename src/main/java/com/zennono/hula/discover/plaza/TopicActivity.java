/*
 * Shows one dynamic post with its comments in a pull-to-refresh list, and lets the user comment,
 * reply, send a flower gift, forward, copy, delete and open linked content. onCreate reads the
 * post id, builds the views, then requests the post with request code 119; the reply passes
 * through onReceiveResult to detectDynamic, whose emitter turns the post into view rows for
 * TopicAdapter. Row taps arrive in onAction as action codes with typed args, and most lead to a
 * dialog, a navigation call or an API request whose reply comes back by request code in
 * onReceiveResult or in one of three comment receivers. Comment paging is keyed on the times of
 * the first and last loaded comments, read back from the adapter, and EventBus events trigger
 * comment refetches or adapter redraws.
 */
package com.zennono.hula.discover.plaza;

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

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetDynamicRespData;
import com.zennono.hula.core.data.SendFlowerRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewLayout;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.ui.widgets.ConfirmDialog;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.DMMemory;
import com.zennono.hula.discover.core.adapter.TopicAdapter;
import com.zennono.hula.discover.core.detector.EmitterListener;
import com.zennono.hula.discover.core.detector.TopicDetectEmitter;
import com.zennono.hula.discover.core.widgets.CommentPanel2;
import com.zennono.hula.discover.core.widgets.FlowerLayout;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own HTTP receiver for post, comment, delete and flower requests, as the row listener
 * for TopicAdapter, and as the listener for the comment panel and the swipe layout's refresh and
 * load-more gestures.
 */
public class TopicActivity extends BaseActivity implements HttpReceiver, SimpleViewListener, CommentPanel2.CommentPanelListener,
        XSwipeRefreshListener, XSwipeLoadMoreListener {

    private XSwipeLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private TopicAdapter mAdapter;

    private CommentPanel2 mCommentPanel;
    private FlowerLayout mFlowerLayout;

    /**
     * Each dialog is built lazily on first use and then reused, so every show method sets its
     * listener again to bind the current target; the matching dismiss method also nulls the field,
     * so the next show builds a fresh dialog.
     */
    private ConfirmDialog mConfirmDialog;
    private MessageDialog mRemovedDialog;
    private CenterMenuDialog mDynamicMenuDialog;
    private CenterMenuDialog mCommentMenuDialog;
    private MessageDialog mDeleteDialog;
    private AssetsPromptDialog mPromptDialog;

    /**
     * Built in initAdapter and reused for every load; detectDynamic locks a new post into it on
     * each refresh.
     */
    private TopicDetectEmitter mEmitter;

    /**
     * Filled only from the loaded post in detectDynamic; until then it is null, and onAddComment
     * sends nothing.
     */
    private String mSubjectId;//主题ID
    private String mDynamicId;
    /**
     * Comment to scroll to once the post is shown; it is never cleared, so every refresh scrolls
     * back to it.
     */
    private String mCommentId;
    /**
     * Last scroll state seen by the list's scroll listener, kept so the comment panel reacts only
     * when scrolling starts, not on every state callback.
     */
    private boolean mScrolling;
    /**
     * Room id held between linkToTarget and enterLiveRoom, because the permission request may
     * finish later in onRequestPermissionsResult.
     */
    private int mTempRid;

    /**
     * Passed to the emitter on each load and carried across recreation with the post and comment
     * ids.
     */
    private boolean mHideLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_details_layout);
        initActionBar(true, R.string.topic_detail);
        // Must run before getDynamic, which sends mDynamicId read here.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        // Registration follows the first request, so a bus event cannot reach the handlers before
        // the adapter and views exist.
        getDynamic();
        EventBus.getDefault().register(this);
    }

    /**
     * Prefers the saved state over the launching intent so a recreated activity reopens the same
     * post, comment and label setting; the keys match those written in onSaveInstanceState.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mDynamicId = savedInstanceState.getString("id");
            mCommentId = savedInstanceState.getString("comment_id");
            mHideLabel = savedInstanceState.getBoolean("hidden");
        } else {
            mDynamicId = getIntent().getStringExtra("id");
            mCommentId = getIntent().getStringExtra("comment_id");
            mHideLabel = getIntent().getBooleanExtra("hidden", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("id", mDynamicId);
        outState.putString("comment_id", mCommentId);
        outState.putBoolean("hidden", mHideLabel);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shared by onCreate and pull-to-refresh; the reply arrives in onReceiveResult as request code
     * 119, which either shows the removed-post dialog or rebuilds the whole list through
     * detectDynamic.
     */
    private void getDynamic() {
        showLoadingDialog(R.string.get_data_now);
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", mDynamicId);
        API.dynamicApi(TopicActivity.this, (byte) 119, reqData);
    }

    public void initView() {
        ViewLayout.bind(this);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mFlowerLayout = (FlowerLayout) findView(R.id.topic_flower_view);
        mCommentPanel = (CommentPanel2) findView(R.id.common_comment_panel);

        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        mRecyclerView = (RecyclerView) findView(R.id.swipe_content_view);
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
                // Any state other than idle counts as scrolling; when scrolling starts, the
                // comment panel is returned to its normal state.
                boolean scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (scrolling != mScrolling) {
                    mScrolling = scrolling;
                    if (mScrolling) mCommentPanel.normal();
                }
            }
        });
        // The panel is attached to the swipe layout after that layout's listeners are set.
        mCommentPanel.init(this, mSwipeLayout);
        mCommentPanel.setListener(this);
    }

    /**
     * The adapter gets this activity as its listener, which is how row taps reach onAction.
     */
    public void initAdapter() {
        mEmitter = new TopicDetectEmitter();
        mAdapter = new TopicAdapter(this, TopicActivity.this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSwipeRefresh() {
        getDynamic();
    }

    /**
     * Pages older comments: the start bound is just below the oldest loaded comment time and the
     * end bound is zero; mMoreCommentReceiver appends the result and stops the load-more spinner.
     */
    @Override
    public void onSwipeLoadMore() {
        getCommentList(mMoreCommentReceiver, mDynamicId, getCommentEnd(mDynamicId), 0);
    }

    /**
     * Confirming leaves the screen with RESULT_CANCELED, since the server returned no post for
     * this id.
     */
    private void showRemovedDialog() {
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
            mRemovedDialog = null;
        }
    }

    /**
     * The listener is replaced on every call, so the reused dialog always deletes the post id
     * given here, not an earlier one.
     */
    public void showDeleteDialog(String did) {
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(this);
            mDeleteDialog.setTitleText(R.string.delete);
            mDeleteDialog.setContent(R.string.confirm_delete_dynamic_tip);
            mDeleteDialog.setCancelBtn(R.string.cancel);
            mDeleteDialog.setConfirmBtn(R.string.delete);
        }
        mDeleteDialog.setOnDialogConfirmListener(() -> doDeleteDynamic(did));
        mDeleteDialog.show();
    }

    /**
     * Runs for action 119. Sending a flower to the user's own post is refused with a toast. The
     * item is looked up with arguments 1 and 3, and nothing happens if it is missing or has no
     * price. Its price is JSON whose type field picks the currency. The cost prompt appears at
     * most once per day: it shows when the stored prompt time is not today, and if the dialog's
     * box is checked on confirm, the current time is saved and further prompts are skipped until
     * the next day.
     */
    private void sendFlower(Rect rect, Dynamic dynamic) {
        if (AppData.getUid().intValue() == dynamic.getOwner()) {
            showToast(R.string.send_gift_to_self_tip);
            return;
        }

        Item item = ItemDBManager.getInstance().getItem(1, 3);
        if (item == null || StringUtils.isEmpty(item.getPrice())) return;
        JSONObject priceObj = JsonUtils.toJsonObj(item.getPrice());
        int type = priceObj.optInt("type");

        if (!DateTime.isToday(Prefs.getGiftConsumePromptTime())) {
            String nickname = Users.getName(dynamic.getOwner());
            // Total price for one item, shown in the confirmation text next to the currency name.
            int total = HulaTools.getTotalPrice(priceObj, 1);
            String assets = HulaTools.getCurrencyText(type);
            String name = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");
            String content = StringUtils.format(R.string.confirm_send_gift_tip, nickname, name, 1, total, assets);
            showConfirmDialog(content, checked -> {
                if (checked) Prefs.setGiftConsumePromptTime(System.currentTimeMillis());
                startSendFlower(rect, item, dynamic);
            });
        } else {
            startSendFlower(rect, item, dynamic);
        }
    }

    /**
     * The price JSON is parsed again here, because this is also reached from the confirm dialog
     * callback. The flower animation plays and the request is sent only when the balance covers
     * count for currency type 1 or type 2; a short balance opens the prompt dialog, and any other
     * type does nothing.
     */
    private void startSendFlower(Rect rect, Item item, Dynamic dynamic) {
        JSONObject priceObj = JsonUtils.toJsonObj(item.getPrice());
        int count = priceObj.optInt("count");
        int assets = priceObj.optInt("type");
        if (assets == 1) {
            if (AppData.isEnoughGold(count)) {
                mFlowerLayout.fly(rect);
                sendFlowerItem(item, dynamic);
            } else {
                showPromptDialog(assets);
            }
        } else if (assets == 2) {
            if (AppData.isEnoughDiamond(count)) {
                mFlowerLayout.fly(rect);
                sendFlowerItem(item, dynamic);
            } else {
                showPromptDialog(assets);
            }
        }
    }

    /**
     * The check box starts checked only when the dialog is first built; later shows keep whatever
     * state the user left it in.
     */
    private void showConfirmDialog(String content, ConfirmDialog.OnDialogConfirmListener listener) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(this);
            mConfirmDialog.setTitle(R.string.hint);
            mConfirmDialog.setConfirmText(R.string.confirm);
            mConfirmDialog.setCancelText(R.string.cancel);
            mConfirmDialog.setChecked(true);
        }
        mConfirmDialog.setContent(content);
        mConfirmDialog.setConfirmListener(listener);
        mConfirmDialog.show();
    }

    /**
     * Choice 0 opens the task list, and any other choice opens the store.
     */
    public void showPromptDialog(int assets) {
        if (mPromptDialog == null) mPromptDialog = new AssetsPromptDialog(this);
        mPromptDialog.setContentTip(assets);
        mPromptDialog.setListener(choice -> {
            if (choice == 0) {
                Navigation.startTaskListActivity(this, 0);
            } else {
                Navigation.startStoreActivity(this);
            }
        });
        mPromptDialog.show();
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    /**
     * The menu holds a single delete entry, so any index opens the delete confirmation for the
     * post given in this call.
     */
    public void showDynamicMenuDialog(Dynamic dynamic) {
        if (mDynamicMenuDialog == null) {
            mDynamicMenuDialog = new CenterMenuDialog(this);
            int[] data = new int[]{R.string.mm_item_delete};
            mDynamicMenuDialog.setIntData(data).refreshItem();
        }
        mDynamicMenuDialog.setListener((index, title) -> {
            if (dynamic != null) showDeleteDialog(dynamic.getDid());
        });
        mDynamicMenuDialog.show();
    }

    /**
     * The item list is rebuilt on every call: copy is always index 0, and delete is added as index
     * 1 only for the comment owner. Any index other than 0 deletes, which is safe because that
     * index exists only for the owner.
     */
    public void showCommentMenuDialog(CommentData comment) {
        if (mCommentMenuDialog == null) mCommentMenuDialog = new CenterMenuDialog(this);
        List<Integer> data = new ArrayList<>();
        data.add(R.string.mm_item_copy);
        if (comment.getOwner() == AppData.getUid().intValue()) data.add(R.string.mm_item_delete);
        mCommentMenuDialog.setIntData(data).refreshItem();
        mCommentMenuDialog.setListener((index, title) -> {
            if (index == 0) {
                copyContent(comment.getContent());
            } else {
                doDeleteComment(comment.getDid(), comment.getCid());
            }
        });
        mCommentMenuDialog.show();
    }

    private void dismissDeleteDialog() {
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }
    }

    private void dismissCommentMenuDialog() {
        if (mCommentMenuDialog != null) {
            mCommentMenuDialog.dismiss();
            mCommentMenuDialog = null;
        }
    }

    private void dismissDynamicMenuDialog() {
        if (mDynamicMenuDialog != null) {
            mDynamicMenuDialog.dismiss();
            mDynamicMenuDialog = null;
        }
    }

    /**
     * Runs 300 ms later so the adapter's new rows can be laid out first. When a following row
     * exists, that row's top is placed at list height minus offset, which puts the target row's
     * bottom just above that line. For example, with height 1000 and offset 0 the next row starts
     * at 1000, so the target ends at the bottom edge. If the position is the last row, it is
     * scrolled to the top instead.
     */
    public void scrollToPosition(int position, int offset) {
        if (mRecyclerView != null) {
            mRecyclerView.postDelayed(() -> {
                if (mLayoutManager != null) {
                    if (position + 1 < mLayoutManager.getItemCount()) {
                        int y = mLayoutManager.getHeight() - offset;
                        mLayoutManager.scrollToPositionWithOffset(position + 1, y);
                    } else mLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }, 300);
        }
    }

    /**
     * A null rid and target 0 mean a comment on the post itself; replies pass the comment id, its
     * owner uid and a name used as the input hint.
     */
    public void showCommentPanel(String rid, int target, String hint) {
        if (mCommentPanel != null) {
            mCommentPanel.setDid(mDynamicId);
            mCommentPanel.setTid(mSubjectId);
            mCommentPanel.setRid(rid);
            mCommentPanel.setTarget(target, hint);
            mCommentPanel.show();
        }
    }

    @Override
    public void onAddComment(String cacheKey, String did, String rid, int target, String content) {
        mCommentPanel.normal();
        DMMemory.removeComment(cacheKey);
        if (!StringUtils.isEmpty(mDynamicId) && !StringUtils.isEmpty(mSubjectId)) {
            CommonGeneralReqData reqData = new CommonGeneralReqData();
            reqData.putString("did", mDynamicId);
            reqData.putString("tid", mSubjectId);
            reqData.putString("rid", rid);
            reqData.putInt("owner", AppData.getUid());
            reqData.putString("content", content);
            if (target > 0) {
                reqData.putString("extend", JsonUtils.buildJson("target", target).toString());
            }
            reqData.putString("code", Language.getLanguage());
            API.dynamicApi(TopicActivity.this, (byte) 80, reqData);
        }
    }

    @Override
    public void onAction(int action, int index, View v, Object... args) {
        switch (action) {
            case 101:
                Navigation.startTopicListActivity(this, (String) args[0]);
                break;
            case 102:
                Navigation.startHomePageActivity(this, 118, (int) args[0]);
                break;
            case 103:
                int uid = (int) args[0];
                String nickname = Users.getNickName(uid);
                Navigation.startFriendApplyActivity(TopicActivity.this, 134, uid, nickname);
                break;

            case 106:
                String imgUrl = (String) args[0];
                Dynamic dynamic = (Dynamic) args[1];
                Navigation.startMediaDisplayActivity(this, imgUrl, 0,
                        GenericUtils.toArrayList(ViewTools.getViewRect(ViewTools.getView(v, R.id.topic_item_image_iv))), dynamic.getImages());
                break;

            case 107:
                // Opens an empty comment on the post and brings the post row, found with kind 11,
                // near the bottom of the list so it stays visible above the panel.
                showCommentPanel(null, 0, null);
                scrollToPosition(mAdapter.findIndex(mDynamicId, 11), 0);
                break;

            case 108:
                forwardDynamic((Dynamic) args[0]);
                break;

            case 109:
                copyContent((String) args[0]);
                break;

            case 110:
                CommentData comment = (CommentData) args[0];
                // Tapping one's own comment does nothing here; other users' comments open a reply
                // aimed at that comment and its owner.
                if (comment.getOwner() != AppData.getUid().intValue()) {
                    String name = Users.getName(comment.getOwner());
                    showCommentPanel(comment.getCid(), comment.getOwner(), name);
                    scrollToPosition(mAdapter.findComment(comment.getDid(), comment.getCid()), 0);
                }
                break;

            case 111:
                showCommentMenuDialog((CommentData) args[0]);
                break;

            case 119:
                sendFlower((Rect) args[0], (Dynamic) args[1]);
                break;

            case 120:
                Navigation.startBrowserActivity(this, "", (String) args[0]);
                break;

            case 121:
                showDynamicMenuDialog((Dynamic) args[0]);
                break;

            case 122:
                linkToTarget((Dynamic) args[0]);
                break;
        }
    }

    /**
     * Forwarding builds share type 2 around the original: the source owner, id and text go into a
     * new extend object, and the post's own extend values are then copied in.
     */
    private void forwardDynamic(Dynamic dynamic) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setType(2);
        shareInfo.setSubclass(dynamic.getSubclass());
        shareInfo.setMediaList(dynamic.getImages());
        shareInfo.setForward(dynamic.getDid());

        DyExtend parentExtend = new DyExtend();
        parentExtend.setSourceOwner(dynamic.getOwner());
        parentExtend.setSourceID(dynamic.getDid());
        parentExtend.setSource(dynamic.getContent());
        parentExtend.copy(dynamic.getDyExtend());
        shareInfo.setDyExtend(parentExtend);

        Navigation.startDynamicPostActivity(TopicActivity.this, shareInfo);
    }

    /**
     * Posts without extend data are ignored; subclass 1 enters a game, 2 a live room and 3 a
     * browser page, and other subclasses do nothing.
     */
    private void linkToTarget(Dynamic dynamic) {
        DyExtend info = dynamic.getDyExtend();
        if (info == null) return;
        switch (dynamic.getSubclass()) {
            case 1:
                GameManager.enterGame(this, StringUtils.parseInt(info.getExtraId()));
                break;

            case 2:
                mTempRid = StringUtils.parseInt(info.getExtraId());
                // If the permission is already held the room opens at once; otherwise the request
                // is resolved in onRequestPermissionsResult with the same code 1013.
                if (Permissions.check(this, 1013, true)) enterLiveRoom();
                break;

            case 3:
                Navigation.startBrowserActivity(TopicActivity.this, info.getOriginTitle(), info.getOriginUrl());
                break;
        }
    }

    /**
     * A room id of zero or below, including an extra id that parses to nothing usable, is ignored.
     * Engine types 1 and 3 block entry with their own toasts.
     */
    private void enterLiveRoom() {
        if (mTempRid <= 0) return;
        if (RtcManager.getEngineType() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }
        if (RtcManager.getEngineType() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(this, mTempRid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1013) {
            if (Permissions.granted(grantResults)) enterLiveRoom();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        int id = event.getId();
        // Only apply events 304 and 305 redraw the list; the adapter keeps its data.
        if (id == 304 || id == 305) {
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            // Event 1002 for this post fetches comments newer than the first loaded one: start 0
            // and end just above the first comment time, merged in by mNewCommentReceiver.
            case 1002:
                String did = event.getString("dynamicId");
                if (StringUtils.equals(mDynamicId, did)) {
                    getCommentList(mNewCommentReceiver, did, 0, getCommentStart(did));
                }
                break;

            case 1010:
                if (mAdapter != null) {
                    String parDynamicId = event.getString("dynamicId");
                    if (StringUtils.equals(mDynamicId, parDynamicId)) {
                        // Event 1010 carries the new forward total for the post, which the adapter
                        // stores before redrawing.
                        long size = event.getLong("total");
                        mAdapter.updateForwardSize(parDynamicId, size);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int id = event.getId();
        // Unlike onApplyEvent, these handlers do not null-check the adapter; they rely on
        // initAdapter having run before registration in onCreate.
        if (id == 501 || id == 505) mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        if (event.getId() == 2001) mAdapter.notifyDataSetChanged();
    }

    /**
     * The subject id is taken from the loaded post before the async build, so comments sent while
     * the build is running already carry it.
     */
    private void detectDynamic(Dynamic dynamic) {
        mSubjectId = dynamic.getTid();
        mEmitter.setHideLabel(mHideLabel).lock(dynamic).listener(new EmitterListener() {
            @Override
            public void onFailed(String desc) {
                mSwipeLayout.stopRefresh();
                showToast(desc);
                dismissLoadingDialog();
            }

            @Override
            public void onComplete(List<ViewData> viewList) {
                // Both callbacks stop the refresh spinner and close the loading dialog, because
                // either a first load or a pull-to-refresh may be waiting.
                mSwipeLayout.stopRefresh();
                // The list is rebuilt from scratch, so any paged or inserted comments are replaced
                // by the emitter's rows.
                mAdapter.clearList();
                mAdapter.addList(viewList);
                mAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
                mCommentPanel.visible();
                mCommentPanel.setDid(mDynamicId);
                mCommentPanel.setTid(mSubjectId);
                if (!StringUtils.isEmpty(mCommentId)) {
                    // A 50 dp offset lifts the linked comment above the bottom edge; see
                    // scrollToPosition.
                    int offset = ScreenUtils.dipToPx(TopicActivity.this, 50);
                    scrollToPosition(mAdapter.findComment(mDynamicId, mCommentId), offset);
                }
            }
        }).start();
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData baseRespData) {
        switch (requestCode) {
            case 119:
                // A success with no post means it was removed, so the removed dialog replaces the
                // list build.
                if (baseRespData.isSuccess()) {
                    GetDynamicRespData data = (GetDynamicRespData) baseRespData;
                    Dynamic dynamic = data.getDynamic();
                    if (dynamic == null) {
                        dismissLoadingDialog();
                        showRemovedDialog();
                    } else {
                        detectDynamic(dynamic);
                    }
                } else {
                    mSwipeLayout.stopRefresh();
                    dismissLoadingDialog();
                    showToast(baseRespData.getDesc());
                }
                break;

            // Post delete: on success, event 1006 with type 2 tells other screens the post is
            // gone, and the activity closes with RESULT_OK.
            case 83:
                dismissLoadingDialog();
                if (baseRespData.isSuccess()) {
                    DynamicResultRespData data = (DynamicResultRespData) baseRespData;
                    if (data.isResult()) {
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1006);
                        event.put("type", 2);
                        event.put("dynamicId", data.getDid());
                        EventBus.getDefault().post(event);
                        setResult(RESULT_OK);
                        finish();
                    } else showToast(R.string.delete_failed);
                } else showToast(baseRespData.getDesc());
                break;

            case 80:
                if (baseRespData.isSuccess()) {
                    DynamicResultRespData data = (DynamicResultRespData) baseRespData;
                    if (data.isResult()) {
                        mAdapter.updateCommentSize(data.getDid(), data.getCount());
                        mAdapter.notifyDataSetChanged();
                        // After a new comment is saved, the stored comment count is updated and
                        // comments up to just above the first loaded time are fetched again;
                        // mCommentReceiver refreshes them.
                        double since = getCommentStart(data.getDid());
                        getCommentList(mCommentReceiver, data.getDid(), 0, since);
                    } else showToast(R.string.operation_failed);
                } else showToast(baseRespData.getDesc());
                break;

            case 81:
                if (baseRespData.isSuccess()) {
                    DeleteDynamicRespData data = (DeleteDynamicRespData) baseRespData;
                    if (data.isResult()) {
                        mAdapter.deleteComment(data.getDid(), data.getCid(), data.getCount());
                        mAdapter.notifyDataSetChanged();
                        // Passing this activity as receiver routes the refetch with start 0 and
                        // end 0 to case 82, which hands the list to updateComments.
                        getCommentList(TopicActivity.this, data.getDid(), 0, 0);
                    }
                } else showToast(baseRespData.getDesc());
                break;

            case 82:
                if (baseRespData.isSuccess()) {
                    GetCommentRespData data = (GetCommentRespData) baseRespData;
                    mAdapter.updateComments(data.getData());
                    mAdapter.notifyDataSetChanged();
                } else showToast(baseRespData.getDesc());
                break;

            // Flower send: the adapter stores the total returned by the server for that post.
            case 117:
                if (baseRespData.isSuccess()) {
                    SendFlowerRespData data = (SendFlowerRespData) baseRespData;
                    mAdapter.updateFlowerSize(data.getDid(), data.getTotal());
                    mAdapter.notifyDataSetChanged();
                } else showToast(baseRespData.getDesc());
                break;
        }
    }

    /**
     * Passes the request code on to GameManager when a started activity returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned request code is forwarded, whether or not a game started the activity;
        // GameManager decides what the code means.
        GameManager.exitGame(this, requestCode);
    }

    private void copyContent(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service skips both the copy and the toast.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.hula_label), content));
            showToast(R.string.copy_ok);
        }
    }

    /**
     * One above the first loaded comment time, used as the end bound for newer comments. For
     * example, a first time of 1000.0 gives 1001.0.
     */
    private double getCommentStart(String did) {
        return mAdapter.getFirstCommentTime(did) + 1.0;
    }

    /**
     * One below the last loaded comment time, used as the start bound for older comments; a time
     * of 500.0 gives 499.0. A time of zero or less is passed through unchanged.
     */
    private double getCommentEnd(String did) {
        double time = mAdapter.getLastCommentTime(did);
        return time > 0 ? time - 1.0 : time;
    }

    /**
     * The three comment receivers differ only in how the adapter merges the result: refresh after
     * posting, insert for events, append for paging.
     */
    private HttpReceiver mCommentReceiver = (requestCode, baseRespData) -> {
        if (baseRespData.isSuccess()) {
            GetCommentRespData data = (GetCommentRespData) baseRespData;
            mAdapter.refreshComments(data.getData());
            mAdapter.notifyDataSetChanged();
        } else showToast(baseRespData.getDesc());
    };

    private HttpReceiver mNewCommentReceiver = (requestCode, baseRespData) -> {
        if (baseRespData.isSuccess()) {
            GetCommentRespData data = (GetCommentRespData) baseRespData;
            mAdapter.insertComments(data.getData());
            mAdapter.notifyDataSetChanged();
        } else showToast(baseRespData.getDesc());
    };

    private HttpReceiver mMoreCommentReceiver = (requestCode, baseRespData) -> {
        // The spinner stops before the success check, so a failed page request still ends the
        // load-more state.
        mSwipeLayout.stopLoadMore();
        if (baseRespData.isSuccess()) {
            GetCommentRespData data = (GetCommentRespData) baseRespData;
            mAdapter.appendComments(data.getData());
            mAdapter.notifyDataSetChanged();
        } else showToast(baseRespData.getDesc());
    };

    /**
     * Always sends a count of 1, matching the single item priced in sendFlower; the reply is
     * request code 117.
     */
    private void sendFlowerItem(Item item, Dynamic dynamic) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", dynamic.getDid());
        reqData.putInt("uid", dynamic.getOwner());
        reqData.putInt("iid", item.getIid());
        reqData.putInt("count", 1);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(TopicActivity.this, (byte) 117, reqData);
    }

    private void doDeleteDynamic(String did) {
        // An empty id sends nothing and shows no loading dialog; case 83 closes the dialog once
        // the reply arrives.
        if (StringUtils.isEmpty(did)) return;
        showLoadingDialog(R.string.delete_now);
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", did);
        API.dynamicApi(this, (byte) 83, reqData);
    }

    /**
     * No loading dialog here; case 81 updates the adapter with the count returned by the server
     * and refetches the comments.
     */
    private void doDeleteComment(String did, String cid) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putString("did", did);
        reqData.putString("cid", cid);
        API.dynamicApi(this, (byte) 81, reqData);
    }

    /**
     * Request code 82 goes to the given receiver, so the same query serves the three lambdas and
     * case 82 of this activity.
     */
    private void getCommentList(HttpReceiver receiver, String did, double since, double end) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.setStart(since);
        reqData.setEnd(end);
        reqData.putString("did", did);
        API.dynamicApi(receiver, (byte) 82, reqData);
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no bus event reaches the adapter or dialogs while they are being
        // torn down.
        EventBus.getDefault().unregister(this);
        dismissConfirmDialog();
        dismissRemovedDialog();
        dismissDynamicMenuDialog();
        dismissCommentMenuDialog();
        dismissDeleteDialog();
        dismissPromptDialog();
        super.onDestroy();
    }
}
