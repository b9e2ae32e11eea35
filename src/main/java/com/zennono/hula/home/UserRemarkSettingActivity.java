/*
 * Lets the current user edit the remark kept for the user given by the "uid" extra. The starting
 * remark is read from the local friend database. A text watcher shows the finish menu only while
 * the trimmed input differs from that remark. Finishing sends request 41 with "fuid" and "remark".
 * On a true result the new remark is written locally, a UserEvent with id 2002 is posted on the
 * default EventBus, and the screen closes with RESULT_OK.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class UserRemarkSettingActivity extends BaseActivity implements HttpReceiver {

    private EditText mEditText;
    /**
     * This is 0 when neither the intent nor the saved state carries "uid", and it is then sent as
     * is.
     */
    private int mUserId;
    /**
     * The baseline remark is never null after initData and is compared against the trimmed input.
     */
    private String mRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_setting_layout);
        // This must run before initData, which looks up the remark by mUserId.
        getBundle(savedInstanceState);
        initActionBar(true, R.string.remark_setting);
        createTextMenu(R.string.finish);
        initView();
        initData();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mEditText = (EditText) findView(R.id.user_remark_setting_input_et);
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String remark = mEditText.getText().toString().trim();
                // Leading or trailing spaces alone do not count as a change. For example, a
                // baseline of "Tom" and an input of "Tom " hides the menu.
                if (remark.equals(mRemark)) {
                    setMenuVisible(false);
                } else {
                    setMenuVisible(true);
                }
            }
        });
    }

    private void initData() {
        mRemark = FriendDBManager.getInstance().getRemark(AppData.getUid(), mUserId);
        // When no remark is stored, the baseline becomes "" so the watcher's equals check still
        // works and the field starts empty.
        if (mRemark == null) {
            mRemark = "";
        }
        // setText fires the watcher added in initView, which finds the text equal to mRemark and
        // hides the menu.
        mEditText.setText(mRemark);
        // Puts the cursor after the loaded text.
        mEditText.setSelection(mEditText.getText().length());
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // After recreation the saved value is used instead of the intent, matching what
            // onSaveInstanceState stores.
            mUserId = getIntent().getIntExtra("uid", 0);
        } else {
            mUserId = savedInstanceState.getInt("uid", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMenuItemClick() {
        String remark = mEditText.getText().toString().trim();
        showLoadingDialog(R.string.dispose_now);
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("fuid", mUserId);
        reqData.put("remark", remark);
        API.userApi(this, (byte) 41, reqData);
    }

    @Override
    public void onReceiveResult(int ntfId, BaseRespData respData) {
        if (ntfId == 41) {
            dismissLoadingDialog();
            if (respData.getCode() == HttpConst.Code.SUCCESS) {
                ResultRespData respData1 = (ResultRespData) respData;
                // A successful code with a false result shows a generic error and keeps the screen
                // open.
                if (respData1.isResult()) {
                    // This is trimmed the same way as the value sent in the request.
                    String remark = mEditText.getText().toString().trim();
                    FriendDBManager.getInstance().updateRemark(AppData.getUid().intValue(), mUserId, remark);
                    final UserEvent event = new UserEvent();
                    // Listeners match on id 2002 and read "userId" to learn whose remark changed.
                    event.setId(2002);
                    event.put("userId", mUserId);
                    EventBus.getDefault().post(event);
                    setResult(RESULT_OK);
                    smoothFinish();
                } else {
                    showToast(R.string.default_error_tip);
                }
            } else {
                showToast(respData.getDesc());
            }
        }
    }
}
