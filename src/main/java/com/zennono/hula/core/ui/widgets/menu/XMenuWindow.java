package com.zennono.hula.core.ui.widgets.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennono.hula.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Action menu (icon and title per entry) that opens under the action bar at the screen's top end
 * corner. A tap on an entry closes the menu and calls the listener.
 */
public class XMenuWindow extends PopupWindow {

    private final Activity mActivity;
    private final LinearLayout mListView;
    private final List<XMenuAction> mActions = new ArrayList<>();
    private OnPopupItemOnClickListener mListener;

    public interface OnPopupItemOnClickListener {
        void onMenuItemClick(XMenuAction action, int position);
    }

    public XMenuWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.widgets_menu_layout, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        mListView = getContentView().findViewById(R.id.menu_list_ll);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void cleanAction() {
        mActions.clear();
        mListView.removeAllViews();
    }

    public void addAction(XMenuAction action) {
        final int position = mActions.size();
        mActions.add(action);
        View item = LayoutInflater.from(mActivity).inflate(R.layout.item_menu_action_layout, mListView, false);
        ((ImageView) item.findViewById(R.id.menu_action_icon_iv)).setImageDrawable(action.mIcon);
        ((TextView) item.findViewById(R.id.menu_action_title_tv)).setText(action.mTitle);
        item.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onMenuItemClick(action, position);
            }
        });
        mListView.addView(item);
    }

    public void setItemOnClickListener(OnPopupItemOnClickListener listener) {
        mListener = listener;
    }

    public void show() {
        View root = mActivity.getWindow().getDecorView();
        int y = mActivity.getResources().getDimensionPixelSize(R.dimen.menu_window_top);
        showAtLocation(root, Gravity.TOP | Gravity.END, 0, y);
    }
}
