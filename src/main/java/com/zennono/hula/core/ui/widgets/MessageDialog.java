/*
 * Fluent wrapper around an AppCompat AlertDialog with a title, a message, and confirm and cancel
 * buttons. Until show is first called, the setters write to the builder; afterwards the same
 * setters change the created dialog, so one instance can be shown, updated and shown again. show
 * builds the dialog once, shows it and then recolours the buttons. Button clicks come back through
 * onClick, which routes them to the confirm or cancel listener.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.zennono.hula.core.R;

public class MessageDialog implements DialogInterface.OnClickListener {

    private Context mContext;
    private AlertDialog.Builder mBuilder;
    /**
     * Null until the first show; each setter checks it to choose between the builder and the
     * dialog.
     */
    private AlertDialog mDialog;

    private OnDialogConfirmListener mConfirmListener;
    private OnDialogCancelListener mCancelListener;

    public MessageDialog(Context context) {
        this.mContext = context;
        mBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    public MessageDialog setTitleText(int textId) {
        if (mDialog != null) {
            mDialog.setTitle(textId);
        } else {
            mBuilder.setTitle(textId);
        }

        return this;
    }

    public MessageDialog setTitleText(String textId) {
        if (mDialog != null) {
            mDialog.setTitle(textId);
        } else {
            mBuilder.setTitle(textId);
        }

        return this;
    }

    public MessageDialog setContent(int textId) {
        if (mDialog != null) {
            // The dialog is given a CharSequence here, so the resource id is resolved first.
            mDialog.setMessage(mContext.getString(textId));
        } else {
            mBuilder.setMessage(textId);
        }

        return this;
    }

    public MessageDialog setContent(String text) {
        if (mDialog != null) {
            mDialog.setMessage(text);
        } else {
            mBuilder.setMessage(text);
        }

        return this;
    }

    public MessageDialog setConfirmBtn(int textId) {
        return setConfirmBtn(mContext.getString(textId));
    }

    public MessageDialog setCancelBtn(int textId) {
        return setCancelBtn(mContext.getString(textId));
    }

    public MessageDialog setConfirmBtn(String text) {
        if (mDialog != null) {
            // On a created dialog, setButton registers the text and this click handler, and the
            // visible button's label is then updated through getButton as well.
            mDialog.setButton(AlertDialog.BUTTON_POSITIVE, text, this);
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(text);
        } else {
            mBuilder.setPositiveButton(text, this);
        }
        return this;
    }

    public MessageDialog setCancelBtn(String text) {
        if (mDialog != null) {
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, text, this);
            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(text);
        } else {
            mBuilder.setNegativeButton(text, this);
        }
        return this;
    }

    public MessageDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(listener);
        } else {
            mBuilder.setOnDismissListener(listener);
        }
        return this;
    }

    public MessageDialog setOnDialogConfirmListener(OnDialogConfirmListener listener) {
        this.mConfirmListener = listener;
        return this;
    }

    public MessageDialog setOnDialogCancelListener(OnDialogCancelListener listener) {
        this.mCancelListener = listener;
        return this;
    }

    /**
     * Before the first show this goes to the builder, so it becomes part of the created dialog.
     */
    public MessageDialog setCancelable(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        } else {
            mBuilder.setCancelable(cancelable);
        }
        return this;
    }

    /**
     * Only acts on a created dialog; before the first show the call has no effect, since nothing
     * is written to the builder.
     */
    public MessageDialog setCanceledOnTouchOutside(boolean cancelable) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelable);
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void show() {
        try {
            if (mDialog == null) {
                // The dialog is created once and reused, so later shows keep any changes the
                // setters made to it.
                mDialog = mBuilder.create();
                mDialog.show();
            } else {
                mDialog.show();
            }

            // Button views exist only once the dialog has been shown, so colouring has to follow
            // show. It runs on every show, and any exception is logged rather than thrown.
            setButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void setButtons() {
        Button confirmBtn = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancelBtn = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (confirmBtn != null) {
            confirmBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorDialogLightBtn));
        }

        if (cancelBtn != null) {
            cancelBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorDialogDarkBtn));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The same handler is registered for both buttons, so which tells them apart; any other
        // value is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    public interface OnDialogConfirmListener {
        void onConfirm();
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }
}
