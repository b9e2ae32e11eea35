package com.zennono.hula.live.voiceLive.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatars of the guests in the current room, a copy of the room's guest list taken by updateData.
 */
public class VoiceRoomGuestAdapter extends RecyclerView.Adapter<VoiceRoomGuestAdapter.GuestViewHolder> {

    private List<Integer> mDataList = new ArrayList<>();
    private SimpleOnItemClickListener mListener;

    public VoiceRoomGuestAdapter(SimpleOnItemClickListener listener) {
        mListener = listener;
    }

    public void updateData() {
        mDataList.clear();
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            mDataList.addAll(liveRoom.getGuestList());
        }
    }

    public int getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public GuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_voice_room_guest_layout, parent, false);
        return new GuestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GuestViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class GuestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mAvatarView;

        GuestViewHolder(View view) {
            super(view);
            mAvatarView = view.findViewById(R.id.voice_room_guest_avatar_iv);
            view.setOnClickListener(this);
        }

        void bind(int uid) {
            UserObject user = Cache.getUserRepository().get(uid);
            if (user != null) {
                ImageLoader.loadSmall(mAvatarView.getContext(), user.getAvatarUrl(), mAvatarView);
            } else {
                ImageLoader.loadDefaultAvatar(mAvatarView.getContext(), mAvatarView);
                Cache.getUserRepository().update(uid);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
