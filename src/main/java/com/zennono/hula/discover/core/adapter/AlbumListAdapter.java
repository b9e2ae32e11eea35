/*
 * Holds a mixed list of rows in the inherited mDataList, each wrapped in ViewData with a view
 * type: header (1), camera (2), empty (4) or album entry (10). The add and delete methods only
 * change the list, so the caller has to notify the view afterwards. onCreateViewHolder picks the
 * layout and holder class for each type. onBindViewHolder gives each holder the row above it (null
 * for the first row) before binding the row's own data.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.holder.AlbumViewHolder;
import com.zennono.hula.discover.core.holder.CameraViewHolder;
import com.zennono.hula.discover.core.holder.EmptyViewHolder;
import com.zennono.hula.discover.core.holder.HeaderViewHolder;

import java.util.List;

public class AlbumListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {


    public AlbumListAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * Appends each Dynamic at the end as a type-10 row keyed by its did; a null or empty list adds
     * nothing.
     */
    public void addAlbum(List<Dynamic> dataList){
            if(dataList != null && dataList.size()>0){
                for(Dynamic dynamic:dataList){
                    mDataList.add(new ViewData(dynamic,10,dynamic.getDid()));
                }
            }
    }

    /**
     * Inserts below any fixed rows at the top and returns the index used. The index starts at 0,
     * goes up by one if row 0 is a header, and goes up again if row 1 is a camera row, so header
     * then camera gives 2 and a header alone gives 1.
     */
    public int addAlbum(Dynamic dynamic){
        int position = 0;
        if(getItemCount() > 0 && getItemViewType(0) == 1 ){
            position++;
        }

        if(getItemCount() > 1 && getItemViewType(1) == 2 ){
            position++;
        }

        addItem(position,new ViewData(dynamic,10,dynamic.getDid()));
        return position;
    }

    public void deleteAlbum(String did){
        // Looks up the type-10 row with this did; a negative index means no such row, and nothing
        // is removed.
        int position = findIndex(did,10);
        if(position >= 0){
            mDataList.remove(position);
        }
    }

    /**
     * 获取图片列表
     * @param result 收集
     * @param index 收集截止正序索引
     * @param i 收集截止索引图片数量
     * @return 索引前正序图片数量
     */
    public int getImageList(List<Dynamic> result, int index,int i){
        // Adds every album row's Dynamic to result, including rows after index. The return value
        // adds up the image counts of album rows before index, plus i for the row at index.
        // Example: albums at rows 2 and 3 holding 3 and 4 images, with index 3 and i 1, give 3 + 1
        // = 4.
        int position = 0;
        int size = mDataList.size();
        for(int k=0;k<size;k++){
            ViewData data = mDataList.get(k);
            if(data.getType() == 10){
                Dynamic dynamic = (Dynamic)data.getData();
                if(k<index){
                    position+=dynamic.getImageCount();
                }else if(k == index) {
                    position+=i;
                }
                result.add(dynamic);
            }
        }
        return position;
    }

    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<ViewData> holder = null;

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // A view type not listed here leaves holder null.
        switch (viewType) {
            case 1:
                View header = layoutInflater.inflate(R.layout.item_album_header_layout, parent, false);
                holder = new HeaderViewHolder(header, mListener);
                break;
            case 2:
                View view = layoutInflater.inflate(R.layout.item_moment_camera_layout, parent, false);
                holder = new CameraViewHolder(view, mListener);
                break;
            case 4:
                View empty = layoutInflater.inflate(R.layout.item_dynamic_empty_layout, parent, false);
                holder = new EmptyViewHolder(empty, mListener);
                break;
            case 10:
                View velayout = layoutInflater.inflate(R.layout.item_album_layout, parent, false);
                holder = new AlbumViewHolder(velayout, mListener);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
        // Position 0 has no row above it, so it gets null.
        ViewData last = position <= 0 ? null:getItem(position - 1);
        holder.bindLastItem(last);
        holder.bind(getItem(position),position);
    }
}
