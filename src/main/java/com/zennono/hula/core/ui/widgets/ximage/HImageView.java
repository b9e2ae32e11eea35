package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Base image view of the views that load their picture themselves (e.g. a game cover from the
 * assets or the server).
 */
public class HImageView extends AppCompatImageView {

    public HImageView(Context context) {
        super(context);
    }

    public HImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
