/*
 * Shows a centered dialog with no title, one text field for an alias, and cancel and confirm
 * buttons. Callers chain setText and setListener after construction; confirm passes the entered
 * text to the listener and closes the dialog, while cancel just closes it.
 */
package com.zennono.hula.message.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;

public class AliasSettingDialog extends Dialog implements View.OnClickListener {

    private EditText mEditText;
    private OnSettingConfirmListener mListener;

    public AliasSettingDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_alias_setting_layout);
        initView();
        initWindowSize();
    }

    /**
     * Works right after construction because init has already bound the field; the cursor is
     * placed after the last character.
     */
    public AliasSettingDialog setText(String name) {
        mEditText.setText(name);
        mEditText.setSelection(mEditText.getText().length());
        return this;
    }

    public AliasSettingDialog setListener(OnSettingConfirmListener listener) {
        mListener = listener;
        return this;
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.alias_setting_input_et);

        findViewById(R.id.alias_setting_cancel_tv).setOnClickListener(this);
        findViewById(R.id.alias_setting_confirm_tv).setOnClickListener(this);
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // Window width is the screen width less 64dp, e.g. 1080px at density 3 gives 1080 -
            // 192 = 888px.
            params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 64); //设置窗口宽度
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.alias_setting_cancel_tv) {
            dismiss();
        } else if (view.getId() == R.id.alias_setting_confirm_tv) {
            String alias = mEditText.getText().toString();
            // Empty input keeps the dialog open and calls no listener; without a listener, a
            // non-empty entry just closes it.
            if (!StringUtils.isNullOrEmpty(alias)) {
                if (mListener != null) {
                    mListener.onConfirm(alias);
                }
                dismiss();
            }
        }
    }

    public interface OnSettingConfirmListener {
        void onConfirm(String alias);
    }
}
