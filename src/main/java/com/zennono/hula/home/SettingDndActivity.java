/*
 * Edits do-not-disturb settings: an on/off mode plus start and end times, loaded from the cached
 * user settings into a switch and two time labels. Each change, from the switch or from either
 * TimeDialog, rebuilds the whole dnd object and sends it with API.userApi. The object is also
 * queued in mPendingDnd, and onReceiveResult polls the oldest one, pairing replies with requests
 * by send order. On success that object is cached in UserSetting; on either kind of failure the
 * screen reloads from the cache, which undoes the change on screen.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserSettingReqData;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.SwitchButton;
import com.zennono.hula.core.ui.widgets.TimeDialog;
import com.zennono.hula.core.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;

public class SettingDndActivity extends BaseActivity
        implements HttpReceiver, SwitchButton.OnCheckedChangeListener, View.OnClickListener {


    /**
     * mDndMode is 1 for on and 0 for off; the two times are ints formatted by
     * DateTime.getClockTime.
     */
    private int mDndMode,mStartTime,mEndTime;

    private View mDndModeView;

    private TextView mStartTimeView,mEndTimeView;

    private SwitchButton mDndModeBtn;

    private JSONObject mDnd;

    /**
     * FIFO of dnd objects sent but not yet answered, in send order.
     */
    private final ArrayDeque<JSONObject> mPendingDnd = new ArrayDeque<>();

    private TimeDialog mStartDialog,mEndDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dnd_layout);
        initView();
        initViewData();
        initActionBar(true,R.string.dnd_mode);
    }

    private void initView(){
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mDndModeBtn = (SwitchButton) findView(R.id.setting_dnd_mode_sw);
        mDndModeView = findView(R.id.setting_dnd_mode_ll);

        mStartTimeView = (TextView)findView(R.id.setting_dnd_start_time_tv);
        mEndTimeView = (TextView)findView(R.id.setting_dnd_end_time_tv);

        mDndModeBtn.setOnCheckedChangeListener(this);

        findView(R.id.setting_dnd_start_time_view).setOnClickListener(this);
        findView(R.id.setting_dnd_end_time_view).setOnClickListener(this);
    }


    /**
     * With no cached message or no dnd object, the fields and views keep their current values;
     * missing keys read as 0 through optInt.
     */
    private void initViewData(){
        JSONObject message = UserSetting.getMessage();
        if(message != null){
            mDnd = message.optJSONObject("dnd");
            if(mDnd != null){
                mDndMode = mDnd.optInt("dndMode");
                mStartTime = mDnd.optInt("startTime");
                mEndTime = mDnd.optInt("endTime");
                setDndChecked(mDndMode == 1);
                setStartTime();
                setEndTime();
            }
        }
    }


    /**
     * The listener is detached while setting the switch, so this programmatic change does not call
     * onCheckedChanged and send a request.
     */
    private void setDndChecked(boolean checked){
        mDndModeView.setVisibility(checked ? View.VISIBLE : View.GONE);
        mDndModeBtn.setOnCheckedChangeListener(null);
        mDndModeBtn.setChecked(checked);
        mDndModeBtn.setOnCheckedChangeListener(this);
    }

    private void setStartTime(){
        mStartTimeView.setText(DateTime.getClockTime(mStartTime));
    }
    private void setEndTime(){
        mEndTimeView.setText(DateTime.getClockTime(mEndTime));
    }


    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        if(buttonView.getId() == R.id.setting_dnd_mode_sw){
            mDndMode = isChecked ? 1 : 0;
            // User toggles set visibility here because setDndChecked is used only for loading.
            mDndModeView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            doUpdateSetting();
        }
    }

    /**
     * All three fields are sent together every time. mDnd is replaced and queued so that the success
     * handler caches exactly what that request sent.
     */
    private void doUpdateSetting(){
        // The server message wraps the dnd object under the key "dnd".
        JSONObject message = new JSONObject();
        mDnd = new JSONObject();
        try {
            mDnd.put("dndMode",mDndMode);
            mDnd.put("startTime",mStartTime);
            mDnd.put("endTime",mEndTime);
            message.put("dnd",mDnd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mPendingDnd.add(mDnd);
        UpdateUserSettingReqData reqData = new UpdateUserSettingReqData();
        reqData.setMessage(message);

        // The reply comes back through this activity's onReceiveResult under code 23.
        API.userApi(this,(byte) 23,reqData);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.setting_dnd_start_time_view){
            // The dialog is kept in a field so onDestroy can dismiss it. A picked time updates the
            // field and the label before the send, so the request carries the new value.
            mStartDialog = new TimeDialog(this)
                    .set24Hour(true)
                    .setTime(mStartTime)
                    .setListener(time -> {
                        mStartTime = time;
                        setStartTime();
                        doUpdateSetting();
                    });
             mStartDialog.show();
        }else if(id == R.id.setting_dnd_end_time_view){
            mEndDialog = new TimeDialog(this)
                    .set24Hour(true)
                    .setTime(mEndTime)
                    .setListener(time -> {
                        mEndTime = time;
                        setEndTime();
                        doUpdateSetting();
                    });
            mEndDialog.show();
        }
    }


    @Override
    public void onReceiveResult(int code, BaseRespData resp) {
        if(code == 23){
            // The queue is polled before the status checks, so it advances on failures too and
            // stays paired with later replies.
            JSONObject sentDnd = mPendingDnd.poll();
            dismissLoadingDialog();
            if(resp.getCode() != HttpConst.Code.SUCCESS){
               showToast(resp.getDesc());
               // Reloading from the cache restores the last values that succeeded.
               initViewData();
            }else{
                ResultRespData respData = (ResultRespData)resp;
                if(!respData.isResult()){
                    showToast(R.string.set_failed_tip);
                    initViewData();
                }else{
                    UserSetting.setMessage("dnd",sentDnd);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing open dialogs before destruction keeps them from outliving their window.
        if(mStartDialog != null){
            mStartDialog.dismiss();
        }
        if(mEndDialog != null){
            mEndDialog.dismiss();
        }
        super.onDestroy();
    }

}
