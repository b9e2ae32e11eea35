/*
 * Shows two switches for the "validate" and "recommend" privacy flags and keeps them in sync with
 * the server. Initial states come from the stored privacy JSON in UserSetting, and each flag
 * defaults to true. Every toggle sends both current flags through the user API with tag 23 and
 * queues the sent JSON in mPendingPrivacy. Replies are paired with requests oldest first, so a
 * confirmed reply stores exactly the values its own request carried. A rejected or failed reply
 * resets the switches from the stored copy, which still holds the last confirmed values.
 */
package com.zennono.hula.home;

import android.os.Bundle;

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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;

public class SettingPrivacyActivity extends BaseActivity implements HttpReceiver,
        SwitchButton.OnCheckedChangeListener {

    private SwitchButton mValidateSwitchButton;
    private SwitchButton mRecommendSwitchButton;
    /**
     * These mirror the current switch states, and both are sent together on every change, not just
     * the one that was toggled.
     */
    private boolean mValidate;
    private boolean mRecommend;
    /**
     * Sent requests waiting for a reply, oldest first; the pairing in onReceiveResult holds only
     * while tag-23 replies arrive in the order the requests were sent.
     */
    private final ArrayDeque<JSONObject> mPendingPrivacy = new ArrayDeque<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy_layout);
        initView();
        initViewData();
        initActionBar(true, R.string.privacy);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mValidateSwitchButton = (SwitchButton) findView(R.id.setting_privacy_validate_sw);
        mRecommendSwitchButton = (SwitchButton) findView(R.id.setting_privacy_recommend_sw);
        mValidateSwitchButton.setOnCheckedChangeListener(this);
        mRecommendSwitchButton.setOnCheckedChangeListener(this);
    }

    private void setValidate(boolean checked) {
        // The listener is detached around setChecked so that a programmatic change cannot reach
        // onCheckedChanged and send another update request.
        mValidateSwitchButton.setOnCheckedChangeListener(null);
        mValidateSwitchButton.setChecked(checked);
        mValidateSwitchButton.setOnCheckedChangeListener(this);
    }

    private void setRecommend(boolean checked) {
        mRecommendSwitchButton.setOnCheckedChangeListener(null);
        mRecommendSwitchButton.setChecked(checked);
        mRecommendSwitchButton.setOnCheckedChangeListener(this);
    }

    /**
     * Also used to roll back after a failed update; a missing object or a missing key yields true
     * for that flag.
     */
    private void initViewData() {
        JSONObject jObject = UserSetting.getPrivacy();
        if (jObject != null) {
            mValidate = jObject.optBoolean("validate", true);
            mRecommend = jObject.optBoolean("recommend", true);
        } else {
            mValidate = mRecommend = true;
        }
        setValidate(mValidate);
        setRecommend(mRecommend);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean checked) {
        int id = view.getId();
        if (id == R.id.setting_privacy_validate_sw) {
            mValidate = checked;
            setValidate(mValidate);
        } else if (id == R.id.setting_privacy_recommend_sw) {
            mRecommend = checked;
            setRecommend(mRecommend);
        }
        // Each toggle sends its own request, so quick repeated toggles queue several entries, each
        // matched to one reply.
        doUpdateSetting();
    }

    private void doUpdateSetting() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("validate", mValidate);
            jObject.put("recommend", mRecommend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UpdateUserSettingReqData reqData = new UpdateUserSettingReqData();
        // The entry is queued before the request goes out, so it is already waiting when the
        // matching reply is handled.
        mPendingPrivacy.add(jObject);
        reqData.setPrivacy(jObject);
        API.userApi(this, (byte) 23, reqData);
    }

    @Override
    public void onReceiveResult(int tag, BaseRespData result) {
        switch (tag) {
            case 23:
                // The entry is polled before the result is checked, so every reply removes its
                // request; otherwise later replies would pair with stale values.
                JSONObject sent = mPendingPrivacy.poll();
                dismissLoadingDialog();
                if (result.getCode() == HttpConst.Code.SUCCESS) {
                    ResultRespData respData = (ResultRespData) result;
                    if (respData.isResult()) {
                        // The local copy is written only after the server confirms the change, with
                        // the values that this reply's request sent.
                        UserSetting.setPrivacy("validate", sent.opt("validate"));
                        UserSetting.setPrivacy("recommend", sent.opt("recommend"));
                    } else {
                        showToast(R.string.set_failed_tip);
                        // This restores both the fields and the switches to the last values saved
                        // in UserSetting, undoing the rejected toggle.
                        initViewData();
                    }
                } else {
                    showToast(result.getDesc());
                    initViewData();
                }
                break;
        }
    }

}
