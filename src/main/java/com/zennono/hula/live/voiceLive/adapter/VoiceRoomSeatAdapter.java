package com.zennono.hula.live.voiceLive.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

/**
 * The 8 seats of the current room, read straight from the room: position p is seat p + 1. A seat
 * shows its user, a free mark or a lock; a speaking user gets a ring.
 */
public class VoiceRoomSeatAdapter extends RecyclerView.Adapter<VoiceRoomSeatAdapter.SeatViewHolder> {

    private static final int SEAT_COUNT = 8;

    private SimpleOnItemClickListener mListener;

    public VoiceRoomSeatAdapter(SimpleOnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Redraws only the speaking rings.
     */
    public void updateVolume() {
        notifyItemRangeChanged(0, SEAT_COUNT, Boolean.TRUE);
    }

    @Override
    public SeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_voice_room_seat_layout, parent, false);
        return new SeatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SeatViewHolder holder, int position) {
        holder.bind(position + 1);
    }

    @Override
    public int getItemCount() {
        return SEAT_COUNT;
    }

    class SeatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View mVolumeView;
        private ImageView mAvatarView;
        private TextView mNameView;

        SeatViewHolder(View view) {
            super(view);
            mVolumeView = view.findViewById(R.id.voice_room_seat_volume_view);
            mAvatarView = view.findViewById(R.id.voice_room_seat_avatar_iv);
            mNameView = view.findViewById(R.id.voice_room_seat_name_tv);
            view.setOnClickListener(this);
        }

        void bind(int seat) {
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            int uid = liveRoom == null ? 0 : liveRoom.getSeatUser(seat);
            if (uid > 0) {
                UserObject user = Cache.getUserRepository().get(uid);
                if (user != null) {
                    ImageLoader.loadSmall(mAvatarView.getContext(), user.getAvatarUrl(), mAvatarView);
                    mNameView.setText(Users.getName(user));
                } else {
                    ImageLoader.loadDefaultAvatar(mAvatarView.getContext(), mAvatarView);
                    mNameView.setText(null);
                    Cache.getUserRepository().update(uid);
                }
                SparseIntArray volumes = liveRoom.getVolumeArray();
                mVolumeView.setVisibility(volumes.get(uid) > 0 && !liveRoom.isMuteAudio(uid)
                        ? View.VISIBLE : View.INVISIBLE);
            } else {
                mAvatarView.setImageResource(uid < 0 ? R.drawable.voice_room_seat_lock : R.drawable.voice_room_seat_free);
                mNameView.setText(String.valueOf(seat));
                mVolumeView.setVisibility(View.INVISIBLE);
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
