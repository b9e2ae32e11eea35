/*
 * Profile screen that shows the avatar, nickname, gender, birthday, region and signature from the
 * stored user model and opens an editor for each. Sub-editors return through onActivityResult; the
 * birthday uses an in-place DateDialog. Every save sends request 19 with one UpdateUserInfoReqData
 * field set, and updateType records which field is in flight so onReceiveResult knows which view
 * and AppData value to update. Stored data and views change only after the server accepts, except
 * the birthday label, which is shown at once and restored on failure. Each accepted save posts a
 * UserEvent.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.DateDialog;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;

public class UserInfoEditorActivity extends BaseActivity implements HttpReceiver, View.OnClickListener {

    //头像
    private ImageView mAvatarView;
    //昵称
    private TextView mNameView;
    //性别
    private TextView mGenderView;
    //出生年月
    private TextView mBirthView;
    //所在地
    private TextView mAddressView;
    //个性签名
    private TextView mSignatureView;

    private DateDialog mDialog;

    //昵称
    private String nickname;
    //性别
    private int gender;
    //出生年月
    private String birthday;
    //年龄
    private int age;
    //所在地
    private String region;
    //个性签名
    private String signature;

    /**
     * Which field the pending request 19 updates: 1 nickname, 2 gender, 3 birthday, 4 signature, 5
     * region. Only one value is kept, so if a second save starts before the first reply arrives,
     * both replies are handled as the second type.
     */
    private int updateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_editor_layout);
        initView();
        initViewData();
        initActionBar(true, R.string.edit_information);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mAvatarView = findView(R.id.editor_user_icon_iv);
        mNameView = findView(R.id.user_editor_nick_name_tv);
        mGenderView = findView(R.id.user_editor_gender_tv);
        mBirthView = findView(R.id.user_editor_birth_day_tv);
        mAddressView = findView(R.id.user_editor_address_tv);
        mSignatureView = findView(R.id.user_editor_signature_tv);

        View userHeader = findView(R.id.editor_user_header_rl);
        View nicknameRl = findView(R.id.user_editor_nick_name_rl);
        View genderRl = findView(R.id.user_editor_gender_rl);
        View birthRl = findView(R.id.user_editor_birth_day_rl);
        View addressRl = findView(R.id.user_editor_address_rl);
        View signatureRl = findView(R.id.user_editor_signature_rl);

        userHeader.setOnClickListener(this);
        nicknameRl.setOnClickListener(this);
        genderRl.setOnClickListener(this);
        birthRl.setOnClickListener(this);
        addressRl.setOnClickListener(this);
        signatureRl.setOnClickListener(this);
    }

    /**
     * Reads every field from AppData.getUserModel(); an empty avatar URL falls back to the default
     * avatar image.
     */
    private void initViewData() {
        UserObject user = AppData.getUserModel();
        if (!StringUtils.isEmpty(user.getAvatarUrl())) {
            ImageLoader.loadNormal(this, user.getAvatarUrl(), mAvatarView);
        } else {
            ImageLoader.loadDefaultAvatar(this, mAvatarView);
        }
        mNameView.setText(user.getNickName());
        HulaTools.setGenderText(user.getSex(), mGenderView);
        mBirthView.setText(user.getBirthday());
        // The stored region is a code, and AreaManager.getName turns it into display text.
        String address = AreaManager.getName(user.getRegion(), true);
        mAddressView.setText(address);
        HulaTools.setSignature(user.getSignature(), mSignatureView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These request codes pick the matching case in onActivityResult: 123 avatar, 124
        // nickname, 125 gender, 119 area, 127 signature.
        if (id == R.id.editor_user_header_rl) {
            Navigation.startUserAvatarEditorActivity(this, 123);
        } else if (id == R.id.user_editor_nick_name_rl) {
            Navigation.startUserNicknameEditorActivity(this, 124);
        } else if (id == R.id.user_editor_gender_rl) {
            Navigation.startUserGenderEditorActivity(this, 125);
        } else if (id == R.id.user_editor_birth_day_rl) {
            showDatePicker();
        } else if (id == R.id.user_editor_address_rl) {
            Navigation.startAreaSelectActivity(this, 119);
        } else if (id == R.id.user_editor_signature_rl) {
            Navigation.startUserSignatureEditorActivity(this, 127);
        }
    }

    public void showDatePicker() {
        UserObject user = AppData.getUserModel();
        // Seeds the picker with the stored birthday, not the birthday field, so a rejected pick is
        // not shown again.
        String date = user == null ? null : user.getBirthday();
        // A new dialog is built on every tap and assigned to mDialog.
        mDialog = new DateDialog(this)
                .setTitleText(R.string.birth_day)
                .setDate(date, "yyyy-MM-dd")
                .setMaxDate(System.currentTimeMillis())
                .setListener((d)-> {
                    // age is derived from the picked string through TimeUtils.getAge. Both fields
                    // stay local until the server reply arrives.
                    birthday = d;
                    age = TimeUtils.getAge(TimeUtils.toDate(birthday, "yyyy-MM-dd"));
                    // The label is updated before the request is sent; onReceiveResult restores
                    // the stored date if the save fails.
                    mBirthView.setText(birthday);
                    if (!StringUtils.isNullOrEmpty(birthday)) {
                        updateType = 3;
                        showLoadingDialog(R.string.save_now);
                        UpdateUserInfoReqData reqData = new UpdateUserInfoReqData();
                        reqData.setBirthday(birthday);
                        API.userApi(this,
                                (byte) 19,
                                reqData
                        );
                    }
                });
        mDialog.show();
    }

    private void dismissDatePicker() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 124:
                if (resultCode == RESULT_OK && data != null) {
                    // The nickname is sent as returned, without an empty check. The nickname
                    // editor shows its save action only for non-empty, changed text.
                    nickname = data.getStringExtra("nickname");
                    showLoadingDialog(R.string.save_now);
                    updateType = 1;
                    UpdateUserInfoReqData reqData = new UpdateUserInfoReqData();
                    reqData.setNickName(nickname);
                    API.userApi(this,
                            (byte) 19,
                            reqData
                    );
                }
                break;
            case 125:
                if (resultCode == RESULT_OK && data != null) {
                    gender = data.getIntExtra("gender", 0);
                    // The gender editor adds "gender" only when it changed, so the default 0 here
                    // means there is nothing to save.
                    if (gender > 0) {
                        updateType = 2;
                        showLoadingDialog(R.string.save_now);
                        UpdateUserInfoReqData reqData = new UpdateUserInfoReqData();
                        reqData.setSex(gender);
                        API.userApi(this,
                                (byte) 19,
                                reqData
                        );
                    }
                }
                break;
            case 126:
                if (resultCode == RESULT_OK && data != null) {
                    // Only stores the fields; for this code no request is sent and no view
                    // changes.
                    birthday = data.getStringExtra("birthday");
                    age = data.getIntExtra("age", 0);
                }
                break;
            case 119:
                if (resultCode == RESULT_OK && data != null) {
                    region = data.getStringExtra("result");
                    // An empty or missing region result sends nothing.
                    if (!StringUtils.isEmpty(region)) {
                        updateType = 5;
                        showLoadingDialog(R.string.save_now);
                        UpdateUserInfoReqData reqData = new UpdateUserInfoReqData();
                        reqData.setRegion(region);
                        API.userApi(this,
                                (byte) 19,
                                reqData
                        );
                    }
                }
                break;
            case 127:
                if (resultCode == RESULT_OK && data != null) {
                    signature = data.getStringExtra("signature");
                    // Only a missing extra is skipped; an empty signature is still saved.
                    if (signature != null) {
                        updateType = 4;
                        showLoadingDialog(R.string.save_now);
                        UpdateUserInfoReqData reqData = new UpdateUserInfoReqData();
                        reqData.setSignature(signature);
                        API.userApi(this,
                                (byte) 19,
                                reqData
                        );
                    }
                }
                break;
            case 123:
                // The image is reloaded from AppData whatever the result code.
                ImageLoader.loadNormal(this, AppData.getUserModel().getAvatarUrl(), mAvatarView);
                break;
        }
    }

    @Override
    public void onReceiveResult(int index, BaseRespData objectData) {
        switch (index) {
            case 19:
                dismissLoadingDialog();
                // There are two failure levels: a non-success code shows the server's description,
                // while a success code with isResult false shows the generic save-failed text.
                if (objectData.getCode() == HttpConst.Code.SUCCESS) {
                    ResultRespData respData = ((ResultRespData)objectData);
                    if (respData.isResult()) {
                        switch (updateType) {
                            //更改昵称
                            case 1:
                                // Each case writes the held value into the view and into AppData,
                                // the stored user model that the gender and nickname editors read
                                // from.
                                mNameView.setText(nickname);
                                AppData.updateNickname(nickname);
                                break;
                            //更改性别
                            case 2:
                                HulaTools.setGenderText(gender, mGenderView);
                                AppData.updateGender(gender);
                                break;
                            //更改出生年月
                            case 3:
                                mBirthView.setText(birthday);
                                AppData.updateBirthDay(birthday);
                                AppData.updateAge(age);
                                break;
                            //个性签名
                            case 4:
                                HulaTools.setSignature(signature, mSignatureView);
                                AppData.updateSignature(signature);
                                break;
                            case 5:
                                String address = AreaManager.getName(region, true);
                                mAddressView.setText(address);
                                AppData.updateRegion(region);
                                break;

                        }
                        UserEvent event = new UserEvent();
                        event.setId(2001);
                        // Id 2001 tells listeners that the signed-in user's profile changed; the
                        // id is sent as an int under "userId".
                        event.put("userId", AppData.getUid().intValue());
                        EventBus.getDefault().post(event);
                    } else {
                        // Only the birthday label was changed before the reply, so it is the only
                        // one rolled back.
                        if (updateType == 3) {
                            mBirthView.setText(AppData.getUserModel().getBirthday());
                        }
                        showToast(R.string.save_failed);
                    }
                } else {
                    if (updateType == 3) {
                        mBirthView.setText(AppData.getUserModel().getBirthday());
                    }
                    showToast(objectData.getDesc());
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns RESULT_OK with no data, because each change has already been sent
        // from this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            smoothFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHomeBtnClick() {
        // Gives the same result as the back key.
        setResult(RESULT_OK);
        smoothFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the date dialog so it does not outlive the activity.
        dismissDatePicker();
    }

}
