package com.zennono.hula.smilies.data;

/**
 * One page of the smilies panel: type 1 default emoji, type 2 custom smilies.
 */
public class SmiliesPage {

    private int pageColumns;
    private int pageIndex;
    private int pageType;

    public int getPageColumns() {
        return pageColumns;
    }

    public void setPageColumns(int pageColumns) {
        this.pageColumns = pageColumns;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
