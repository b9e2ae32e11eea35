package com.zennono.hula.core.ui.base;

/**
 * One row of a BaseViewAdapter: the data, its view type and the group the row belongs to.
 */
public class ViewData<T> {

    private T mData;
    private int mType;
    private String mGroupId;

    public ViewData() {
    }

    public ViewData(T data, int type) {
        this(data, type, null);
    }

    public ViewData(T data, int type, String groupId) {
        this.mData = data;
        this.mType = type;
        this.mGroupId = groupId;
    }

    /**
     * The sub type (Dynamic.getSubclass) is read by no adapter: rows are told apart by type only.
     */
    public ViewData(T data, int type, int subType, String groupId) {
        this(data, type, groupId);
    }

    /**
     * Data of rows that show no data of their own (headers, banners) or none yet (the live lobby's
     * rankings, whose holder reads null as "not loaded").
     */
    public static Object holder() {
        return null;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        this.mData = data;
    }

    public int getType() {
        return mType;
    }

    public void setViewType(int type) {
        this.mType = type;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }
}
