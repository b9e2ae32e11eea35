/*
 * Edits message-alert settings: a master notice switch that shows or hides the sound and vibration
 * switches, and those two switches, folded into one notifyType string of SOUND, VIBRATE, BOTH or
 * NONE. Values load from the cached user settings. Every user toggle sends both notice and
 * notifyType through API.userApi and queues that JSON in mPendingMessage, so onReceiveResult can
 * cache exactly what the answered request sent.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.view.View;

import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserSettingReqData;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.SwitchButton;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;

public class SettingMessageActivity extends BaseActivity implements HttpReceiver, SwitchButton.OnCheckedChangeListener {

    private boolean mNotice;

    /**
     * Holds one of SOUND, VIBRATE, BOTH or NONE, kept in step with the two switches.
     */
    private String mNotifyType;

    /**
     * FIFO of message objects sent but not yet answered, polled one per code 23 reply.
     */
    private final ArrayDeque<JSONObject> mPendingMessage = new ArrayDeque<>();

    private View mGroupView;

    private SwitchButton mNoticeSwitchButton,mSoundSwitchButton,mShakeSwitchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message_layout);
        initView();
        initViewData();
        initActionBar(true, R.string.new_message_alert);
    }


    private void initView(){
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mGroupView = findViewById(R.id.setting_message_receive_view);
        mNoticeSwitchButton = (SwitchButton) findView(R.id.setting_message_notice_sw);
        mSoundSwitchButton = (SwitchButton) findView(R.id.setting_message_sound_sw);
        mShakeSwitchButton = (SwitchButton) findView(R.id.setting_message_shake_sw);

        mSoundSwitchButton.setOnCheckedChangeListener(this);
        mShakeSwitchButton.setOnCheckedChangeListener(this);
        mNoticeSwitchButton.setOnCheckedChangeListener(this);
    }

    /**
     * With no cached settings or an empty notifyType, all three switches show on. These defaults
     * also set mNotice to true and mNotifyType to BOTH, matching the switches.
     */
    private void initViewData(){
        JSONObject message = UserSetting.getMessage();
        if(message != null){
            // optBoolean gives false when "notice" is missing, but the empty-notifyType branch
            // below overrides it to true.
            mNotice = message.optBoolean("notice");
            mNotifyType = message.optString("notifyType");
            setNoticeChecked(mNotice);
            if(!StringUtils.isNullOrEmpty(mNotifyType)){
                // A cached value outside the four cases matches no branch, and the sound and shake
                // switches keep their current state.
                switch (mNotifyType){
                    case "SOUND":
                        setSoundChecked(true);
                        setShakeChecked(false);
                        break;
                    case "VIBRATE":
                        setSoundChecked(false);
                        setShakeChecked(true);
                        break;
                    case "BOTH":
                        setSoundChecked(true);
                        setShakeChecked(true);
                        break;
                    case "NONE":
                        setSoundChecked(false);
                        setShakeChecked(false);
                        break;
                }
            }else{
                mNotice = true;
                mNotifyType = "BOTH";
                setNoticeChecked(true);
                setSoundChecked(true);
                setShakeChecked(true);
            }
        }else{
            mNotice = true;
            mNotifyType = "BOTH";
            setNoticeChecked(true);
            setSoundChecked(true);
            setShakeChecked(true);
        }
    }


    /**
     * Detaching the listener keeps this programmatic change from calling onCheckedChanged and
     * sending a request. Hiding mGroupView also hides the sound and shake switches.
     */
    private void setNoticeChecked(boolean checked){
        mGroupView.setVisibility(checked ? View.VISIBLE : View.GONE);
        mNoticeSwitchButton.setOnCheckedChangeListener(null);
        mNoticeSwitchButton.setChecked(checked);
        mNoticeSwitchButton.setOnCheckedChangeListener(this);
    }


    private void setSoundChecked(boolean checked){
        mSoundSwitchButton.setOnCheckedChangeListener(null);
        mSoundSwitchButton.setChecked(checked);
        mSoundSwitchButton.setOnCheckedChangeListener(this);
    }

    private void setShakeChecked(boolean checked){
        mShakeSwitchButton.setOnCheckedChangeListener(null);
        mShakeSwitchButton.setChecked(checked);
        mShakeSwitchButton.setOnCheckedChangeListener(this);
    }


    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        if(buttonView.getId() == R.id.setting_message_notice_sw) {
            // The notice toggle changes only mNotice; notifyType is sent unchanged.
            mNotice = isChecked;
            mGroupView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }else if(buttonView.getId() == R.id.setting_message_sound_sw){
            // The new type combines this switch with the other switch's current state. Example:
            // shake on and sound turned off gives VIBRATE; shake off and sound turned on gives
            // SOUND.
            if(mShakeSwitchButton.isChecked()){
                mNotifyType = (!isChecked) ? "VIBRATE" : "BOTH";
            }else{
                mNotifyType = (!isChecked) ? "NONE" : "SOUND";
            }
        }else if(buttonView.getId() == R.id.setting_message_shake_sw){
            if(mSoundSwitchButton.isChecked()){
                mNotifyType = (!isChecked) ? "SOUND" : "BOTH";
            }else{
                mNotifyType = (!isChecked) ? "NONE" : "VIBRATE";
            }
        }
        // Every branch ends here, so each toggle sends both fields.
        doUpdateSetting();
    }


    private void doUpdateSetting(){
        JSONObject message = new JSONObject();

        try {
            message.put("notice",mNotice);
            message.put("notifyType",mNotifyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Queued before sending so the reply handler can pair it by send order.
        mPendingMessage.add(message);
        UpdateUserSettingReqData reqData = new UpdateUserSettingReqData();
        reqData.setMessage(message);

        API.userApi(this,(byte) 23,reqData);
    }


    @Override
    public void onReceiveResult(int code, BaseRespData resp) {
        if(code == 23){
            JSONObject sent = mPendingMessage.poll();
            dismissLoadingDialog();
            // On failure the cached values are reloaded, which undoes the toggle. On success both
            // fields that this reply's request sent are cached.
            if(resp.getCode() != HttpConst.Code.SUCCESS){
                showToast(resp.getDesc());
                initViewData();
            }else{
                ResultRespData respData = (ResultRespData)resp;
                if(!respData.isResult()){
                    showToast(R.string.set_failed_tip);
                    initViewData();
                }else{
                    // Values come from the polled request rather than the current fields, so a
                    // newer toggle still waiting for its reply is not cached early.
                    UserSetting.setMessage("notice",sent.opt("notice"));
                    UserSetting.setMessage("notifyType",sent.opt("notifyType"));
                }
            }
        }
    }

}
