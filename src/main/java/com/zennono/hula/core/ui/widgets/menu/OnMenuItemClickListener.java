package com.zennono.hula.core.ui.widgets.menu;

/**
 * Click on an item of a text menu: its position in the menu and its text.
 */
public interface OnMenuItemClickListener {
    void onItemClick(int position, String text);
}
