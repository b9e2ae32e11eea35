package com.zennono.hula.core.ui.widgets.circulator;

import android.view.View;

/**
 * Holder of one page of a ViewCirculator.
 */
public class CViewHolder {

    private final View mContentView;

    public CViewHolder(View contentView) {
        mContentView = contentView;
    }

    public View getContentView() {
        return mContentView;
    }
}
