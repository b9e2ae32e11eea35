/*
 * Edits a group's name. The group id comes from the intent or saved state, and the current name
 * comes from the local group store. The edit field is prefilled with that name and the cursor is
 * placed at its end. The save menu is shown only while the trimmed text is non-empty and differs
 * from the old name. Pressing save sends the trimmed text and keeps it in mNewName so the reply
 * handler can apply it.
 */
package com.zennono.hula.message;

import android.os.Bundle;
import android.text.Editable;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ChatGroupResultRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xtext.CEditText;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Renames a group with request 57; on success it updates the local group name, posts IMEvent 1421
 * and finishes with RESULT_OK.
 */
public class ChatGroupRenameActivity extends BaseActivity implements HttpReceiver {
    private CEditText mEditTex;
    private String mGroupId;
    /**
     * Not saved in the bundle. It is looked up again from the database on every creation.
     */
    private String mOldName;
    /**
     * Set when save is pressed and read when the reply to request 57 arrives.
     */
    private String mNewName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_rename_layout);
        getBundle(savedInstanceState);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mEditTex = (CEditText) findView(R.id.chat_group_rename_name_et);
        mEditTex.setText(mOldName);
        String name = mEditTex.getText().toString();
        // Puts the cursor after the prefilled name.
        mEditTex.setSelection(name.length());
        mEditTex.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = mEditTex.getText().toString().trim();
                // Example: with old name "Team", typing "Team " trims back to "Team", so the menu
                // stays hidden.
                if (StringUtils.isNullOrEmpty(text) || text.equals(mOldName)) {
                    setMenuVisible(false);
                }
                else {
                    setMenuVisible(true);
                }
            }
        });
        initActionBar(true, R.string.chat_group_name);
        createTextMenu(R.string.save);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mGroupId = getIntent().getStringExtra("group_id");
        }
        else {
            mGroupId = savedInstanceState.getString("group_id");
        }
        // Looked up only after mGroupId is resolved. A null name becomes "", so setText and the
        // equals check in the listener both get a non-null value.
        mOldName = IMGroupDBManager.getInstance().getGroupName(AppData.getUid(), mGroupId);
        if (mOldName == null) {
            mOldName = "";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMenuItemClick() {
        showLoadingDialog(R.string.save_now);
        mNewName = mEditTex.getText().toString().trim();
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.putString("gid", mGroupId);
        data.putString("name", mNewName);
        API.msgApi(this, (byte) 57, data);
    }

    @Override
    public void onReceiveResult(int method, BaseRespData data) {
        if (method == 57) {
            // Dismissed before any branch, so every reply to request 57 closes the dialog.
            dismissLoadingDialog();
            // A request-level failure shows the server's description. A reply whose result flag is
            // false shows the generic failure tip instead.
            if (!data.isSuccess()) {
                showToast(data.getDesc());
                return;
            }
            ChatGroupResultRespData respData = (ChatGroupResultRespData) data;
            if (respData.isResult()) {
                // The database update and channel message handling run only when both the id and
                // the new name are non-empty. The event and the finish still happen either way.
                if (!StringUtils.isEmpty(mGroupId) && !StringUtils.isEmpty(mNewName)) {
                    IMGroupDBManager.getInstance().updateGroupName(AppData.getUid(), mGroupId, mNewName);
                    App.getApp(this).onChannelMessages(false, respData.getList());
                }
                IMEvent event = new IMEvent();
                event.setId(1421);
                event.put("groupId", mGroupId);
                event.put("groupName", mNewName);
                EventBus.getDefault().post(event);
                setResult(RESULT_OK);
                smoothFinish();
            }
            else {
                showToast(R.string.set_failed_tip);
            }
        }
    }
}
