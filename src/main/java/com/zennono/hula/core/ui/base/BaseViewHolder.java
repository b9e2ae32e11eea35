/*
 * Base for RecyclerView holders that keep their item view and forward user actions to a
 * SimpleViewListener. Subclasses implement bind, and onViewAction reports an action code together
 * with the holder's adapter position.
 */
package com.zennono.hula.core.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.simple.SimpleViewListener;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private View mItemView;
    /**
     * Null with the one-argument constructor, in which case onViewAction does nothing.
     */
    private SimpleViewListener mListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
    }

    public BaseViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView);
        mItemView = itemView;
        mListener = listener;
    }

    /**
     * 设置数据
     */
    public abstract void bind(T item, int position);

    /**
     * 设置最后一项数据
     */
    public void bindLastItem(T item) {

    }

    /**
     * 获取高度
     */
    protected int getHeight() {
        // View.getHeight returns 0 until the item view has been laid out.
        return mItemView.getHeight();
    }

    /**
     * 获取上下文
     */
    protected Context getContext() {
        return mItemView.getContext();
    }

    /**
     * 获取视图
     */
    protected View getItemView() {
        return mItemView;
    }

    /**
     * 操作
     */
    protected void onViewAction() {
        // Reports action code 0 with no extra params.
        onViewAction(0);
    }

    /**
     * 操作
     */
    protected void onViewAction(int action, Object ...params) {
        if (mListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) once the holder is no longer
            // bound, and that value is passed on unchanged.
            mListener.onAction(action, getAdapterPosition(), mItemView, params);
        }
    }
}
