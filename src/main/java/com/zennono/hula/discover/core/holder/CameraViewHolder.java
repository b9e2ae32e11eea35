package com.zennono.hula.discover.core.holder;

import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

/**
 * The "post a moment" row (2) of the own album; a tap asks for a new post (117).
 */
public class CameraViewHolder extends BaseViewHolder<ViewData> {

    public CameraViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        itemView.setOnClickListener(v -> onViewAction(117));
    }

    @Override
    public void bind(ViewData data, int position) {
    }
}
