/*
 * Drives a paged list of posts with their likes and comments. It builds the adapter on create,
 * turns taps reported through onAction into navigation, dialogs and repository requests, and
 * merges server replies back into the adapter. Page loads and single-post operations reply through
 * onReceiveResult. Like and comment fetches use separate receivers that decide whether rows go to
 * the head, go to the tail or replace what is held. Event bus posts keep lists in step, and the
 * shared mLoading, mFromStart and mLastFlag flags gate and shape each page load.
 */
package com.zennono.hula.discover.common;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.DeleteDynamicRespData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetCommentRespData;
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
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.MomentListAdapter;
import com.zennono.hula.discover.core.data.DataImporter;
import com.zennono.hula.discover.core.data.MomentListImporter;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsListPresenter extends DynamicListPresenter implements SimpleViewListener {

    /**
     * Created in onCreate and set to null in onDestroy, so every async path must tolerate null.
     */
    private MomentListAdapter mAdapter;
    /** The type of the posts (event 1005) that this list takes: moments here, topics in a topic list. */
    int mPostType = Dynamic.TYPE_DYNAMIC;

    /**
     * Handles newer likes fetched after this user likes a post. A last-flag reply is inserted at
     * the head of the held likes; otherwise the held list is updated in place.
     */
    private HttpReceiver mLikeReceiver = (action, resp) -> {
        if (mAdapter == null) return;
        if (resp.isSuccess()) {
            GetLikeRespData likeResp = (GetLikeRespData) resp;
            LikeListData data = likeResp.getData();
            if (data.isLastFlag()) {
                //stick to head
                mAdapter.insertLikeList(data.getDid(), data);
            } else {
                mAdapter.updateLikeList(data.getDid(), data);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(resp.getDesc());
        }
    };

    /**
     * Handles newer comments fetched after a comment succeeds (case 80) by refreshing that post's
     * comment rows.
     */
    private HttpReceiver mCommentReceiver = (action, resp) -> {
        if (mAdapter == null) return;
        if (resp.isSuccess()) {
            GetCommentRespData likeResp = (GetCommentRespData) resp;
            mAdapter.refreshComments(likeResp.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(resp.getDesc());
        }
    };


    /**
     * Handles likes fetched because another screen reported a new like (event 1003); rows are
     * always inserted at the head.
     */
    private HttpReceiver mNewLikeReceiver = (action, resp) -> {
        if (mAdapter == null) return;
        if (resp.isSuccess()) {
            GetLikeRespData likeResp = (GetLikeRespData) resp;
            LikeListData data = likeResp.getData();
            mAdapter.insertLikeList(data.getDid(), data);
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(resp.getDesc());
        }
    };

    /**
     * Handles comments fetched because another screen reported a new comment (event 1002); rows
     * are inserted rather than refreshed.
     */
    private HttpReceiver mNewCommentReceiver = (action, resp) -> {
        if (mAdapter == null) return;
        if (resp.isSuccess()) {
            GetCommentRespData likeResp = (GetCommentRespData) resp;
            mAdapter.insertComments(likeResp.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(resp.getDesc());
        }
    };

    /**
     * Handles the "load more" page of older likes; rows are appended after those already held.
     */
    private HttpReceiver mMoreLikeReceiver = (action, resp) -> {
        if (mAdapter == null) return;
        if (resp.isSuccess()) {
            GetLikeRespData likeResp = (GetLikeRespData) resp;
            LikeListData data = likeResp.getData();
            mAdapter.appendLikeList(data.getDid(), data);
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(resp.getDesc());
        }
    };
    /**
     * Handles the "load more" page of older comments; rows are appended after those already held.
     */
    private HttpReceiver mMoreCommentReceiver = (action, resp) -> {
        if (mAdapter == null) return;
        if (resp.isSuccess()) {
            GetCommentRespData data = (GetCommentRespData) resp;
            mAdapter.appendComments(data.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            showToast(resp.getDesc());
        }
    };

    public MomentsListPresenter(BaseActivity activity, BaseFragment fragment) {
        super(activity, fragment);
    }

    @Override
    public void onCreate() {
        // The presenter passes itself as the view listener, so taps inside list items come back
        // through onAction.
        mAdapter = new MomentListAdapter(mActivity, this);
        mViewModel.setAdapter(mAdapter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        // Skips a second load while one is in flight. mLoading is cleared only when the page reply
        // (case -37) arrives, on success or failure.
        if (!mLoading) {
            showLoading(R.string.loading_now);
            super.onStart();
        }
    }

    @Override
    public void onAction(int action, int type, View v, Object... params) {
        switch (action) {
            case 112:
                likeDynamic((String) params[0]);
                break;
            case 107:
                // Opens a comment panel for the post, then scrolls to that post's view-type 11 row
                // so it stays visible above the panel.
                mViewModel.showCommentPanel((String) params[0], null, null, 0, null);
                mViewModel.scrollToPosition(mAdapter.findIndex((String) params[0], 11));
                break;
            case 115:
                // The end time is one below the oldest held like, so the next page starts strictly
                // before it. For example, an oldest like at 500.0 asks for likes ending at 499.0.
                // A start of 0 leaves the lower bound open.
                getLikeList(mMoreLikeReceiver, (String) params[0], getLikeEnd((String) params[0]), 0);
                break;
            case 114:
                // Same paging rule as likes: the end time is one below the oldest held comment.
                getComments(mMoreCommentReceiver, (String) params[0], getCommentEnd((String) params[0]), 0);
                break;
            case 109:
                copyContent((String) params[0]);
                break;
            case 106:
                // params carries the post id, the Dynamic and the tapped image index, in that
                // order.
                Dynamic dynamic = (Dynamic) params[1];
                int index = (Integer) params[2];
                ArrayList<Rect> list = new ArrayList<>();
                // Collects the on-screen rect of every grid image, in child order, so the media
                // viewer receives each image's position alongside the image list and the starting
                // index.
                ViewGroup grid = v.findViewById(R.id.moment_item_image_group_gv);
                int size = grid.getChildCount();
                for (int i = 0; i < size; i++) {
                    View iv = grid.getChildAt(i).findViewById(R.id.item_dynamic_nine_grid_iv);
                    Rect rect = ViewTools.getViewRect(iv);
                    list.add(rect);
                }
                Navigation.startMediaDisplayActivity(mActivity, (String) params[0], index, list, dynamic.getImages());
                break;
            case 104:
                mViewModel.showDeleteDialog((String) params[0]);
                break;
            case 113:
                Navigation.startMomentContentActivity(mActivity, (String) params[0]);
                break;
            case 102:
                Navigation.startHomePageActivity(mActivity, 118, (Integer) params[0]);
                break;
            case 117:
                Navigation.startDynamicPostActivity(mActivity, new ArrayList<>());
                break;
            case 110:
                CommentData commentData = (CommentData) params[0];
                // Opens a reply panel only for comments written by someone else; tapping your own
                // comment does nothing here. The panel gets the comment id, owner uid and display
                // name, and the list scrolls to that comment's row.
                if (commentData.getOwner() != AppData.getUid()) {
                    String name = Users.getName(commentData.getOwner());
                    mViewModel.showCommentPanel(commentData.getDid(), null, commentData.getCid(), commentData.getOwner(), name);
                    mViewModel.scrollToPosition(mAdapter.findComment(commentData.getDid(), commentData.getCid()));
                }
                break;
            case 111:
                mViewModel.showCommentMenuDialog((CommentData) params[0]);
                break;
            case 120:
                Navigation.startBrowserActivity(mActivity, "", (String) params[0]);
                break;
            case 122:
                linkToTarget((Dynamic) params[0]);
                break;
            case 123:
                linkToSource((Dynamic) params[0]);
                break;
        }
    }

    /**
     * Opens the topic the post came from, but only when an extension exists and reports
     * fromSource.
     */
    private void linkToSource(Dynamic dynamic) {
        DyExtend extend = dynamic.getDyExtend();
        if (extend != null && extend.fromSource()) {
            Navigation.startTopicActivity(mActivity, extend.getSourceID());
        }
    }

    /**
     * Holds the room id between the permission request and its result, so onPermissionsResult can
     * enter the same room.
     */
    private int mTempRid;

    /**
     * Dispatches on the post's subclass. Subclass 1 enters a game, 2 a voice room behind
     * permission request 1013, and 3 a browser on the origin URL. Other values, or a missing
     * extension, do nothing.
     */
    private void linkToTarget(Dynamic dynamic) {
        DyExtend extend = dynamic.getDyExtend();
        if (extend != null) {
            switch (dynamic.getSubclass()) {
                case 1:
                    int id = StringUtils.parseInt(extend.getExtraId());
                    GameManager.enterGame(mActivity, id);
                    break;
                case 2:
                    mTempRid = StringUtils.parseInt(extend.getExtraId());
                    // If the permission is not yet granted, entry is retried from
                    // onPermissionsResult with the saved mTempRid.
                    if (Permissions.check(mActivity, mFragment, 1013, true)) {
                        enterLiveRoom();
                    }
                    break;
                case 3:
                    Navigation.startBrowserActivity(mActivity, extend.getOriginTitle(), extend.getOriginUrl());
                    break;
            }
        }
    }

    private void enterLiveRoom() {
        // A non-positive room id means there is nothing to enter.
        if (mTempRid <= 0) return;
        // Engine types 1 and 3 each show their own occupied tip instead of opening the room. Any
        // other type opens the voice room.
        if (RtcManager.getEngineType() == 1) {
            mActivity.showToast(R.string.engine_occupied_tip_call_live);
        } else if (RtcManager.getEngineType() == 3) {
            mActivity.showToast(R.string.engine_occupied_tip_game_live);
        } else {
            Navigation.startVoiceLiveActivity(mActivity, mTempRid);
        }
    }


    @Override
    public void onReceiveResult(int action, BaseRespData resp) {
        switch (action) {
            case -37:
                if (resp.isSuccess()) {
                    // Parses a page of posts. The last item's time becomes the start time of the
                    // next page request, and the last flag marks whether more pages exist.
                    DataImporter importer = new MomentListImporter();
                    importer.parse(resp.getParams());
                    mLastFlag = importer.isLastFlag();
                    setStartTime(importer.getLastTime());
                    if (mAdapter != null) {
                        // A load from the start replaces the whole list, clears the new-post flag
                        // and broadcasts event 1007.
                        if (mFromStart) {
                            mAdapter.clearList();
                            Prefs.setNewDynamic(false);
                            DynamicEvent event = new DynamicEvent();
                            event.setId(1007);
                            EventBus.getDefault().post(event);
                        }
                        mAdapter.addList(importer.getResultList());
                        // The ending row (view type 10) is added only on the last page and only
                        // when at least one type-11 row exists, so an empty list gets no ending.
                        if (mLastFlag && mAdapter.contains(11)) {
                            mAdapter.addItem(new ViewData(null, 10, "data_ending"));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // Loading, running state, mLoading and the swipe indicator are reset on both
                    // branches; only success calls completeTask.
                    dismissLoading();
                    stopRunning();
                    completeTask();
                    mLoading = false;
                    if (mViewModel != null) {
                        mViewModel.swipeFinish();
                    }
                } else {
                    dismissLoading();
                    stopRunning();
                    showToast(resp.getDesc());
                    mLoading = false;
                    if (mViewModel != null) {
                        mViewModel.swipeFinish();
                    }
                }
                break;
            case 89:
                if (mAdapter == null) break;
                if (resp.isSuccess()) {
                    LikeRespData likeResp = (LikeRespData) resp;
                    if (likeResp.isResult()) {
                        mAdapter.updateLikeSize(likeResp.getDid(), likeResp.getCount(), likeResp.isLike());
                        // On a like, newer likes are fetched from one above the newest held time.
                        // For example, a newest like at 800.0 gives start 801.0. On an unlike, the
                        // user's like is removed locally and the full list is refetched with this
                        // presenter as receiver.
                        if (likeResp.isLike()) {
                            mAdapter.notifyDataSetChanged();
                            double time = getLikeStart(likeResp.getDid());
                            getLikeList(mLikeReceiver, likeResp.getDid(), 0, time);
                        } else {
                            //clear likes
                            mAdapter.deleteLike(likeResp.getDid(), likeResp.getCount());
                            mAdapter.notifyDataSetChanged();
                            getLikeList(this, likeResp.getDid(), 0, 0);
                        }
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 80:
                if (mAdapter == null) break;
                if (resp.isSuccess()) {
                    DynamicResultRespData tipsResp = (DynamicResultRespData) resp;
                    // A successful comment updates the count, then fetches only comments newer
                    // than the newest one held.
                    if (tipsResp.isResult()) {
                        mAdapter.updateCommentSize(tipsResp.getDid(), tipsResp.getCount());
                        mAdapter.notifyDataSetChanged();
                        double time = getCommentStart(tipsResp.getDid());
                        getComments(mCommentReceiver, tipsResp.getDid(), 0, time);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 88:
                if (mAdapter == null) break;
                if (resp.isSuccess()) {
                    GetLikeRespData likeResp = (GetLikeRespData) resp;
                    LikeListData data = likeResp.getData();
                    mAdapter.updateLikeList(data.getDid(), data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 82:
                if (mAdapter == null) break;
                if (resp.isSuccess()) {
                    GetCommentRespData newestResp = (GetCommentRespData) resp;
                    mAdapter.updateComments(newestResp.getData());
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 81:
                if (mAdapter == null) break;
                if (resp.isSuccess()) {
                    DeleteDynamicRespData reqData = (DeleteDynamicRespData) resp;
                    // After a comment is deleted, the rows are removed locally and the post's
                    // comments are refetched in full through onReceiveResult.
                    if (reqData.isResult()) {
                        mAdapter.deleteComment(reqData.getDid(), reqData.getCid(), reqData.getCount());
                        mAdapter.notifyDataSetChanged();
                        getComments(this, reqData.getDid(), 0, 0);
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
            case 83:
                if (resp.isSuccess()) {
                    DynamicResultRespData delData = (DynamicResultRespData) resp;
                    // Removal is not done here. The broadcast 1006 event, type 1, reaches
                    // onDynamicEvent, so this list and other subscribers delete the post the same
                    // way.
                    if (delData.isResult()) {
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1006);
                        event.put("type", 1);
                        event.put("dynamicId", delData.getDid());
                        EventBus.getDefault().post(event);
                    } else {
                        showToast(R.string.delete_failed);
                    }
                } else {
                    showToast(resp.getDesc());
                }
                break;
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, int[] result) {
        super.onPermissionsResult(requestCode, result);
        // Request code 1013 matches the live-room permission check in linkToTarget.
        if (requestCode == 1013) {
            if (Permissions.granted(result)) {
                enterLiveRoom();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            case 1002:
                String did1 = event.getString("dynamicId");
                if (!StringUtils.isEmpty(did1)) {
                    double time = getCommentStart(did1);
                    // Fetches only comments newer than the newest held, using the same +1 start as
                    // getCommentStart.
                    getComments(mNewCommentReceiver, did1, 0, time);
                }
                break;
            case 1003:
                String did2 = event.getString("dynamicId");
                if (!StringUtils.isEmpty(did2)) {
                    double time = getLikeStart(did2);
                    getLikeList(mNewLikeReceiver, did2, 0, time);
                }
                break;
            case 1005:
                if (mAdapter != null) {
                    if (event.getBoolean("result")) {
                        int type = event.getInt("type");
                        String json = event.getString("dynamic");
                        // Only posts of this list's type with a non-empty JSON payload are
                        // inserted. insertMoment returns the first inserted position, and two rows
                        // are reported from there.
                        if (type == mPostType && !StringUtils.isEmpty(json)) {
                            Dynamic dynamic = new Dynamic(json).parseJson();
                            int startIndex = mAdapter.insertMoment(dynamic);
                            mAdapter.notifyItemRangeInserted(startIndex, 2);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 1006:
                if (mAdapter != null) {
                    int type = event.getInt("type");
                    String did4 = event.getString("dynamicId");
                    if (type == 1 && !StringUtils.isEmpty(did4)) {
                        // Removes the post's rows and closes its comment panel if open. When fewer
                        // than 2 type-11 rows remain, the list reloads; for example, deleting one
                        // of two posts leaves 1 and triggers onRefresh.
                        mAdapter.deleteGroup(did4);
                        mAdapter.notifyDataSetChanged();
                        mViewModel.closeCommentPanel(did4);
                        if (mAdapter.getItemCount(11) < 2) {
                            onRefresh();
                        }
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
                // Redraws every row so cached data changes appear.
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2001:
                // Redraws every row so user data changes, such as names, appear.
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Returns the newest comment time plus one, used as the lower bound for fetching only newer
     * comments. A first time of 1000.0 gives 1001.0.
     */
    private double getCommentStart(String did) {
        double ret = mAdapter.getFirstCommentTime(did);
        ret += 1.0;
        return ret;
    }

    /**
     * Returns the oldest comment time minus one, for fetching older pages. A value of 0 or less is
     * returned unchanged, so 0 stays 0 rather than becoming -1.0.
     */
    private double getCommentEnd(String did) {
        double ret = mAdapter.getLastCommentTime(did);
        if (ret > 0) ret -= 1.0;
        return ret;
    }

    /**
     * Like counterpart of getCommentStart: the newest like time plus one.
     */
    private double getLikeStart(String did) {
        double ret = mAdapter.getFirstLikeTime(did);
        ret += 1.0;
        return ret;
    }

    /**
     * Like counterpart of getCommentEnd: it subtracts one only from positive times.
     */
    private double getLikeEnd(String did) {
        double ret = mAdapter.getLastLikeTime(did);
        if (ret > 0) ret -= 1.0;
        return ret;
    }

    private void likeDynamic(String dynamicId) {
        if (mRepository != null) {
            // The reply comes back to this presenter's onReceiveResult.
            mRepository.likeDynamic(this, dynamicId);
        }
    }

    /**
     * Argument order differs from the repository call: end and start are passed to it as end,
     * start, then the post id. Nothing is sent when there is no repository.
     */
    private void getLikeList(HttpReceiver receiver, String dynamicId, double end, double start) {
        if (mRepository != null) {
            mRepository.getLikeList(receiver, end, start, dynamicId);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is nulled before super.onDestroy. The mAdapter null checks in the receivers,
        // onReceiveResult and onDynamicEvent guard against replies that arrive after this point.
        mAdapter = null;
        super.onDestroy();
    }
}
