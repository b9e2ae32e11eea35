/*
 * Registration step where the user picks a gender before continuing. A gender tap updates the two
 * check images and enables the next button. nextStep then writes the gender into the
 * RegisterReqData and branches on its auth type: types 1 and 10 log the step and open the avatar
 * screen, with type 1 also saving the register info first. Type 8 registers from here through
 * EntryManager, uploading the avatar file first when a path is set and no upload task id exists
 * yet. Any other auth type leaves the screen as it is.
 */
package com.zennono.hula.entry2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;

public class GenderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays 0 until a gender tap, and nextStep refuses to continue while it is 0.
     */
    private int mGender;
    private ImageView mMaleCheckView;
    private ImageView mFemaleCheckView;
    private View mNextButton;
    private EntryManager mEntryManager;
    /**
     * Task id from a successful avatar upload; once it is set, a repeated nextStep registers again
     * with it instead of uploading again.
     */
    private String mTaskId;
    /**
     * Registration data carried from step to step; restored from saved state or from the intent
     * extra under the same data key.
     */
    private RegisterReqData mRegisterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_gender_layout);
        getBundle(savedInstanceState);
        initView();
    }

    private void initView() {
        mMaleCheckView = findView(R.id.entry_gender_male_iv);
        mFemaleCheckView = findView(R.id.entry_gender_female_iv);
        mNextButton = findView(R.id.entry_next_step_button);
        View maleButton = findView(R.id.entry_gender_male_view);
        View femaleButton = findView(R.id.entry_gender_female_view);
        View backButton = findView(R.id.entry_back_button_view);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        // Disabled until the first gender tap; later taps only switch the choice.
        mNextButton.setEnabled(false);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mRegisterInfo = (RegisterReqData) savedInstanceState.getSerializable("data");
        } else {
            mRegisterInfo = (RegisterReqData) getIntent().getSerializableExtra("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mRegisterInfo);
        super.onSaveInstanceState(outState);
    }

    // 1 = male, 2 = female
    private void selectGender(int gender) {
        // Any value other than 1 or 2 is stored without changing either image.
        mGender = gender;
        switch (mGender) {
            case 1:
                mMaleCheckView.setImageResource(R.drawable.gender_male_radio_selector);
                mFemaleCheckView.setImageResource(R.drawable.gender_radio_image);
                break;
            case 2:
                mFemaleCheckView.setImageResource(R.drawable.gender_female_radio_selector);
                mMaleCheckView.setImageResource(R.drawable.gender_radio_image);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entry_gender_male_view:
                selectGender(1);
                mNextButton.setEnabled(true);
                break;
            case R.id.entry_gender_female_view:
                selectGender(2);
                mNextButton.setEnabled(true);
                break;
            case R.id.entry_back_button_view:
                this.smoothFinish();
                break;
            case R.id.entry_next_step_button:
                nextStep();
                break;
            default:
                break;
        }
    }

    private void nextStep() {
        if (mGender == 0) {
            showToast(R.string.entry_select_gender_tip);
            return;
        }
        if (mRegisterInfo != null) {
            mRegisterInfo.setSex(mGender);
            int authType = mRegisterInfo.getAuthType();
            switch (authType) {
                case 1:
                    // The register info is saved with step value 3 before moving on to the avatar
                    // screen.
                    AppData.saveRegisterInfo(mRegisterInfo, 3);
                    UserLog.postRegStep(mRegisterInfo, "gender_button");
                    Navigation.startAvatarActivity(this, mRegisterInfo);
                    break;
                case 8:
                    // With no avatar path registration starts at once, with an earlier task id the
                    // path is not uploaded again, and only an unuploaded path goes through
                    // uploadAvatar.
                    if (StringUtils.isEmpty(mRegisterInfo.getAvatar())) {
                        showLoadingDialog();
                        startRegister();
                    } else if (!StringUtils.isEmpty(mTaskId)) {
                        showLoadingDialog();
                        startRegister();
                    } else {
                        uploadAvatar();
                    }
                    break;
                case 10:
                    UserLog.postRegStep(mRegisterInfo, "gender_button");
                    Navigation.startAvatarActivity(this, mRegisterInfo);
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadAvatar() {
        FileUploader loader = new FileUploader(4);
        loader.setUrl(Server.getUpLoadUrl());
        loader.setFilePath(mRegisterInfo.getAvatar());
        loader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(MFile file) {
                // The upload task id replaces the local path as the avatar value sent by
                // startRegister.
                mTaskId = file.getTaskId();
                startRegister();
            }

            @Override
            public void onFailed(int code) {
                startRegister();
            }
        });
        loader.start();
    }

    private void startRegister() {
        // A new EntryManager is created on each call, and onDestroy releases the one held here.
        mEntryManager = new EntryManager(this);
        // The avatar field is overwritten with the task id, so the local file path is gone from
        // mRegisterInfo; without an upload it becomes null.
        mRegisterInfo.setAvatar(mTaskId);
        mEntryManager.registerBy3(7, mRegisterInfo);
        UserLog.postRegister(mRegisterInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so only the on-screen back button finishes this step.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The manager created by startRegister is released and dropped along with the activity.
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }
}
