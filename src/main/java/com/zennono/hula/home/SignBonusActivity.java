/*
 * Shows a sign-in reward list and lets the user sign in for the day. If the caller passed no
 * ActivityInfoData under "data", request tag 50 fetches the activity list with type 4 and keeps
 * its first entry. Request tag 68 then fetches the user's sign info, and its index picks which
 * reward list of that activity the adapter shows. Tapping an item sends sign-in request tag 69. On
 * success, the adapter is marked as checked in, a reward toast appears, the AppData currency is
 * updated, and a UserEvent 2004 and an ActEvent 101 with type 4 are posted on EventBus.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.ActivityInfoData;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetActivityListRespData;
import com.zennono.hula.core.data.GetUserSignInfoRespData;
import com.zennono.hula.core.data.SignInRespData;
import com.zennono.hula.core.data.SignInfoData;
import com.zennono.hula.core.data.SignRewardData;
import com.zennono.hula.core.event.ActEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.RewardToast;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.home.adapter.SignBonusAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SignBonusActivity extends BaseActivity implements HttpReceiver,
        SimpleOnItemClickListener {

    private RecyclerView mRecyclerView;
    private XSwipeLayout mSwipeLayout;
    private TextView mTitleView;

    private SignBonusAdapter mAdapter;
    /**
     * Null until it is passed in or fetched; the reward list is filled only once this is set.
     */
    private ActivityInfoData mActivityData;
    /**
     * Created on first use and dismissed in onDestroy.
     */
    private RewardToast mRewardToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_bonus_layout);
        getBundle(savedInstanceState);
        initView();
        getData();
        initActionBar(true, R.string.activity_sign);
    }

    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            mActivityData = (ActivityInfoData) bundle.getSerializable("data");
        } else {
            mActivityData = (ActivityInfoData) getIntent().getSerializableExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mActivityData);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSwipeLayout = (XSwipeLayout) findView(R.id.swipe_layout);
        // Refresh and load-more are both off, so the layout only gives over-scroll dragging and
        // never starts a request.
        mSwipeLayout.setRefreshEnabled(false);
        mSwipeLayout.setLoadMoreEnabled(false);
        mSwipeLayout.setOverScrollEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setPureModeEnabled(true);

        mTitleView = (TextView) findView(R.id.sign_bonus_title_tv);
        mRecyclerView = (RecyclerView) findView(R.id.sign_bonus_list_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        // Adds 6dp of spacing between rows.
        SpacingDecoration decoration = new SpacingDecoration(ScreenUtils.dipToPx(this, 6.0F), 1);
        mRecyclerView.addItemDecoration(decoration);
        mAdapter = new SignBonusAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);

        mTitleView.setText(R.string.activity_sign_title);
    }

    @Override
    public void onItemClick(int position) {
        showLoadingDialog(R.string.sign_now);
        API.userApi(this, (byte) 69, GeneralReqData.newInstance());
    }

    private void getData() {
        // Without activity data the reward list cannot be built, so the activity is fetched first
        // and its reply then calls getSignInfo.
        if (mActivityData == null) {
            getActivityInfo_2();
        } else {
            getSignInfo();
        }
    }

    private void getActivityInfo_2() {
        showLoadingDialog(R.string.get_data_now);
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        // Type 4 is the same value sent in the ActEvent after a successful sign-in.
        reqData.putInt("type", 4);
        API.userApi(this, (byte) 50, reqData);
    }

    private void getSignInfo() {
        showLoadingDialog(R.string.get_data_now);
        API.userApi(this, (byte) 68, GeneralReqData.newInstance());
    }

    @Override
    public void onReceiveResult(int tag, BaseRespData result) {
        switch (tag) {
            case 68:
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    GetUserSignInfoRespData resp = (GetUserSignInfoRespData) result;
                    SignInfoData data = resp.getData();
                    // The sign info goes to the adapter even when it is null; the reward list is
                    // only replaced when both the sign info and the activity data exist.
                    mAdapter.setSignInfo(data);
                    if (data != null && mActivityData != null) {
                        int index = data.getIndex();
                        // The server's index chooses the reward list; for example, an index of 2
                        // shows getRewardList(2) of the current activity.
                        List<SignRewardData> list = mActivityData.getRewardList(index);
                        mAdapter.updateList(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
            case 69:
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    SignInRespData resp = (SignInRespData) result;
                    if (resp.isResult()) {
                        // showRewardToast reads its reward from the adapter, which by now has had
                        // setCheckIn applied.
                        mAdapter.setCheckIn();
                        mAdapter.notifyDataSetChanged();
                        showRewardToast();

                        // The cached balances are replaced with the server's diamond and gold
                        // values.
                        AppData.updateCurrency(resp.getDiamond(), resp.getGold());

                        UserEvent userEvent = new UserEvent();
                        userEvent.setId(2004);
                        // Id 2004 is posted so that other subscribers can react to the changed
                        // user data.
                        EventBus.getDefault().post(userEvent);

                        ActEvent actEvent = new ActEvent();
                        actEvent.setId(101);
                        actEvent.put("type", 4);
                        EventBus.getDefault().post(actEvent);
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
            case 50:
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    GetActivityListRespData resp = (GetActivityListRespData) result;
                    List<ActivityInfoData> list = resp.getList();
                    // An empty or null list ends the chain: the loading dialog is already gone and
                    // no sign info is requested.
                    if (list != null && !list.isEmpty()) {
                        mActivityData = list.get(0);
                        getSignInfo();
                    }
                } else {
                    showToast(result.getDesc());
                }
                break;
        }
    }

    private void showRewardToast() {
        SignRewardData reward = mAdapter.getItemReward();
        // No toast appears when the adapter returns no reward.
        if (reward != null) {
            if (mRewardToast == null) {
                mRewardToast = new RewardToast(this);
            }
            mRewardToast.showType(reward.getType(), reward.getCount());
        }
    }

    private void dismissRewardToast() {
        if (mRewardToast != null) {
            mRewardToast.dismiss();
            // The field is cleared, so a later showRewardToast would create a new toast.
            mRewardToast = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismissRewardToast();
        super.onDestroy();
    }

}
