package com.zennono.hula.core.ui.widgets.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One entry of an XMenuWindow: an icon and a title. titleId tells the entries apart on a click.
 */
public class XMenuAction {

    public final int titleId;
    final String mTitle;
    final Drawable mIcon;

    public XMenuAction(Context context, int titleId, int iconId) {
        this.titleId = titleId;
        mTitle = context.getString(titleId);
        mIcon = ContextCompat.getDrawable(context, iconId);
    }
}
