package com.zennono.hula.core.ui.widgets.ximage;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Base image view whose subclasses fix their own size in onMeasure (e.g. by an aspect ratio).
 */
public class AImageView extends AppCompatImageView {

    public AImageView(Context context) {
        super(context);
    }

    public AImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
