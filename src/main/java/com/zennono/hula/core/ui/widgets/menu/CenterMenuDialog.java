package com.zennono.hula.core.ui.widgets.menu;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.zennono.hula.core.R;

import java.util.List;

/**
 * Text menu in a dialog at the centre of the screen. Set the items, call refreshItem to build
 * them, then show. A tap on an item closes the dialog and calls the listener; a tap outside only
 * closes it.
 */
public class CenterMenuDialog extends Dialog {

    private final MenuItems mItems;
    private final LinearLayout mListView;

    public CenterMenuDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.widgets_menu_layout);
        setCanceledOnTouchOutside(true);
        mListView = findViewById(R.id.menu_list_ll);
        mItems = new MenuItems(context);
    }

    /**
     * Builds a menu of these texts at once.
     */
    public CenterMenuDialog(Context context, int[] textIds) {
        this(context);
        setIntData(textIds).refreshItem();
    }

    public CenterMenuDialog(Context context, int[] textIds, OnMenuItemClickListener listener) {
        this(context, textIds);
        setListener(listener);
    }

    public CenterMenuDialog setIntData(int[] textIds) {
        mItems.setIntData(textIds);
        return this;
    }

    public CenterMenuDialog setIntData(List<Integer> textIds) {
        mItems.setIntData(textIds);
        return this;
    }

    public CenterMenuDialog setData(String... texts) {
        mItems.setData(texts);
        return this;
    }

    /**
     * @param arrayId a string-array resource
     */
    public CenterMenuDialog setArrData(int arrayId) {
        mItems.setArrData(arrayId);
        return this;
    }

    public CenterMenuDialog refreshItem() {
        mItems.fill(mListView, this::dismiss);
        return this;
    }

    public CenterMenuDialog setListener(OnMenuItemClickListener listener) {
        mItems.setListener(listener);
        return this;
    }
}
