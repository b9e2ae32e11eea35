package com.zennono.hula;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Broadside implements View.OnClickListener, HttpReceiver {

    private BaseActivity mActivity;
    private ImageView mCoverView;
    private ImageView mAvatarView;
    private TextView mNickNameView;
    private TextView mSignatureView;
    private TextView mUnionIdView;
    private ViewStub mEditorStub;

    private String mSignature;

    public Broadside(BaseActivity activity) {
        mActivity = activity;
    }

    public void initView(View view) {
        // A click listener makes the drawer root clickable, so taps on its empty areas are taken
        // here rather than passing to the content behind. Its id matches no case in onClick.
        view.setOnClickListener(this);
        view.findViewById(R.id.main_broadside_header_view).setOnClickListener(this);
        view.findViewById(R.id.main_broadside_store_view).setOnClickListener(this);
        view.findViewById(R.id.main_broadside_task_view).setOnClickListener(this);
        view.findViewById(R.id.main_broadside_gift_view).setOnClickListener(this);
        view.findViewById(R.id.main_broadside_feedback_view).setOnClickListener(this);
        view.findViewById(R.id.main_broadside_help_view).setOnClickListener(this);
        view.findViewById(R.id.main_broadside_score_view).setOnClickListener(this);
        view.findViewById(R.id.main_broadside_setting_view).setOnClickListener(this);
        view.findViewById(R.id.main_broadside_code_view).setOnClickListener(this);

        mCoverView = (ImageView) view.findViewById(R.id.main_broadside_cover_view);
        mAvatarView = (ImageView) view.findViewById(R.id.main_broadside_icon_view);
        mNickNameView = (TextView) view.findViewById(R.id.main_broadside_title_view);
        mSignatureView = (TextView) view.findViewById(R.id.main_broadside_content_view);
        mUnionIdView = (TextView) view.findViewById(R.id.main_broadside_id_view);

        mSignatureView.setOnClickListener(this);
        mEditorStub = (ViewStub) view.findViewById(R.id.main_broadside_editor_vs);
        // The editor view exists only once the stub inflates. This routes its clicks to onClick,
        // where the main_broadside_editor_view case expects that id.
        mEditorStub.setOnInflateListener((stub, inflated) ->
                inflated.setOnClickListener(this));

        View incomeView = view.findViewById(R.id.main_broadside_income_view);
        incomeView.setOnClickListener(this);
        incomeView.setVisibility(UserSetting.isStreamer() ? View.VISIBLE : View.GONE); // 是否为主播

        // 侧边栏宽度为屏幕宽度减去80dp
        int width = ScreenUtils.getScreenWidth(mActivity) - ScreenUtils.dipToPx(mActivity, 80);
        // For example, a 1080 px screen at density 3 gives 1080 - 240 = 840 px.
        ViewTools.setViewWidth(view, width);
    }

    /**
     * Request codes passed here come back through onActivityResult, and only 127 is handled in
     * this class.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_broadside_code_view: // 二维码
                Navigation.startQRCodeActivity(mActivity, AppData.getUid());
                break;
            case R.id.main_broadside_header_view: // 用户信息
                Navigation.startHomePageActivity(mActivity, 118, AppData.getUid());
                break;
            case R.id.main_broadside_income_view: // 收益
                Navigation.startUserProfitActivity(mActivity);
                break;
            case R.id.main_broadside_store_view: // 商店
                Navigation.startStoreActivity(mActivity);
                break;
            case R.id.main_broadside_task_view: // 任务
                Navigation.startTaskListActivity(mActivity, 0);
                break;
            case R.id.main_broadside_gift_view: // 礼物
                Navigation.startGiftRecordActivity(mActivity, AppData.getUid(), false);
                break;
            case R.id.main_broadside_feedback_view: // 意见反馈
                Navigation.startBrowserActivity(mActivity,
                        mActivity.getString(R.string.feedback), Server.getFeedbackUrl());
                break;
            case R.id.main_broadside_help_view: // 帮助中心
                Navigation.startHelpActivity(mActivity);
                break;
            case R.id.main_broadside_score_view: // 去评分
                Navigation.openGooglePlay(mActivity);
                break;
            case R.id.main_broadside_setting_view: // 设置
                Navigation.startSettingActivity(mActivity, 105);
                break;
            case R.id.main_broadside_content_view:
            case R.id.main_broadside_editor_view:
                Navigation.startUserSignatureEditorActivity(mActivity, 127);
                break;
        }
    }

    /**
     * 初始化基本信息
     */
    public void initBasicInfo() {
        UserObject user = AppData.getUserModel();
        // 头像
        ImageLoader.loadNormal(mActivity, user.getAvatarUrl(), mAvatarView);

        // 昵称
        mNickNameView.setText(user.getNickName());

        // 用户ID
        mUnionIdView.setText(StringUtils.format(R.string.union_id_template, user.getUnionId()));
    }

    /**
     * 初始化签名信息
     */
    public void initSignatureInfo() {
        UserObject user = AppData.getUserModel();
        // With a signature, the text opens the editor and the prompt stays hidden. Without one,
        // the text is disabled and the stub is shown instead. Making the stub VISIBLE for the
        // first time is what inflates it.
        if (!StringUtils.isEmpty(user.getSignature())) {
            mSignatureView.setText(user.getSignature());
            mEditorStub.setVisibility(View.GONE);
            mSignatureView.setEnabled(true);
        } else {
            mSignatureView.setText("");
            mEditorStub.setVisibility(View.VISIBLE);
            mSignatureView.setEnabled(false);
        }
    }

    /**
     * 初始化封面
     */
    public void initHeaderCover() {
        String cover = null;
        JSONObject dynamic = UserSetting.getDynamic();
        if (dynamic != null) {
            // optString gives an empty string when the key is missing, so the isEmpty check covers
            // both a missing dynamic and a missing key.
            cover = dynamic.optString("cover"); // 用户的封面
        }

        if (!StringUtils.isEmpty(cover)) {
            ImageLoader.loadCover(mActivity, cover, "_1024x1024", mCoverView);
        } else {
            ImageLoader.clear(mActivity, mCoverView);
            ImageLoader.loadRes(mActivity, R.drawable.default_image_surface, mCoverView);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 127 must match the request code used for the signature editor in onClick.
            // MainActivity passes every result here, so other codes fall through.
            case 127:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mSignature = data.getStringExtra("signature");
                    // Only a null extra is skipped. Any other string, including an empty one, is
                    // sent to the server.
                    if (mSignature != null) {
                        UpdateUserInfoReqData requestData = new UpdateUserInfoReqData();
                        requestData.setSignature(mSignature);
                        // Request type 19 also selects the branch in onReceiveResult. mSignature
                        // holds this value until the response arrives, and only then is it written
                        // to the cache. A second edit made before the response replaces the value
                        // that gets cached.
                        API.userApi(this, (byte) 19, requestData);
                    }
                }
                break;
        }
    }

    @Override
    public void onReceiveResult(int requestType, BaseRespData data) {
        if (requestType == 19) {
            // Any code other than 1000 shows the server's message and stops here. The cast below
            // relies on successful type 19 responses being ResultRespData.
            if (data.getCode() != HttpConst.Code.SUCCESS) {
                // mActivity is null after onDestroy, and a response can still arrive after that.
                if (mActivity != null) {
                    mActivity.showToast(data.getDesc());
                }

                return;
            }

            // 服务器保存结果
            ResultRespData result = (ResultRespData) data;
            // Both code 1000 and a true result are needed. Event 2001 makes MainActivity call
            // initSignatureInfo, which reads the cache updated just before, so the cache must be
            // updated first.
            if (result.isResult()) {
                // 更新缓存数据
                AppData.updateSignature(mSignature);

                // 事件
                UserEvent event = new UserEvent();
                event.setId(2001);
                event.put("userId", AppData.getUid().intValue());
                EventBus.getDefault().post(event);
            } else {
                if (mActivity != null) {
                    mActivity.showToast(R.string.save_failed);
                }
            }
        }
    }

    public void closeDrawer(boolean animate) {
        DrawerLayout layout = (DrawerLayout) mActivity.findView(R.id.main_drawer_layout);
        // Only acts when the drawer is open. Callers pass false to close it without animation.
        if (layout.isDrawerOpen(Gravity.START)) {
            layout.closeDrawer(Gravity.START, animate);
        }
    }

    /**
     * Views are not used after this point. Only onReceiveResult checks for the null activity.
     */
    public void onDestroy() {
        mActivity = null;
        mCoverView = null;
        mAvatarView = null;
        mNickNameView = null;
        mSignatureView = null;
        mEditorStub = null;
    }

}
