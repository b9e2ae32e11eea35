package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's scanned tracks to pick from. Row 0 selects or clears all; track rows start at 1.
 */
public class VoiceRoomAddMusicAdapter extends RecyclerView.Adapter<VoiceRoomAddMusicAdapter.MusicViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener mListener;
    private List<LiveMusic> mDataList = new ArrayList<>();
    private Set<LiveMusic> mSelected = new LinkedHashSet<>();

    public VoiceRoomAddMusicAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void updateList() {
        mDataList.clear();
        mSelected.clear();
        mDataList.addAll(LiveMusicDBManager.getInstance().getLocalList());
    }

    public void selectAll() {
        if (mSelected.size() == mDataList.size()) {
            mSelected.clear();
        } else {
            mSelected.addAll(mDataList);
        }
    }

    public void selectItem(int position) {
        LiveMusic music = mDataList.get(position - 1);
        if (!mSelected.remove(music)) {
            mSelected.add(music);
        }
    }

    public boolean isSelected() {
        return !mSelected.isEmpty();
    }

    public Collection<LiveMusic> getSelected() {
        return mSelected;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_voice_room_add_music_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        if (position == 0) {
            holder.mNameView.setText(R.string.voice_room_select_all_music);
            holder.mNameView.setSelected(!mDataList.isEmpty() && mSelected.size() == mDataList.size());
        } else {
            LiveMusic music = mDataList.get(position - 1);
            holder.mNameView.setText(music.getName());
            holder.mNameView.setSelected(mSelected.contains(music));
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + 1;
    }

    class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameView;

        MusicViewHolder(View view) {
            super(view);
            mNameView = view.findViewById(R.id.voice_room_add_music_name_tv);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(getAdapterPosition());
        }
    }
}
