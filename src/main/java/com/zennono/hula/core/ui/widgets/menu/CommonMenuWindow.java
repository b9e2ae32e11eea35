package com.zennono.hula.core.ui.widgets.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zennono.hula.core.R;

/**
 * Text menu that drops down from a view (showAsDropDown). A tap on an item closes it and calls the
 * listener.
 */
public class CommonMenuWindow extends PopupWindow {

    private final MenuItems mItems;
    private final LinearLayout mListView;

    public CommonMenuWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.widgets_menu_layout, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mListView = getContentView().findViewById(R.id.menu_list_ll);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        mItems = new MenuItems(context);
    }

    public CommonMenuWindow setIntData(int[] textIds) {
        mItems.setIntData(textIds);
        return this;
    }

    public CommonMenuWindow refreshItem() {
        mItems.fill(mListView, this::dismiss);
        return this;
    }

    public CommonMenuWindow setListener(OnMenuItemClickListener listener) {
        mItems.setListener(listener);
        return this;
    }
}
