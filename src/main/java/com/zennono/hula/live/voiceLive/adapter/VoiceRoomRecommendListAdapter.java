package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended rooms to follow at once. Every room starts selected; a tap toggles it. The
 * selection is keyed by rid.
 */
public class VoiceRoomRecommendListAdapter extends RecyclerView.Adapter<VoiceRoomRecommendListAdapter.RoomViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    private List<RoomObject> mDataList = new ArrayList<>();
    private SparseIntArray mSelectedArr = new SparseIntArray();

    public VoiceRoomRecommendListAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void updateList(List<RoomObject> list) {
        mDataList.clear();
        mSelectedArr.clear();
        if (list != null) {
            mDataList.addAll(list);
            for (RoomObject room : list) {
                mSelectedArr.put(room.getRid(), 1);
            }
        }
    }

    public RoomObject getItem(int position) {
        return mDataList.get(position);
    }

    public void setSelected(int rid) {
        if (mSelectedArr.indexOfKey(rid) >= 0) {
            mSelectedArr.delete(rid);
        } else {
            mSelectedArr.put(rid, 1);
        }
    }

    public SparseIntArray getSelectedArray() {
        return mSelectedArr;
    }

    public int getSelectedCount() {
        return mSelectedArr.size();
    }

    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_voice_room_recommend_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        RoomObject room = getItem(position);
        ImageLoader.loadLive(mContext, room.getIcon(), "_256x256", holder.mIconView);
        VoiceRoomViews.setVoiceRoomTitle(holder.mTitleView, room.getOwner(), room.getTitle());
        holder.mMemberView.setText(String.valueOf(room.getPeople()));
        holder.mCheckView.setSelected(mSelectedArr.indexOfKey(room.getRid()) >= 0);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconView;
        private TextView mTitleView;
        private TextView mMemberView;
        private ImageView mCheckView;

        RoomViewHolder(View view) {
            super(view);
            mIconView = view.findViewById(R.id.voice_room_recommend_icon_iv);
            mTitleView = view.findViewById(R.id.voice_room_recommend_title_tv);
            mMemberView = view.findViewById(R.id.voice_room_recommend_member_tv);
            mCheckView = view.findViewById(R.id.voice_room_recommend_check_iv);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
