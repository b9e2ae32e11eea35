/*
 * Shows the management screen for one group, keeping the group id from the launching intent or
 * from saved state. Tapping the owner-transfer row opens the owner-transfer screen for that id
 * under request code 136. When that screen comes back with RESULT_OK, this screen passes RESULT_OK
 * to its own caller and closes without further interaction.
 */
package com.zennono.hula.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.ScreenUtils;

/**
 * File Desc  : 群组管理
 */
public class ChatGroupManagerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private String mGroupId; //群Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_manager_layout);
        getBundle(savedInstanceState);
        initView();
        initActionBar(true, R.string.chat_group_manager);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        Switch switch_verify_invitation = findView(R.id.chat_group_verify_invitation_sw);
        View chatGroupOwnerTransfer = findView(R.id.chat_group_owner_transfer_rl);

        switch_verify_invitation.setOnCheckedChangeListener(this);
        chatGroupOwnerTransfer.setOnClickListener(this);
    }

    /**
     * Saved state wins over the intent extra, so a recreated screen keeps its group id; if neither
     * holds "group_id", mGroupId stays null and is passed on as is.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mGroupId = savedInstanceState.getString("group_id");
        } else {
            mGroupId = getIntent().getStringExtra("group_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writing the id here is what lets getBundle find it again after the activity is
        // recreated.
        outState.putString("group_id", mGroupId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_group_owner_transfer_rl) {
            // The request code 136 must stay equal to the one checked in onActivityResult, or a
            // finished transfer will not close this screen.
            Navigation.startChatGroupOwnerTransferActivity(this, 136, mGroupId);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful transfer under request code 136 is forwarded; any other result leaves
        // this screen open.
        if (requestCode == 136 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            silentlyFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
