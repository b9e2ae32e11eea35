/*
 * Explains what a locked feature requires and offers up to two action buttons. setPermission reads
 * the lock for a permission id from UserPermission and uses its level and vip numbers to choose
 * the tip text and which buttons appear. A click reports 0 for the left button or 1 for the right
 * button to the listener, and the dialog stays open.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONObject;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mContentView;

    private OnPermissionDialogListener mListener;

    public interface OnPermissionDialogListener {

        public void onPermissionButtonClick(int index);
    }

    public PermissionDialog(Context context) {
        super(context, R.style.CommonDialog);

        setContentView(R.layout.dialog_permission_layout);

        mContentView = (TextView)findViewById(R.id.permission_tip_content_tv);

        mLeftBtn = (Button)findViewById(R.id.permission_tip_left_btn);
        mRightBtn = (Button)findViewById(R.id.permission_tip_right_btn);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    public void setPermission(int permissionId) {
        JSONObject lockJson = UserPermission.getLock(permissionId);
        // Stays true when there is no lock or when neither number is positive; the tip is then
        // cleared and both buttons hidden.
        boolean single = true;
        if (lockJson != null) {
            // optInt returns 0 for a missing key, so an absent field counts as no requirement.
            int vip = lockJson.optInt("vip");
            int level = lockJson.optInt("level");

            // When both numbers are positive, for example level 10 and vip 2, both go into one tip
            // and both buttons show. A level alone shows only the left button, and a vip alone
            // shows only the right one.
            if (level > 0 && vip > 0) {
                single = false;
                mContentView.setText(StringUtils.format(R.string.permission_unlock_tip, level, vip));
                mLeftBtn.setVisibility(View.VISIBLE);
                mRightBtn.setVisibility(View.VISIBLE);
            } else if (level > 0) {
                single = false;
                mContentView.setText(StringUtils.format(R.string.permission_unlock_tip1, level));
                mLeftBtn.setVisibility(View.VISIBLE);
                mRightBtn.setVisibility(View.GONE);
            } else if (vip > 0) {
                single = false;
                mContentView.setText(StringUtils.format(R.string.permission_unlock_tip2, vip));
                mLeftBtn.setVisibility(View.GONE);
                mRightBtn.setVisibility(View.VISIBLE);
            }
        }

        if (single) {
            mContentView.setText("");
            mLeftBtn.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.GONE);
        }
    }

    public void setListener(OnPermissionDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {

        // The indices are positional: 0 for the left button, which setPermission shows when a
        // level is required, and 1 for the right button, which it shows when vip is required.
        if (view.getId() == R.id.permission_tip_left_btn) {
            if (mListener != null) {
                mListener.onPermissionButtonClick(0);
            }
        } else if (view.getId() == R.id.permission_tip_right_btn) {
            if (mListener != null) {
                mListener.onPermissionButtonClick(1);
            }
        }

    }
}
