package com.zennono.hula.core.ui.widgets.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The texts of a text menu and the item views made from them. A click closes the menu first and
 * then tells the listener set at that moment, so a reused menu can change its listener per show.
 */
class MenuItems {

    private final Context mContext;
    private final List<String> mTexts = new ArrayList<>();
    private OnMenuItemClickListener mListener;

    MenuItems(Context context) {
        mContext = context;
    }

    void setIntData(int[] textIds) {
        mTexts.clear();
        for (int id : textIds) {
            mTexts.add(mContext.getString(id));
        }
    }

    void setIntData(List<Integer> textIds) {
        mTexts.clear();
        for (int id : textIds) {
            mTexts.add(mContext.getString(id));
        }
    }

    void setData(String... texts) {
        mTexts.clear();
        mTexts.addAll(Arrays.asList(texts));
    }

    void setArrData(int arrayId) {
        setData(mContext.getResources().getStringArray(arrayId));
    }

    void setListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the item views in the container.
     *
     * @param close closes the menu
     */
    void fill(ViewGroup container, Runnable close) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < mTexts.size(); i++) {
            final int position = i;
            final String text = mTexts.get(i);
            TextView item = (TextView) inflater.inflate(R.layout.item_menu_text_layout, container, false);
            item.setText(text);
            item.setOnClickListener(v -> {
                close.run();
                if (mListener != null) {
                    mListener.onItemClick(position, text);
                }
            });
            container.addView(item);
        }
    }
}
