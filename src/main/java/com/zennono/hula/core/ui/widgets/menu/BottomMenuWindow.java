package com.zennono.hula.core.ui.widgets.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zennono.hula.core.R;

import java.util.List;

/**
 * Text menu that slides up at the bottom of the screen, with a cancel button under the items.
 * A tap on an item closes it and calls the listener.
 */
public class BottomMenuWindow extends PopupWindow {

    private final MenuItems mItems;
    private final LinearLayout mListView;

    public BottomMenuWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.widgets_bottom_menu_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        mListView = root.findViewById(R.id.menu_list_ll);
        root.findViewById(R.id.menu_cancel_tv).setOnClickListener(v -> dismiss());
        // A background lets a tap outside close the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_InputMethod);
        mItems = new MenuItems(context);
    }

    public BottomMenuWindow(Context context, int[] textIds, OnMenuItemClickListener listener) {
        this(context);
        setIntData(textIds).refreshItem().setListener(listener);
    }

    public BottomMenuWindow setIntData(int[] textIds) {
        mItems.setIntData(textIds);
        return this;
    }

    public BottomMenuWindow setIntData(List<Integer> textIds) {
        mItems.setIntData(textIds);
        return this;
    }

    public BottomMenuWindow refreshItem() {
        mItems.fill(mListView, this::dismiss);
        return this;
    }

    public BottomMenuWindow setListener(OnMenuItemClickListener listener) {
        mItems.setListener(listener);
        return this;
    }

    /**
     * @param parent any view of the screen
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
