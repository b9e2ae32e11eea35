package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks added to the room's music list, by index letter then name. The current track is
 * marked; in edit state each row shows its delete button.
 */
public class VoiceRoomMusicAdapter extends RecyclerView.Adapter<VoiceRoomMusicAdapter.MusicViewHolder> {

    private Context mContext;
    private SimpleOnItemClickListener2 mListener;
    private List<LiveMusic> mDataList = new ArrayList<>();
    private String mMusic;
    private boolean mEditState;

    public <T extends Context & SimpleOnItemClickListener2> VoiceRoomMusicAdapter(T context) {
        mContext = context;
        mListener = context;
    }

    public void setMusic(String file) {
        mMusic = file;
    }

    public void updateList() {
        mDataList.clear();
        mDataList.addAll(LiveMusicDBManager.getInstance().getAddedList());
        Collections.sort(mDataList, (o1, o2) -> {
            int letter = String.valueOf(o1.getLetter()).compareTo(String.valueOf(o2.getLetter()));
            return letter != 0 ? letter : String.valueOf(o1.getName()).compareTo(String.valueOf(o2.getName()));
        });
    }

    public boolean isEditState() {
        return mEditState;
    }

    public void toggleState() {
        mEditState = !mEditState;
    }

    public void clearList() {
        mDataList.clear();
    }

    /**
     * The first row of the index letter, -1 when none.
     */
    public int getPosition(String letter) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (StringUtils.equals(letter, mDataList.get(i).getLetter())) {
                return i;
            }
        }
        return -1;
    }

    public LiveMusic getItem(int position) {
        return mDataList.get(position);
    }

    public void removeItem(LiveMusic music) {
        mDataList.remove(music);
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_voice_room_music_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        LiveMusic music = getItem(position);
        holder.mNameView.setText(music.getName());
        holder.mNameView.setSelected(StringUtils.equals(mMusic, music.getFile()));
        holder.mDeleteView.setVisibility(mEditState ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mNameView;
        private View mDeleteView;

        MusicViewHolder(View view) {
            super(view);
            mNameView = view.findViewById(R.id.voice_room_music_name_tv);
            mDeleteView = view.findViewById(R.id.voice_room_music_delete_button);
            view.setOnClickListener(this);
            mDeleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
