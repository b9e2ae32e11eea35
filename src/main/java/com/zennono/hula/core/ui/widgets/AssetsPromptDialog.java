/*
 * Shows a cancelable two-button prompt whose message is either a type code, a string resource or
 * plain text. Each button reports its index (0 for left, 1 for right) to the listener. Clicking a
 * button does not dismiss the dialog, so the listener has to do that. Back and touches outside the
 * dialog cancel it.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennono.hula.core.R;

/**
 * @ClassName AssetsPromptDialog
 */
public class AssetsPromptDialog extends Dialog implements View.OnClickListener{

    private TextView mContentView;
    private Button mLeftBtn;
    private Button mRightBtn;
    private OnAssetsPromptDialogListener mListener;

    public AssetsPromptDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_assets_prompt_layout);
        mContentView = (TextView) findViewById(R.id.assets_prompt_content_tv);
        mLeftBtn = (Button) findViewById(R.id.assets_prompt_left_btn);
        mRightBtn = (Button) findViewById(R.id.assets_prompt_right_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Only types 1 and 2 select a message. Any other value leaves the current text unchanged.
     */
    public void setContentTip(int type){
        switch (type){
            case 1: // 金币
                setContent(R.string.gold_not_enough_tip);
                break;
            case 2: // 钻石
                setContent(R.string.diamond_not_enough_tip);
                break;
            default:
                break;
        }
    }

    public void setContent(int resId){
        mContentView.setText(resId);
    }

    public void setContent(String content){
        mContentView.setText(content);
    }

    /**
     * With no listener set, both buttons do nothing and the dialog stays open.
     */
    public void setListener(OnAssetsPromptDialogListener listener) {
        mListener = listener;
    }

    /**
     * Neither branch dismisses the dialog; closing it after a choice is up to the listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.assets_prompt_left_btn){
            if (mListener != null){
                mListener.onOptionItemSelected(0); // 左键
            }
        }else if (v.getId() == R.id.assets_prompt_right_btn){
            if (mListener != null){
                mListener.onOptionItemSelected(1); // 右键
            }
        }

    }

    public interface OnAssetsPromptDialogListener{
        void onOptionItemSelected(int option);
    }
}
