/*
 * Feeds a grid of at most four media thumbnails from a list of MediaInfo, where each cell shows
 * either an image or a video marked with an arrow overlay. setDataList copies the caller's items
 * into an internal list, and getCount caps the number of cells at MAX_COUNT. onBindViewHolder
 * hands each position's item to the holder's bind, which picks the overlay and the image source
 * from the item's type. Clicks report the bound position through the listener given to
 * setListener.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.ui.widgets.adapter.CommonAdapter;
import com.zennono.hula.core.ui.widgets.adapter.CommonViewHolder;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends CommonAdapter<AlbumGridAdapter.NineGridViewHolder> {

    private Context mContext;

    private ArrayList<MediaInfo> mDataList;

    private SimpleOnItemClickListener2 mListener;

    /**
     * Caps only the cell count: with 9 items the grid shows 4 cells, but getItem and getList still
     * reach all 9.
     */
    private static final int MAX_COUNT = 4;

    /**
     * Starts as an empty string and is passed on only when the image has to come from its URL,
     * because neither the item's file nor the cached copy exists.
     */
    private String mSuffix;

    public AlbumGridAdapter(Context context) {
        mContext = context;
        mSuffix = "";
        mDataList = new ArrayList<>();
    }

    /**
     * 注册点击事件
     * @param listener 点击事件接口
     */
    public void setListener(SimpleOnItemClickListener2 listener) {
        mListener = listener;
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    /**
     * 设置所有的图片数据
     * @param dataList 所有图片列表
     */
    public void setDataList(List<MediaInfo> dataList) {
        // Clearing first makes each call replace the contents rather than append to them, and a
        // null argument leaves the adapter empty.
        mDataList.clear();
        if(dataList != null) mDataList.addAll(dataList);
    }

    /**
     * Scans the whole list, not just the shown cells, and keeps only items whose type is above
     * zero; the result is a new list each call.
     */
    public ArrayList<MediaInfo> getList() {
        ArrayList<MediaInfo> result = new ArrayList<>();
        for(MediaInfo info:mDataList){
            if(info.getType()>0) result.add(info);
        }
        return result;
    }


    @Override
    public int getCount() {
        // Example: 2 items give 2 cells, and 7 items give 4.
        return Math.min(MAX_COUNT,mDataList == null ? 0:mDataList.size());
    }

    /**
     * 获取数据列表中的数据项
     * @param position 所需数据的位置
     * @return 对应的数据
     */
    public MediaInfo getItem(int position) {
        // There is no bounds check, so the position must be below the list size.
        return mDataList.get(position);
    }

    @Override
    public NineGridViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_photo_layout,parent,false);
        return new NineGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NineGridViewHolder holder, int position) {
        MediaInfo info = getItem(position);
        holder.bind(position,info);
    }

    public class NineGridViewHolder extends CommonViewHolder implements View.OnClickListener{

        private int mPosition;

        private ImageView mImageView;

        private ImageView mArrowView;

        NineGridViewHolder(View view){
            super(view);
            mImageView = (ImageView)view.findViewById(R.id.item_dynamic_photo_iv);
            mArrowView = (ImageView)view.findViewById(R.id.item_dynamic_photo_arrow_view);
            view.setOnClickListener(this);
        }

        /**
         * 视图绑定数据
         * @param position 数据位置
         */
        public void bind(int position,MediaInfo info) {
            mPosition = position;

            // For a null item the position is still stored, so a click still reports it, but the
            // views keep whatever this recycled cell showed before.
            if(info == null) return;

            int type = info.getType();
            // Type 1 loads the image with the arrow hidden, type 2 loads it with the arrow shown,
            // and any other type shows the placeholder.
            switch (type){
                case 1: //图片
                    mArrowView.setVisibility(View.GONE);
                    loadImage(info);
                    break;
                case 2: //视频
                    mArrowView.setVisibility(View.VISIBLE);
                    loadImage(info);
                    break;
                default:
                    mArrowView.setVisibility(View.GONE);
                    ImageLoader.loadPlaceHolder(mContext,mImageView);
                    break;
            }

        }

        /**
         * Tries three sources in order and uses the first that exists: the item's own file, then
         * the cache file that LocalCache maps from its URL, and otherwise the URL itself with
         * mSuffix.
         */
        private void loadImage(MediaInfo info){
            if(FileUtils.exists(info.getFile())){
                ImageLoader.loadLocal(mContext,info.getFile(),mImageView);
            }else{
                String path = LocalCache.image(info.getUrl());
                if(FileUtils.exists(path)){
                    ImageLoader.loadLocal(mContext,path,mImageView);
                }else{
                    ImageLoader.loadDynamic(mContext,info.getUrl(),mSuffix,mImageView);
                }
            }
        }

        @Override
        public void onClick(View view) {
            // mPosition comes from the last bind, so the click refers to the item this cell
            // currently shows.
            if(mListener!=null) mListener.onItemClick(view,mPosition);
        }
    }
}
