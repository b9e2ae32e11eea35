/*
 * Dialog that offers a video for a reward and then lets the viewer claim it, switching between
 * loading, error, watch and reward layouts. The reward offer comes from setActData or, when that
 * is absent, is fetched on show through API.userApi; its reward JSON supplies the count and kind
 * shown. In the watch state the watch button calls the listener's onConfirmWatch. Once the caller
 * switches to setRewordState, the same button calls onGetReward with the raw reward string, and
 * back presses and outside touches no longer dismiss the dialog.
 */
package com.zennono.hula.platform;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.ActivityInfoData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetActivityListRespData;
import com.zennono.hula.core.ui.widgets.StateLayout;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class AdvertisingDialog extends Dialog implements View.OnClickListener, StateLayout.OnRefreshListener {

    public interface OnDialogListener {
        void onConfirmWatch();
        void onGetReward(String rewardString);
    }

    private View free_diamond_content_view;
    private View free_diamond_btn_group_view;
    private StateLayout free_diamond_state_view;
    private TextView free_diamond_content_tv;
    private TextView free_diamond_reward_tv;
    private TextView free_diamond_cancel_tv;
    private TextView free_diamond_watch_tv;

    private ActivityInfoData mActData;
    private OnDialogListener mListener;
    private boolean mReward;

    public AdvertisingDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_advertising_layout);
        initView();
    }

    private void initView() {
        free_diamond_content_view = findViewById(R.id.free_diamond_content_view);
        free_diamond_btn_group_view = findViewById(R.id.free_diamond_btn_group_view);
        free_diamond_state_view = findViewById(R.id.free_diamond_state_view);
        free_diamond_content_tv = findViewById(R.id.free_diamond_content_tv);
        free_diamond_reward_tv = findViewById(R.id.free_diamond_reward_tv);
        free_diamond_cancel_tv = findViewById(R.id.free_diamond_cancel_tv);
        free_diamond_watch_tv = findViewById(R.id.free_diamond_watch_tv);
        free_diamond_cancel_tv.setOnClickListener(this);
        free_diamond_watch_tv.setOnClickListener(this);
        // Tapping the refresh tip in the state view calls onStateRefresh, which retries the fetch.
        free_diamond_state_view.setRefreshListener(this);
        free_diamond_state_view.setTextColor(R.color.white_50);
    }

    public void setActData(ActivityInfoData actData) {
        mActData = actData;
    }

    /**
     * Content and buttons are hidden while the state view shows progress, so no button can be
     * tapped before data arrives.
     */
    private void startLoading() {
        free_diamond_content_view.setVisibility(View.GONE);
        free_diamond_btn_group_view.setVisibility(View.GONE);
        free_diamond_state_view.startLoading();
    }

    private void setErrorTip(String tip) {
        free_diamond_content_view.setVisibility(View.GONE);
        free_diamond_btn_group_view.setVisibility(View.GONE);
        // The tip is shown with a refresh action that leads back to getActInfo.
        free_diamond_state_view.setRefresh(tip);
    }

    private void setWatchState() {
        // In the watch state outside touches cancel the dialog, and both buttons show, with the
        // watch button aligned to the parent's end.
        mReward = false;
        setCanceledOnTouchOutside(true);
        free_diamond_state_view.clearState();
        free_diamond_content_view.setVisibility(View.VISIBLE);
        free_diamond_btn_group_view.setVisibility(View.VISIBLE);
        free_diamond_content_tv.setText(R.string.activity_video_desc);
        free_diamond_content_tv.setVisibility(View.VISIBLE);
        free_diamond_reward_tv.setText(getRewardTip());
        free_diamond_reward_tv.setVisibility(View.VISIBLE);
        free_diamond_cancel_tv.setVisibility(View.VISIBLE);
        free_diamond_watch_tv.setText(R.string.start_watch_video);
        free_diamond_watch_tv.setVisibility(View.VISIBLE);
        int width = ScreenUtils.dipToPx(getContext(), 108);
        int height = ScreenUtils.dipToPx(getContext(), 36);
        // Fresh params replace those set by the other state, so switching states moves the 108x36
        // dp button between end-aligned and centered.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        free_diamond_watch_tv.setLayoutParams(params);
    }

    /**
     * Called by the owner after the ad is watched. Cancel is hidden, and the viewer can't dismiss
     * the dialog by a back press, an outside touch or the cancel button.
     */
    public void setRewordState() {
        mReward = true;
        setCanceledOnTouchOutside(false);
        free_diamond_state_view.clearState();
        free_diamond_content_view.setVisibility(View.VISIBLE);
        free_diamond_btn_group_view.setVisibility(View.VISIBLE);
        free_diamond_content_tv.setText(getRewardCount());
        free_diamond_content_tv.setVisibility(View.VISIBLE);
        free_diamond_reward_tv.setVisibility(View.GONE);
        free_diamond_cancel_tv.setVisibility(View.GONE);
        free_diamond_watch_tv.setText(R.string.get_video_reward_btn);
        free_diamond_watch_tv.setVisibility(View.VISIBLE);
        int width = ScreenUtils.dipToPx(getContext(), 108);
        int height = ScreenUtils.dipToPx(getContext(), 36);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        free_diamond_watch_tv.setLayoutParams(params);
    }

    /**
     * Reads count and type from the reward JSON. For {"count":50,"type":2} it returns the diamond
     * string with 50, and type 1 uses the gold string. Any other type, unparsable JSON or missing
     * data yields null.
     */
    private String getRewardCount() {
        if (mActData != null) {
            JSONObject rewardObj = JsonUtils.toJsonObj(mActData.getReward());
            if (rewardObj != null) {
                int count = rewardObj.optInt("count");
                int type = rewardObj.optInt("type");
                if (type == 1) {
                    return StringUtils.format(R.string.activity_reword_gold, count);
                } else if (type == 2) {
                    return StringUtils.format(R.string.activity_reword_diamond, count);
                }
            }
        }
        return null;
    }

    private String getRewardTip() {
        // Falls back to a count of 0 when the data or its JSON is missing.
        int count = 0;
        if (mActData != null) {
            JSONObject rewardObj = JsonUtils.toJsonObj(mActData.getReward());
            if (rewardObj != null) {
                 count = rewardObj.optInt("count");
            }
        }
        return StringUtils.format(R.string.activity_video_reward, count);
    }

    private void getActInfo() {
        startLoading();
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        // Asks for activities of type 2 and keeps the first one returned.
        data.putInt("type", 2);
        API.userApi((ret, response) -> {
            if (response.isSuccess()) {
                GetActivityListRespData data1 = (GetActivityListRespData) response;
                List<ActivityInfoData> list = data1.getList();
                // An empty list keeps the previous mActData, possibly null, and the watch state
                // still shows with fallback texts.
                if (list != null && !list.isEmpty()) {
                    mActData = list.get(0);
                }
                // Skips the layout update if the dialog was dismissed before the response arrived;
                // the error branch has no such check.
                if (isShowing()) {
                    setWatchState();
                }
            } else {
                setErrorTip(response.getDesc());
            }
        }, (byte) 50, data);
    }

    public void setListener(OnDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        // Showing first lets the fetch callback pass its isShowing check; cached data skips the
        // network.
        super.show();
        if (mActData != null) {
            setWatchState();
        } else {
            getActInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.free_diamond_cancel_tv) {
            dismiss();
        } else if (id == R.id.free_diamond_watch_tv) {
            // Without a listener the watch button does nothing.
            if (mListener != null) {
                if (!mReward) {
                    mListener.onConfirmWatch();
                } else {
                    // Passes the reward JSON string unparsed, or null when no offer was loaded.
                    String rewardString = mActData == null ? null : mActData.getReward();
                    mListener.onGetReward(rewardString);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In the reward state back presses are consumed, so the reward must be claimed through
            // the button.
            if (mReward) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStateRefresh() {
        getActInfo();
    }

}
