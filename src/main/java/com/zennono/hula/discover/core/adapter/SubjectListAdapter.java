package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.SubjectDBManager;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主题列表 of the plaza, in the order of their index.
 */
public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.SubjectViewHolder> {

    private final Context mContext;
    private final SimpleOnItemClickListener mListener;
    private final List<Subject> mList = new ArrayList<>();

    public SubjectListAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** The subjects stored by the last load, shown until the server answers. */
    public void initData() {
        updateList(SubjectDBManager.getInstance().getList());
        sortList();
    }

    public void updateList(List<Subject> list) {
        mList.clear();
        addList(list);
    }

    public void addList(List<Subject> list) {
        if (list != null) mList.addAll(list);
    }

    public void sortList() {
        Collections.sort(mList, (o1, o2) -> Integer.compare(o1.getIndex(), o2.getIndex()));
    }

    public Subject getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubjectViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_subject_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SubjectViewHolder holder, int position) {
        Subject subject = mList.get(position);
        ImageLoader.loadNormal(mContext, subject.getImage(), holder.mImageView);
        holder.mTitleView.setText(subject.getTitle());
        holder.mContentView.setText(subject.getContent());
    }

    class SubjectViewHolder extends RecyclerView.ViewHolder {

        final ImageView mImageView;
        final TextView mTitleView, mContentView;

        SubjectViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.subject_item_image_iv);
            mTitleView = itemView.findViewById(R.id.subject_item_title_tv);
            mContentView = itemView.findViewById(R.id.subject_item_content_tv);
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() >= 0) mListener.onItemClick(getAdapterPosition());
            });
        }
    }
}
