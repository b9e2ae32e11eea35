package com.zennono.hula.smilies.listener;

/**
 * Custom smilies picked in the panel: tag is the page type, key the smilie id.
 */
public interface SmiliesListener {

    void onSmiliesClicked(int tag, String key);

    void onSmiliesSelected(int tag, String key);
}
