/*
 * Shows the avatars of users who liked something, one XImageView per LikeData. setList stores the
 * caller's list as given; count and items are read from it, and a null list shows nothing. getView
 * reuses convertView and looks each liker up in the user cache. It shows the cached avatar, or the
 * default avatar while asking the repository to update that uid.
 */
package com.zennono.hula.discover.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.LikeData;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.ximage.XImageView;
import com.zennono.hula.discover.R;

import java.util.List;

/**
 * 点赞图像列表
 */
public class LikeGridAdapter extends BaseAdapter {

    private Context mContext;

    private List<LikeData> mList;

    public LikeGridAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<LikeData> list) {
        // Keeps the caller's reference without copying it and does not notify the view.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList==null?0:mList.size();
    }

    @Override
    public LikeData getItem(int position) {
        return mList==null?null:mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_like_icon_layout,parent,false);
        }
        // The cast requires the root view of the inflated layout to be an XImageView.
        XImageView imageView = (XImageView)convertView;
        LikeData data = getItem(position);
        if(data!=null){
            UserObject user = Cache.getUserRepository().get(data.getUid());
            if(user == null){
                ImageLoader.loadDefaultAvatar(mContext,imageView);
                // An uncached user gets the default avatar on this pass; the real avatar is used
                // only by a later getView that finds the user in the cache.
                Cache.getUserRepository().update(data.getUid());
            }else{
                ImageLoader.loadNormal(mContext,user.getAvatarUrl(),imageView);
            }
        }
        return convertView;
    }
}
