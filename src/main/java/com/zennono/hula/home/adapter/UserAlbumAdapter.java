/*
 * Shows up to three album images on a profile, plus an add tile when the profile is the signed-in
 * user's own and has fewer than three albums. updateList builds the list and marks the add tile
 * with a did of "add". Each UserAlbumViewHolder checks that did to show either the add icon or the
 * image loaded by ImageLoader. Taps on any tile, the add tile included, go to the listener with
 * the tile's adapter position.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.AlbumData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页，相册列表适配器
 */
public class UserAlbumAdapter extends RecyclerView.Adapter<UserAlbumAdapter.UserAlbumViewHolder> {

    private Context mContext;
    private List<AlbumData> mDataList;
    private SimpleOnItemClickListener mListener;
    /**
     * The profile owner's uid, compared against AppData.getUid() to decide whether the add tile is
     * offered.
     */
    private int mUserId;

    public UserAlbumAdapter(Context context,int uid, SimpleOnItemClickListener listener) {
        mDataList = new ArrayList<>();
        mContext = context;
        mUserId = uid;
        mListener = listener;
    }

    public void updateList(List<AlbumData> list) {
        mDataList.clear();
        if (list != null) {
            // Only the first three albums are kept, in the given order.
            int size = Math.min(3, list.size());
            for(int i = 0; i < size; i++) {
                AlbumData data = list.get(i);
                mDataList.add(data);
            }
        }
        // Example: an own profile with 1 album gives [album, add]; another user's profile with 5
        // albums gives the first 3 and no add tile; an own profile with 3 albums gives 3 and no
        // add tile. Nothing is notified here.
        if(mDataList.size() < 3 && mUserId == AppData.getUid()) {
            AlbumData addItemData = new AlbumData();
            addItemData.setDid("add");
            mDataList.add(addItemData);
        }
    }

    @Override
    public UserAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_album_layout, parent, false);
        return new UserAlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserAlbumViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    private AlbumData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * ViewHolder
     */
    public class UserAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private ImageView mAddView;

        UserAlbumViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView)itemView.findViewById(R.id.user_album_image_iv);
            mAddView = (ImageView)itemView.findViewById(R.id.user_album_add_iv);
            itemView.setOnClickListener(this);
        }

        public void bind(AlbumData data) {
            // Calls equals on the item's did, so every album passed in needs a non-null did; a
            // real album whose did is "add" would also render as the add tile.
            if(data.getDid().equals("add")) {
                mImageView.setVisibility(View.GONE);
                mAddView.setVisibility(View.VISIBLE);
            } else {
                mAddView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                ImageLoader.loadHomeAlbum(mContext, data.getUrl(), mImageView);
            }
        }

        @Override
        public void onClick(View v) {
            if(mListener != null) {
                // The listener also receives the add tile's index, for example position 1 after a
                // single album.
                int position = getAdapterPosition();
                mListener.onItemClick(position);
            }
        }
    }
}
