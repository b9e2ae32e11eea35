package com.zennono.hula.smilies.factory;

import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;

import java.util.List;
import java.util.regex.Pattern;

/**
 * One set of smilies in the panel.
 */
interface Smilies {

    void initData();

    /**
     * Adds this set's pages to the list.
     */
    void getPageList(List<SmiliesPage> list);

    /**
     * Assets path of the set's button icon.
     */
    String getIcon();

    int getPages();

    /**
     * Finds this set's tokens in a text; null when the set has none.
     */
    Pattern getPattern();

    boolean contains(String input);

    /**
     * The drawable id (as text) that shows the token, or null.
     */
    String getSmilie(String id);

    List<SmiliesItem> getItemList(int page);
}
