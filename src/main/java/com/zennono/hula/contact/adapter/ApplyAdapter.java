/*
 * Shows each ApplyItem as a single avatar image, with every row sharing one click listener
 * supplied by the caller. updateList stores the caller's list object itself, and the adapter reads
 * it on each count and bind.
 */
package com.zennono.hula.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.contact.R;
import com.zennono.hula.contact.data.ApplyItem;
import com.zennono.hula.core.tools.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ApplyAdapter extends RecyclerView.Adapter<ApplyAdapter.ApplyHolder> {

    private Context mContext;
    private List<ApplyItem> mDataList;
    private View.OnClickListener mListener;

    public ApplyAdapter(Context context, View.OnClickListener listener) {
        mContext = context;
        mDataList = new ArrayList<>();
        mListener = listener;
    }

    public void updateList(List<ApplyItem> list) {
        mDataList = list;
    }

    @Override
    public ApplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_new_apply_layout, parent, false);
        return new ApplyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ApplyHolder holder, int position) {
        holder.bind(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list passed to updateList counts as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    class ApplyHolder extends RecyclerView.ViewHolder {

        private ImageView icon_iv;

        ApplyHolder(View itemView) {
            super(itemView);

            // The inflated layout's root view is itself the image, so it is cast rather than
            // looked up by id.
            icon_iv = (ImageView) itemView;
            // The shared listener receives the clicked row view, not a position or item.
            itemView.setOnClickListener(mListener);
        }

        public void bind(ApplyItem item) {
            ImageLoader.loadNormal(mContext, item.getAvatar(), icon_iv);
        }
    }
}
