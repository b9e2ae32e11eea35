package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.local.LocalRepository;
import com.zennono.hula.live.voiceLive.local.RoomLevel;

import java.util.List;

/**
 * The room levels 1-4 to pick from. Levels up to the room's current one are shown disabled and
 * cannot be picked.
 */
public class VoiceRoomLevelAdapter extends RecyclerView.Adapter<VoiceRoomLevelAdapter.LevelViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    private List<RoomLevel> mDataList = LocalRepository.getRoomLevelList();
    private int mRoomLevel;
    private int mSelected = -1;

    public VoiceRoomLevelAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setRoomLevel(int level) {
        mRoomLevel = level;
    }

    public void setSelectedLevel(int levelId) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).id == levelId) {
                setSelected(i);
            }
        }
    }

    public void setSelected(int position) {
        if (getItem(position).id > mRoomLevel) {
            mSelected = position;
        }
    }

    /**
     * The selected position, -1 for none.
     */
    public int getSelected() {
        return mSelected;
    }

    public RoomLevel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_voice_room_level_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        RoomLevel level = getItem(position);
        holder.mImageView.setImageResource(level.image);
        holder.mNameView.setText(level.name);
        holder.itemView.setSelected(position == mSelected);
        holder.itemView.setEnabled(level.id > mRoomLevel);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;
        private TextView mNameView;

        LevelViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.voice_room_level_image_iv);
            mNameView = view.findViewById(R.id.voice_room_level_name_tv);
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
