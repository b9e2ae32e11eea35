/*
 * A title-less share dialog: the constructor inflates the layout and wires the four icon clicks,
 * setType chooses which pair of option rows is visible, and each icon click sends a numeric way
 * code to the registered OnShareListener and then closes the dialog. show is overridden so the
 * window is set to wrap-content size just before each display. Set the listener before the dialog
 * is shown. Without a listener, a click only dismisses the dialog.
 */
package com.zennono.hula.game;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the chosen way code. It may be null, and then a click only closes the dialog.
     */
    private OnShareListener mListener;

    /**
     * These are the container rows that setType hides or shows. Clicks are taken on the inner *_iv
     * icons, not on these views.
     */
    private View share_way_hula_view;
    private View share_way_moments_view;
    private View share_way_facebook_view;
    private View share_way_messager_view;

    /**
     * FEATURE_NO_TITLE must be requested before setContentView, or the framework throws. The
     * content view must be set before initView so that its findViewById calls resolve.
     */
    ShareDialog(Context context) {
        super(context, R.style.CommonDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_share_way_layout);
        initView();
    }

    private void initView() {
        share_way_hula_view = findViewById(R.id.share_way_hula_view);
        share_way_moments_view = findViewById(R.id.share_way_moments_view);
        share_way_facebook_view = findViewById(R.id.share_way_facebook_view);
        share_way_messager_view = findViewById(R.id.share_way_messager_view);

        findViewById(R.id.share_way_hula_iv).setOnClickListener(this);
        findViewById(R.id.share_way_moments_iv).setOnClickListener(this);
        findViewById(R.id.share_way_facebook_iv).setOnClickListener(this);
        findViewById(R.id.share_way_messager_iv).setOnClickListener(this);

    }

    /**
     * getWindow can return null, and then the size is left unchanged. Both dimensions are set to
     * WRAP_CONTENT, so the dialog takes the size of its layout.
     */
    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * 设置分享类型
     *
     * @param type
     *            1：显示 Hula、Messager；
     *            其他：显示朋友圈、Facebook
     */
    public void setType(int type) {
        // Only the value 1 selects the hula and messager rows. Any other value, including 0 or a
        // negative number, shows the moments and facebook rows instead. For example, setType(2)
        // hides hula and messager.
        if (type == 1) {
            share_way_hula_view.setVisibility(View.VISIBLE);
            share_way_moments_view.setVisibility(View.GONE);
            share_way_facebook_view.setVisibility(View.GONE);
            share_way_messager_view.setVisibility(View.VISIBLE);
        } else {
            share_way_hula_view.setVisibility(View.GONE);
            share_way_moments_view.setVisibility(View.VISIBLE);
            share_way_facebook_view.setVisibility(View.VISIBLE);
            share_way_messager_view.setVisibility(View.GONE);
        }
    }

    public void setListener(OnShareListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each icon maps to a fixed code: hula 1, moments 2, facebook 4, messager 5. The code 3 is
        // never sent. The listener runs before dismiss. A click on any other view id neither
        // notifies nor closes.
        if (v.getId() == R.id.share_way_hula_iv) {
            if (mListener != null) {
                mListener.onShareWaySelected(1);
            }
            dismiss();
        } else if (v.getId() == R.id.share_way_moments_iv) {
            if (mListener != null) {
                mListener.onShareWaySelected(2);
            }
            dismiss();
        } else if (v.getId() == R.id.share_way_facebook_iv) {
            if (mListener != null) {
                mListener.onShareWaySelected(4);
            }
            dismiss();
        } else if (v.getId() == R.id.share_way_messager_iv) {
            if (mListener != null) {
                mListener.onShareWaySelected(5);
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        // The size is applied before super.show, so the dialog first appears at wrap-content size.
        initWindowSize();
        super.show();
    }

    public interface OnShareListener {
        /**
         * 选中了一个分享途径
         *
         * @param way
         *            分享途径： 1 Hula 2 朋友圈 4 Facebook 5 Messager
         */
        void onShareWaySelected(int way);
    }
}
