/*
 * Keeps an in-memory list of ViewData as the backing store of a RecyclerView adapter, with lookup
 * and edit helpers keyed by an item's type and group id. The item count and the view type come
 * straight from that list, and getItemViewType(int) goes through an overridable ViewData overload.
 * None of the add, remove or clear methods calls a notify method, so a caller that changes the
 * list must tell the RecyclerView itself afterwards. Subclasses supply holder creation and
 * binding.
 */
package com.zennono.hula.core.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Backing list, an ArrayList from either constructor; getList hands out this same instance, so
     * edits made through it change what the adapter shows.
     */
    protected List<ViewData> mDataList;

    protected Context mContext;
    /**
     * Held for subclasses; null when the adapter is built with the one-argument constructor.
     */
    protected SimpleViewListener mListener;

    public BaseViewAdapter(Context context) {
        this.mContext = context;
        this.mDataList = new ArrayList<>();
    }

    public BaseViewAdapter(Context context, SimpleViewListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mDataList = new ArrayList<>();
    }

    public List<ViewData> getList() {
        return mDataList;
    }

    public ViewData getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list; unlike removeItem,
        // there is no range check here.
        return mDataList.get(position);
    }

    /**
     * 添加项目
     */
    public void addItem(ViewData item) {
        mDataList.add(item);
    }

    /**
     * 添加项目
     */
    public void addItem(int position, ViewData item) {
        mDataList.add(position, item);
    }

    /**
     * 是否包含指定类型
     */
    public boolean contains(int type) {
        for (ViewData item : mDataList) {
            if (item.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否包含指定类型和群组
     */
    public boolean contains(String groupId, int type) {
        for (ViewData item : mDataList) {
            if (item.getType() == type && StringUtils.equals(groupId, item.getGroupId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询对应的项目索引
     */
    public int findLastIndex(String groupId, int type) {
        if (mDataList != null && !mDataList.isEmpty()) {
            // Scans from the end, so the highest matching index wins; findIndex scans from the
            // front and returns the lowest one.
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                ViewData item = mDataList.get(i);
                if (item.getType() == type && StringUtils.equals(groupId, item.getGroupId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 查询对应的项目索引
     */
    public int findIndex(String groupId, int type) {
        int total = mDataList.size();
        for (int i = 0; i < total; i++) {
            ViewData item = mDataList.get(i);
            if (item.getType() == type && StringUtils.equals(groupId, item.getGroupId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查询插入位置
     */
    public int findPosition(int type) {
        // Returns the index of the first item whose type is greater than the given type, or the
        // list size if none is. If types are kept ascending, inserting there keeps them ordered:
        // for types [1, 1, 3, 5], findPosition(3) returns 3, which places a new type-3 item after
        // the existing 3 and before the 5. An empty list gives 0.
        int total = mDataList.size();
        for (int i = 0; i < total; i++) {
            ViewData item = mDataList.get(i);
            if (item.getType() > type) {
                return i;
            }
        }
        return total;
    }

    /**
     * 查询项目
     */
    public ViewData findItem(String groupId, int type) {
        for (ViewData item : mDataList) {
            if (item.getType() == type && StringUtils.equals(groupId, item.getGroupId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * 查询项目
     */
    public ViewData findLastItem(String groupId, int type) {
        if (mDataList != null && !mDataList.isEmpty()) {
            for (int i = mDataList.size() - 1; i >= 0; i--) {
                ViewData item = mDataList.get(i);
                if (item.getType() == type && StringUtils.equals(groupId, item.getGroupId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 清理相关布局
     */
    public void clearList(int type) {
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            // Removal goes through the iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            if (iterator.next().getType() == type) {
                iterator.remove();
            }
        }
    }

    /**
     * 清理布局
     */
    public void clearList() {
        mDataList.clear();
    }

    /**
     * 删除群组
     */
    public void deleteGroup(String groupId) {
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            // Matches on group only, so items of every type in that group are removed.
            if (StringUtils.equals(groupId, iterator.next().getGroupId())) {
                iterator.remove();
            }
        }
    }

    /**
     * 删除群组
     */
    public void deleteGroup(String groupId, int type) {
        Iterator<ViewData> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            ViewData item = iterator.next();
            if (item.getType() == type && StringUtils.equals(groupId, item.getGroupId())) {
                iterator.remove();
            }
        }
    }

    /**
     * 删除项目
     */
    public void removeItem(int position) {
        // Out-of-range positions are ignored instead of throwing, including the -1 that the find
        // methods return when nothing matches.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        mDataList.remove(position);
    }

    /**
     * 更新数据
     */
    public void updateList(List<ViewData> newList) {
        // A null or empty newList leaves the adapter empty, because the clear runs first and
        // addList then adds nothing.
        clearList();
        addList(newList);
    }

    /**
     * 添加数据
     */
    public void addList(List<ViewData> newList) {
        if (newList != null && !newList.isEmpty()) {
            mDataList.addAll(newList);
        }
    }

    /**
     * 添加数据
     */
    public void addList(List<ViewData> newList, int max) {
        if (newList != null && !newList.isEmpty()) {
            // Takes at most max items from the front: a 5-item list with max 3 adds items 0 to 2,
            // and a max of 0 or below adds none.
            int total = Math.min(max, newList.size());
            for (int i = 0; i < total; i++) {
                mDataList.add(newList.get(i));
            }
        }
    }

    /**
     * 添加数据
     */
    public void addList(int position, List<ViewData> newList) {
        if (newList != null && !newList.isEmpty()) {
            // Inserts the whole list at position and shifts later items back; a position past the
            // current size throws IndexOutOfBoundsException.
            mDataList.addAll(position, newList);
        }
    }

    /**
     * 获取项目数量
     */
    public int getItemCount(String groupId, int type) {
        int count = 0;
        for (ViewData item : mDataList) {
            if (StringUtils.equals(groupId, item.getGroupId()) && item.getType() == type) {
                count ++;
            }
        }
        return count;
    }

    /**
     * 获取项目数量
     */
    public int getItemCount(int type) {
        int count = 0;
        for (ViewData item : mDataList) {
            if (item.getType() == type) {
                count ++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Routes through the ViewData overload so that a subclass can map data to view types in
        // one place; by default the item's own type is used.
        return getItemViewType(getItem(position));
    }

    public int getItemViewType(ViewData viewData) {
        return viewData.getType();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
