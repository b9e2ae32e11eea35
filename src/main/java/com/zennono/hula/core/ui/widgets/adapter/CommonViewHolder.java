package com.zennono.hula.core.ui.widgets.adapter;

import android.view.View;

import com.zennono.hula.core.R;

/**
 * Holder of one cell of a CommonAdapter. The cell view keeps its holder as tag R.id.view_holder,
 * so a layout can find the holder of each child again when it rebinds.
 */
public class CommonViewHolder {

    public final View mItemView;

    public CommonViewHolder(View itemView) {
        mItemView = itemView;
        itemView.setTag(R.id.view_holder, this);
    }
}
