package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Everyone in the current room, one row each; tapping a row hands its uid to the listener.
 */
public class VoiceRoomGuestWindow extends VoiceRoomWindow {

    private TextView mTitleView;
    private GuestAdapter mAdapter = new GuestAdapter();
    private WindowListener mListener;

    public VoiceRoomGuestWindow(Context context) {
        super(context, R.layout.window_voice_room_guest_layout);
        mTitleView = findView(R.id.voice_room_guest_window_title_tv);
        RecyclerView listView = findView(R.id.voice_room_guest_window_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(mAdapter);
    }

    public void setListener(WindowListener listener) {
        mListener = listener;
    }

    public void updateInfo() {
        updateAdapter();
    }

    public void updateAdapter() {
        mAdapter.mDataList.clear();
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            mAdapter.mDataList.addAll(liveRoom.getGuestList());
        }
        mTitleView.setText(StringUtils.format(R.string.voice_room_guest_window_title, mAdapter.getItemCount()));
        mAdapter.notifyDataSetChanged();
    }

    public interface WindowListener {

        void onGuestClick(int uid);
    }

    private class GuestAdapter extends RecyclerView.Adapter<GuestViewHolder> {

        private List<Integer> mDataList = new ArrayList<>();

        @Override
        public GuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GuestViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_room_guest_user_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(GuestViewHolder holder, int position) {
            holder.bind(mDataList.get(position));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    private class GuestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mNameView;
        private int mUid;

        GuestViewHolder(View view) {
            super(view);
            mAvatarView = view.findViewById(R.id.voice_room_guest_user_avatar_iv);
            mNameView = view.findViewById(R.id.voice_room_guest_user_name_tv);
            view.setOnClickListener(this);
        }

        void bind(int uid) {
            mUid = uid;
            UserObject user = Cache.getUserRepository().get(uid);
            if (user != null) {
                ImageLoader.loadSmall(getContext(), user.getAvatarUrl(), mAvatarView);
                mNameView.setText(Users.getName(user));
            } else {
                ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
                mNameView.setText(null);
                Cache.getUserRepository().update(uid);
            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onGuestClick(mUid);
            }
        }
    }
}
