/*
 * Dialog for writing a short note to go with a friend request to one user id. The caller sets the
 * target and a listener. Confirming passes the id and the trimmed note to the listener, and either
 * button closes the dialog.
 */
package com.zennono.hula.message.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.R;

public class FriendApplyDialog extends Dialog implements View.OnClickListener {

    private static final int MAX_LENGTH = 50;

    private View mContainerView;
    private EditText friend_request_input_et;
    private TextView friend_request_length_tv;
    private TextView friend_request_cancel_tv;
    private TextView friend_request_confirm_tv;

    private OnRequestConfirmListener mListener;
    /**
     * User id handed back on confirm; it stays 0 unless setTarget is called.
     */
    private int mTarget;

    public FriendApplyDialog(Context context) {
        super(context, R.style.CommonDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_friend_request_dialog);
        setCanceledOnTouchOutside(true);
        initView();
        initWindowSize();
    }

    private void initView() {
        mContainerView = findViewById(R.id.friend_request_container_ll);

        friend_request_input_et = findViewById(R.id.friend_request_input_et);
        friend_request_length_tv = findViewById(R.id.friend_request_length_tv);
        friend_request_cancel_tv = findViewById(R.id.friend_request_cancel_tv);
        friend_request_confirm_tv = findViewById(R.id.friend_request_confirm_tv);
        friend_request_cancel_tv.setOnClickListener(this);
        friend_request_confirm_tv.setOnClickListener(this);

        friend_request_length_tv.setText(String.valueOf(MAX_LENGTH));
        friend_request_input_et.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The counter uses the untrimmed length, e.g. 12 typed characters, spaces
                // included, show 38.
                int length = MAX_LENGTH - friend_request_input_et.getText().toString().length();
                friend_request_length_tv.setText(String.valueOf(length));
            }
        });
    }

    private void initWindowSize() {
        ViewGroup.LayoutParams lp  = mContainerView.getLayoutParams();
        // Makes the content 64 dp narrower than the screen, with its height following the content.
        lp.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 64);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mContainerView.setLayoutParams(lp);
    }

    public void setListener(OnRequestConfirmListener listener) {
        mListener = listener;
    }

    public void setTarget(int target) {
        mTarget = target;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.friend_request_cancel_tv) {
            dismiss();
        } else if (v.getId() == R.id.friend_request_confirm_tv) {
            // Without a listener, confirm only closes the dialog.
            if(mListener != null) {
                // Leading and trailing spaces are dropped, so an all-space note arrives as an
                // empty string.
                String msg = friend_request_input_et.getText().toString().trim();
                mListener.onSendFriendRequest(mTarget, msg);
            }
            dismiss();
        }
    }

    public interface OnRequestConfirmListener {
        void onSendFriendRequest(int uid, String msg);
    }
}
