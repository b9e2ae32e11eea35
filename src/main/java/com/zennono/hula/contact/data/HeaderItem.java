package com.zennono.hula.contact.data;

import java.util.List;

/**
 * The contacts header row: pending applications and whether they must be bound again.
 */
public class HeaderItem {

    private boolean mChanged;
    private List<ApplyItem> mApplyList;

    public boolean isChanged() {
        return mChanged;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public List<ApplyItem> getApplyList() {
        return mApplyList;
    }

    public void setApplyList(List<ApplyItem> applyList) {
        mApplyList = applyList;
    }
}
