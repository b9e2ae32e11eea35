package com.zennono.hula.core.simple;

import android.view.View;

/**
 * Actions raised by list items: code names the action, position the item.
 */
public interface SimpleViewListener {

    void onAction(int code, int position, View view, Object... params);
}
