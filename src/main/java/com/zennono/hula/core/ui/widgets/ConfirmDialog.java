/*
 * Shows a modal confirmation built from a custom layout with a title, a message, a tappable
 * reminder checkbox, and cancel and confirm buttons. The constructor inflates the layout and looks
 * up the views, so the setters can be called right after construction. One click handler serves
 * all three clickable views. The reminder row flips the mChecked flag and its icon, while either
 * button first calls its listener, if one is set, and then dismisses the dialog. The confirm
 * listener receives the checkbox state at the moment of the click.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView mTitleView;
    private TextView mContentView;
    private View mRemindView;
    private ImageView mRemindIv;
    private Button mCancelBtn;
    private Button mConfirmBtn;

    private OnDialogConfirmListener mConfirmListener;
    private OnDialogCancelListener mCancelListener;

    /**
     * Starts false and only setChecked changes it, so once setChecked has run the flag always
     * matches the icon.
     */
    private boolean mChecked;

    public ConfirmDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_confirm_layout);
        initView();
    }

    private void initView() {
        mTitleView = findViewById(R.id.confirm_dialog_title_tv);
        mContentView = findViewById(R.id.confirm_dialog_content_tv);
        mRemindView = findViewById(R.id.confirm_dialog_remind_view);
        mRemindIv = findViewById(R.id.confirm_dialog_remind_iv);
        mCancelBtn = findViewById(R.id.confirm_dialog_cancel_btn);
        mConfirmBtn = findViewById(R.id.confirm_dialog_confirm_btn);

        mRemindView.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the layout's own title view rather than the
     * window title.
     */
    @Override
    public void setTitle(int title) {
        mTitleView.setText(title);
    }

    public void setContent(int content) {
        mContentView.setText(content);
    }

    public void setContent(String content) {
        mContentView.setText(content);
    }

    public void setConfirmText(int text) {
        mConfirmBtn.setText(text);
    }

    public void setCancelText(int text) {
        mCancelBtn.setText(text);
    }

    public void setChecked(boolean checked) {
        if (checked) {
            mChecked = true;
            mRemindIv.setImageResource(R.drawable.item_checkbox_checked);
        } else {
            mChecked = false;
            mRemindIv.setImageResource(R.drawable.item_checkbox_normal);
        }
    }

    public void setConfirmListener(OnDialogConfirmListener confirmListener) {
        this.mConfirmListener = confirmListener;
    }

    public void setCancelListener(OnDialogCancelListener cancelListener) {
        this.mCancelListener = cancelListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_dialog_remind_view) {
            // Toggling goes through setChecked so the flag and the icon change together.
            setChecked(!mChecked);
        } else if (v.getId() == R.id.confirm_dialog_confirm_btn) {
            // The listener runs before dismiss; with no listener set, the button only closes the
            // dialog.
            if (null != mConfirmListener) {
                mConfirmListener.onConfirm(mChecked);
            }
            dismiss();
        } else if (v.getId() == R.id.confirm_dialog_cancel_btn) {
            if (null != mCancelListener) {
                mCancelListener.onCancel();
            }
            dismiss();
        }
    }

    public interface OnDialogConfirmListener {
        void onConfirm(boolean checked);
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }
}
