package com.zennono.hula.discover.core.holder;

import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

/**
 * Shown (row 4) when the album has no moments.
 */
public class EmptyViewHolder extends BaseViewHolder<ViewData> {

    public EmptyViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
    }

    @Override
    public void bind(ViewData data, int position) {
    }
}
