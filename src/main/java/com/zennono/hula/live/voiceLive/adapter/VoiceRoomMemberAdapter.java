package com.zennono.hula.live.voiceLive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.data.VoiceRoomMemberData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of a room (or search results) with their role. A row opens an action bar (delete, make
 * admin, make member); the owner's row has none. Actions: 1 home page, 2 toggle the bar, 3 delete,
 * 4 admin, 5 member.
 */
public class VoiceRoomMemberAdapter extends RecyclerView.Adapter<VoiceRoomMemberAdapter.MemberViewHolder> {

    private Context mContext;
    private SimpleViewListener mListener;
    private List<VoiceRoomMemberData> mDataList = new ArrayList<>();
    private int mOwner;
    private int mActionPosition = -1;

    public VoiceRoomMemberAdapter(Context context, SimpleViewListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setOwner(int owner) {
        mOwner = owner;
    }

    /**
     * The number of rows loaded.
     */
    public int getDataList() {
        return mDataList.size();
    }

    public void updateList(List<VoiceRoomMemberData> list) {
        clearList();
        addList(list);
    }

    public void addList(List<VoiceRoomMemberData> list) {
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    /**
     * Search results come as plain users (role 0) until updateMember fills in their roles.
     */
    public void updateResults(List<SearchResultData> list) {
        clearList();
        if (list != null) {
            for (SearchResultData result : list) {
                mDataList.add(newMember(result.getUid(), 0));
            }
        }
    }

    public void clearList() {
        mDataList.clear();
        mActionPosition = -1;
    }

    public void toggleAction(int position) {
        mActionPosition = mActionPosition == position ? -1 : position;
    }

    public void removeMember(int uid) {
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            if (mDataList.get(i).getUid() == uid) {
                mDataList.remove(i);
            }
        }
        mActionPosition = -1;
    }

    public void updateMember(int uid, int role) {
        updateMember(newMember(uid, role));
    }

    public void updateMember(VoiceRoomMemberData member) {
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getUid() == member.getUid()) {
                mDataList.set(i, member);
            }
        }
    }

    private static VoiceRoomMemberData newMember(int uid, int role) {
        return new VoiceRoomMemberData(JsonUtils.buildJson("uid", uid, "role", role));
    }

    public VoiceRoomMemberData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_voice_room_member_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mNameView;
        private ImageView mRoleImageView;
        private TextView mRoleTextView;
        private View mActionView;

        MemberViewHolder(View view) {
            super(view);
            mAvatarView = view.findViewById(R.id.voice_room_member_avatar_iv);
            mNameView = view.findViewById(R.id.voice_room_member_name_tv);
            mRoleImageView = view.findViewById(R.id.voice_room_member_role_iv);
            mRoleTextView = view.findViewById(R.id.voice_room_member_role_tv);
            mActionView = view.findViewById(R.id.voice_room_member_action_view);
            view.setOnClickListener(this);
            mAvatarView.setOnClickListener(this);
            view.findViewById(R.id.voice_room_member_delete_btn).setOnClickListener(this);
            view.findViewById(R.id.voice_room_member_admin_btn).setOnClickListener(this);
            view.findViewById(R.id.voice_room_member_member_btn).setOnClickListener(this);
        }

        void bind(VoiceRoomMemberData member, int position) {
            UserObject user = Cache.getUserRepository().get(member.getUid());
            if (user != null) {
                ImageLoader.loadSmall(mContext, user.getAvatarUrl(), mAvatarView);
            } else {
                ImageLoader.loadDefaultAvatar(mContext, mAvatarView);
            }
            mNameView.setText(Users.getName(member.getUid()));
            VoiceRoomViews.setVoiceRoomUserRole(mRoleImageView, mRoleTextView, member.getRole());
            boolean open = position == mActionPosition && member.getUid() != mOwner;
            mActionView.setVisibility(open ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int action = 2;
            if (id == R.id.voice_room_member_avatar_iv) {
                action = 1;
            } else if (id == R.id.voice_room_member_delete_btn) {
                action = 3;
            } else if (id == R.id.voice_room_member_admin_btn) {
                action = 4;
            } else if (id == R.id.voice_room_member_member_btn) {
                action = 5;
            }
            int position = getAdapterPosition();
            if (mListener != null && position >= 0) {
                mListener.onAction(action, position, v);
            }
        }
    }
}
