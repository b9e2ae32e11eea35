package com.zennono.hula.smilies.tools;

import android.text.InputFilter;

/**
 * Length limit of an editor that takes smilies; SmiliesInput reads the limit to refuse a whole
 * smilie that would not fit, instead of cutting it.
 */
public class SmiliesFilter extends InputFilter.LengthFilter {

    private int mMaxLength;

    public SmiliesFilter(int max) {
        super(max);
        mMaxLength = max;
    }

    public int getMaxLength() {
        return mMaxLength;
    }
}
