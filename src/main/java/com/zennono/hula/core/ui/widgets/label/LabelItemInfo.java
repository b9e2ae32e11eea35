package com.zennono.hula.core.ui.widgets.label;

/**
 * Data of one label in a LabelGroupView.
 */
public class LabelItemInfo {

    private final String mText;

    public LabelItemInfo(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
