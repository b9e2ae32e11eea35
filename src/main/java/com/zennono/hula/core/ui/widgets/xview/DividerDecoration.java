/*
 * Builds a divider decoration for a RecyclerView, vertical unless an orientation is passed. It
 * keeps the context so that setResource can load a drawable by resource id and make it the
 * divider.
 */
package com.zennono.hula.core.ui.widgets.xview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

/**
 * @Desc : 修改分隔线样式
 */

public class DividerDecoration extends DividerItemDecoration {

    private Context mContext;

    public DividerDecoration(Context context) {
        super(context, DividerItemDecoration.VERTICAL);
        this.mContext = context;
    }

    public DividerDecoration(Context context, int orientation) {
        super(context, orientation);
        this.mContext = context;
    }

    public void setResource(int drawableRes){
        Drawable drawable = ContextCompat.getDrawable(mContext, drawableRes);
        // A resource that yields no drawable leaves the current divider unchanged.
        if (drawable != null){
            setDrawable(drawable);
        }
    }
}
