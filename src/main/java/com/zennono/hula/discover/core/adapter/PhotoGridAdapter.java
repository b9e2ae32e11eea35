package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.adapter.CommonAdapter;
import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片: up to 9 pictures or one video; an item of type -1 is the "add" cell.
 */
public class PhotoGridAdapter extends CommonAdapter<PhotoGridAdapter.PhotoViewHolder> {

    private static final int MAX_COUNT = 9;

    private final Context mContext;
    private final ArrayList<MediaInfo> mDataList = new ArrayList<>();
    private SimpleOnItemClickListener2 mListener;
    private String mSuffix = "";

    public PhotoGridAdapter(Context context) {
        mContext = context;
    }

    public void setListener(SimpleOnItemClickListener2 listener) {
        mListener = listener;
    }

    /** Suffix of the server thumbnails. */
    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    /** A copy of dataList; null empties the grid. */
    public void setDataList(List<MediaInfo> dataList) {
        mDataList.clear();
        if (dataList != null) mDataList.addAll(dataList);
    }

    /** Adds the "add" cell while pictures may still be added (below 9, no video). */
    public void setAddition() {
        if (mDataList.size() < MAX_COUNT && !containsType(2)) {
            MediaInfo addition = new MediaInfo();
            addition.setType(-1);
            mDataList.add(addition);
        }
    }

    public boolean containsMedia() {
        return containsType(1) || containsType(2);
    }

    public boolean containsType(int type) {
        for (MediaInfo info : mDataList) {
            if (info.getType() == type) return true;
        }
        return false;
    }

    public MediaInfo getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getCount() {
        return Math.min(MAX_COUNT, mDataList.size());
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent) {
        return new PhotoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_nine_grid_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.bind(position, getItem(position));
    }

    public class PhotoViewHolder extends CommonViewHolder implements View.OnClickListener {

        private final ImageView mImageView;
        private final View mArrowView;
        private int mPosition;

        PhotoViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.item_dynamic_nine_grid_iv);
            mArrowView = view.findViewById(R.id.item_dynamic_nine_grid_arrow_view);
            view.setOnClickListener(this);
        }

        void bind(int position, MediaInfo info) {
            mPosition = position;
            mArrowView.setVisibility(info.getType() == 2 ? View.VISIBLE : View.GONE);
            if (info.getType() == -1) {
                mImageView.setImageResource(R.drawable.icon_dynamic_picture_addition);
            } else if (FileUtils.exists(info.getFile())) {
                ImageLoader.loadLocal(mContext, info.getFile(), mImageView);
            } else {
                ImageLoader.loadDynamic(mContext, info.getUrl(), mSuffix, mImageView);
            }
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) mListener.onItemClick(view, mPosition);
        }
    }
}
