/*
 * Shows the daily task list for one game id and lets the user claim rewards, open each task's
 * target, sign in, or watch a reward video. onCreate sends two user-API requests, the activity
 * list and the daily quests, and both replies come back to onReceiveResult with this activity as
 * the receiver. The activity list is cached in mActivityList and searched by type to feed the
 * sign-in screen and the video dialog. A quest click either claims its reward through a separate
 * inline callback or resolves the quest's stored JSON to a navigation target. EventBus
 * registration in onCreate is paired with unregistration in onDestroy, and every resume after the
 * first re-fetches the daily list.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.ActivityInfoData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetActivityListRespData;
import com.zennono.hula.core.data.GetDailyQuestListRespData;
import com.zennono.hula.core.data.GetTaskRewardRespData;
import com.zennono.hula.core.data.UserQuestData;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.event.AdEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.RewardToast;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.home.adapter.TaskListAdapterV2;
import com.zennono.hula.platform.Advertising;
import com.zennono.hula.platform.AdvertisingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskListActivity extends BaseActivity implements HttpReceiver,
        SimpleOnItemClickListener,
        View.OnClickListener {

    /**
     * Bundle key used for both the launching intent extra and the saved instance state, so a
     * recreated activity keeps the same game id.
     */
    private final static String KEY_GAME_ID = "game_id";
    /**
     * Activities from the request with id 48, replaced wholesale on each successful reply and
     * searched by getActivityData. It stays empty until that reply arrives, so earlier lookups
     * return null.
     */
    private List<ActivityInfoData> mActivityList;
    private RecyclerView mRecyclerView;
    private TaskListAdapterV2 mAdapter;
    private EmptyTipView mEmptyTipView;
    private RewardToast mRewardToast;
    /**
     * True only when the latest daily-quest reply held at least one quest; checkEmptyList uses it
     * to decide whether the completion tip may appear.
     */
    private boolean mHaveTask;
    private AdvertisingDialog mVideoDialog;
    /**
     * False until the first onResume, which lets onResume skip the refresh that onCreate has
     * already started.
     */
    private boolean mStarted;

    /**
     * Sent as the "subclass" field of the daily-quest request; it stays 0 when neither saved state
     * nor intent extras carry the key.
     */
    private int mGameId;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_task_list_layout);
        // Must run before getDailyTaskList below, which reads mGameId.
        getBundle(saveInstanceState);
        mActivityList = new ArrayList<>();
        initActionBar(true, R.string.task);
        initView();
        initAdapter();
        // One loading dialog covers both requests below; whichever reply arrives first dismisses
        // it.
        showLoadingDialog(R.string.sync_task_list);
        getActivityList();
        getDailyTaskList();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        XSwipeLayout swipeLayout = findView(R.id.swipe_layout);
        mRecyclerView = findView(R.id.swipe_content_view);
        mEmptyTipView = findView(R.id.common_empty_tip_view);
        View signView = findView(R.id.task_sign_view);
        View videoView = findView(R.id.task_video_view);
        signView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        // Pull-to-refresh and load-more are off and only over-scroll dragging stays enabled; the
        // list is refreshed from onResume instead.
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOverScrollEnabled(true);
        swipeLayout.setOverScrollDragEnabled(true);
        swipeLayout.setPureModeEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 10dp spacing is converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new SpacingDecoration(ScreenUtils.dipToPx(this, 10), 1));
        mEmptyTipView.setEmptyText(R.string.all_task_complete_tip);
        // The tip starts hidden; checkEmptyList decides later, once quests arrive.
        mEmptyTipView.setEmpty(false);
    }

    /**
     * Saved state takes priority over the intent extras; getInt returns 0 when the key is absent.
     */
    private void getBundle(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mGameId = bundle.getInt(KEY_GAME_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_GAME_ID, mGameId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        // The adapter gets this activity as its click listener, so row taps arrive in onItemClick.
        mAdapter = new TaskListAdapterV2(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getActivityList() {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("state", 1);
        // The reply is delivered to onReceiveResult as id 48.
        API.userApi(this, (byte) 48, reqData);
    }

    private void getDailyTaskList() {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("type", 1);
        reqData.putInt("subclass", mGameId);
        // The reply is delivered to onReceiveResult as id -28. This request is also re-sent from
        // onResume and after a video reward, and each reply replaces the adapter contents.
        API.userApi(this, (byte) -28, reqData);
    }

    /**
     * Claims the reward for one quest. It uses an inline receiver rather than onReceiveResult, so
     * the quest id stays in scope for the toast and for removing the row.
     */
    private void getTaskReward(int questId) {
        showLoadingDialog(R.string.get_rewards_now);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("qid", questId);
        API.userApi((apiId, baseRespData) -> {
            dismissLoadingDialog();
            // On success with a true result, the local diamond and gold totals are updated, a user
            // event broadcasts the change, the reward text from the local quest table is shown,
            // and the claimed quest is removed from the adapter. A successful reply with a false
            // result only shows a generic failure toast.
            if (baseRespData.isSuccess()) {
                GetTaskRewardRespData getTaskRewardRespData = (GetTaskRewardRespData) baseRespData;
                if (getTaskRewardRespData.isResult()) {
                    AppData.updateCurrency(getTaskRewardRespData.getDiamond(),
                            getTaskRewardRespData.getGold());
                    /**抛出账号事件，更新钻石金币**/
                    UserEvent userEvent = new UserEvent();
                    userEvent.setId(2004);
                    EventBus.getDefault().post(userEvent);
                    showRewardToast(questId);
                    mAdapter.removeItem(questId);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(R.string.operation_failed);
                }
            } else {
                showToast(baseRespData.getDesc());
            }
        }, (byte) -33, reqData);
    }

    /**
     * Used for video rewards, where the reward text comes from the dialog callback rather than
     * from the quest table.
     */
    private void showRewardToast(String reward) {
        if (mRewardToast == null) {
            mRewardToast = new RewardToast(this);
        }
        mRewardToast.show(reward, "type", "count");
    }

    /**
     * Looks up the reward text for the quest in the local quest database, so it shows only what
     * that table holds for the id.
     */
    private void showRewardToast(int questId) {
        String reward = QuestDBManager.getInstance().getReward(questId);
        if (mRewardToast == null) {
            mRewardToast = new RewardToast(this);
        }
        mRewardToast.show(reward);
    }

    /**
     * Nulling the field makes the next show create a fresh toast.
     */
    private void dismissRewardToast() {
        if (mRewardToast != null) {
            mRewardToast.dismiss();
            mRewardToast = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.task_sign_view) {
            // Passes the activity of type 4 to the sign-in screen; this is null when the activity
            // list has not arrived or has no such type.
            Navigation.startSignBonusActivity(this, getActivityData(4));
        } else if (id == R.id.task_video_view) {
            showVideoDialog();
        }
    }

    @Override
    public void onReceiveResult(int id, BaseRespData result) {
        // Both cases dismiss the shared loading dialog; any other id is ignored.
        switch (id) {
            case 48:
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    GetActivityListRespData data = (GetActivityListRespData) result;
                    // Clear-then-add keeps the same list instance that getActivityData iterates.
                    mActivityList.clear();
                    mActivityList.addAll(data.getList());
                } else {
                    showToast(result.getDesc());
                }
                break;
            case -28:
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    GetDailyQuestListRespData getDailyQuestListRespData = (GetDailyQuestListRespData) result;
                    if (mAdapter != null) {
                        List<UserQuestData> list = getDailyQuestListRespData.getList();
                        // A null list counts as having no tasks.
                        mHaveTask = list != null && !list.isEmpty();
                        mAdapter.updateList(getDailyQuestListRespData.getList());
                        // Sorting happens before the notify, so the view is redrawn once in its
                        // final order.
                        mAdapter.sortList();
                        mAdapter.notifyDataSetChanged();
                        checkEmptyList();
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
        }
    }

    /**
     * When the server returned quests, EmptyTipView decides from the adapter's item count; when it
     * returned none, the completion tip is kept hidden.
     */
    private void checkEmptyList() {
        if (mHaveTask) {
            mEmptyTipView.checkEmpty(mAdapter.getItemCount());
        } else {
            mEmptyTipView.setEmpty(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as -1 for no position, are ignored.
        if (position < 0) {
            return;
        }
        UserQuestData questFull = mAdapter.getItem(position);
        // Quests in state 3 go to the reward request; every other state opens the quest's target.
        if (questFull.getState() == 3) {
            getTaskReward(questFull.getQid());
        } else {
            gotoTask(questFull.getQid());
        }
    }

    /**
     * Resolves the quest's "extend" JSON from the local quest table: target 9 enters the quest's
     * game with the "extra" string, target 29 opens the video dialog, and any other value is
     * handed to Navigator. Nothing happens when the quest is missing, its extend text is empty, or
     * the text does not parse.
     */
    private void gotoTask(int questId) {
        Quest quest = QuestDBManager.getInstance().getItem(questId);
        if (quest != null && !StringUtils.isEmpty(quest.getExtend())) {
            JSONObject jsonObject = JsonUtils.toJsonObj(quest.getExtend());
            if (jsonObject != null) {
                // optInt yields 0 when "target" is absent, which falls through to the default
                // branch.
                int target = jsonObject.optInt("target");
                switch (target) {
                    case 9:
                        String extra = jsonObject.optString("extra");
                        GameManager.enterGame(this, quest.getGameId(), extra);
                        break;
                    case 29:
                        showVideoDialog();
                        break;
                    default:
                        Navigator.go(this, jsonObject);
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to GameManager with its request code.
        GameManager.exitGame(this, requestCode);
    }

    /**
     * Returns the first cached activity of the given type, or null when the list is empty or
     * nothing matches.
     */
    private ActivityInfoData getActivityData(int type) {
        ActivityInfoData activityInfoData = null;
        if (mActivityList != null && !mActivityList.isEmpty()) {
            for (ActivityInfoData data : mActivityList) {
                if (data.getType() == type) {
                    activityInfoData = data;
                    break;
                }
            }
        }
        return activityInfoData;
    }

    /**
     * The dialog instance is reused while it exists, but its activity data and listener are reset
     * on each show, so it reflects the current type-2 activity.
     */
    private void showVideoDialog() {
        if (mVideoDialog == null) {
            mVideoDialog = new AdvertisingDialog(this);
        }
        mVideoDialog.setActData(getActivityData(2));
        mVideoDialog.setListener(new AdvertisingDialog.OnDialogListener() {
            @Override
            public void onConfirmWatch() {
                Advertising.play(0);
            }

            @Override
            public void onGetReward(String reward) {
                // Re-fetches the daily list; the reply arrives in onReceiveResult as id -28.
                getDailyTaskList();
                /**领取奖励后，更新ui**/
                AdEvent adEvent = new AdEvent();
                adEvent.setId(203);
                EventBus.getDefault().post(adEvent);
                // Dismissing nulls mVideoDialog, so the next showVideoDialog builds a new dialog.
                dismissVideoDialog();
                showRewardToast(reward);
            }
        });
        mVideoDialog.show();
    }

    private void dismissVideoDialog() {
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdEvent(AdEvent event) {
        switch (event.getId()) {
            case 202:
                // Only events whose "gameId" is 0 apply. If the dialog was closed, showVideoDialog
                // recreates it first, so mVideoDialog is non-null when its reward state is set.
                if (event.getInt("gameId") == 0) {
                    if (mVideoDialog == null) {
                        showVideoDialog();
                    }
                    mVideoDialog.setRewordState();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Advertising.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Advertising.onResume();
        // The first resume follows onCreate, which has already requested the list; later resumes,
        // for example on returning from a game or the sign-in screen, re-fetch it.
        if (!mStarted) {
            mStarted = true;
        } else {
            getDailyTaskList();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before teardown, and unregistering stops onAdEvent from reaching a
        // destroyed activity.
        dismissRewardToast();
        dismissVideoDialog();
        Advertising.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
