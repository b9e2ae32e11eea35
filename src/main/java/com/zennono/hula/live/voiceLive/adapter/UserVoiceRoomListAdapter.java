package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.List;

/**
 * The user's rooms in three groups, each under a title row: owned ("group_3", with a create row
 * when there is none), joined ("group_2") and followed ("group_1"). Rooms are type 1 rows. Actions:
 * 1 create a room, 2 open the room of the row.
 */
public class UserVoiceRoomListAdapter extends BaseViewAdapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ROOM = 1;
    private static final int TYPE_CREATE = 2;

    public UserVoiceRoomListAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    public void addOwnerRoomList(List<RoomObject> list) {
        addItem(new ViewData<>(R.string.voice_room_user_list_owner, TYPE_TITLE, "group_3"));
        if (list == null || list.isEmpty()) {
            addItem(new ViewData<>(null, TYPE_CREATE, "group_3"));
        } else {
            addRooms(list, "group_3");
        }
    }

    public void addJoinedRoomList(List<RoomObject> list) {
        addGroup(list, "group_2", R.string.voice_room_user_list_joined);
    }

    public void addFollowedRoomList(List<RoomObject> list) {
        addGroup(list, "group_1", R.string.voice_room_user_list_followed);
    }

    /**
     * Pages of a group append to it; the title row comes with its first page.
     */
    private void addGroup(List<RoomObject> list, String groupId, int title) {
        if (findIndex(groupId, TYPE_TITLE) < 0) {
            addItem(new ViewData<>(title, TYPE_TITLE, groupId));
        }
        addRooms(list, groupId);
    }

    private void addRooms(List<RoomObject> list, String groupId) {
        for (RoomObject room : list) {
            addItem(new ViewData<>(room, TYPE_ROOM, groupId));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_TITLE:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_voice_room_list_title_layout, parent, false)) {
                };
            case TYPE_CREATE:
                View view = inflater.inflate(R.layout.item_voice_room_create_layout, parent, false);
                view.setOnClickListener(v -> mListener.onAction(1, -1, v));
                return new RecyclerView.ViewHolder(view) {
                };
            default:
                return new RoomViewHolder(inflater.inflate(R.layout.item_voice_room_item_layout2, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewData item = getItem(position);
        if (holder instanceof RoomViewHolder) {
            ((RoomViewHolder) holder).bind((RoomObject) item.getData());
        } else if (item.getType() == TYPE_TITLE) {
            ((TextView) holder.itemView.findViewById(R.id.item_voice_room_list_title_text_tv))
                    .setText((Integer) item.getData());
        }
    }

    class RoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mIconView, mLevelView, mFlagView;
        private TextView mTitleView, mTagView, mMemberView;

        RoomViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mIconView = view.findViewById(R.id.voice_room_item_icon_iv);
            mLevelView = view.findViewById(R.id.voice_room_item_level_iv);
            mTitleView = view.findViewById(R.id.voice_room_item_title_tv);
            mFlagView = view.findViewById(R.id.voice_room_item_flag_tv);
            mTagView = view.findViewById(R.id.voice_room_item_tag_tv);
            mMemberView = view.findViewById(R.id.voice_room_item_member_tv);
        }

        void bind(RoomObject room) {
            ImageLoader.loadLive(mContext, room.getIcon(), "_256x256", mIconView);
            VoiceRoomViews.setVoiceRoomTitle(mTitleView, room.getOwner(), room.getTitle());
            VoiceRoomViews.setVoiceRoomLevel(mLevelView, room.getDecorId());
            VoiceRoomViews.setVoiceRoomTag(mTagView, room.getTag());
            VoiceRoomViews.setVoiceRoomFlag(mFlagView, room.getCode());
            mMemberView.setText(String.valueOf(room.getPeople()));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onAction(2, getAdapterPosition(), v);
            }
        }
    }
}
