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
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.msg.VoiceMessageGiftViewHolder;
import com.zennono.hula.live.voiceLive.msg.VoiceMessageTipViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the current room, newest first (item 0), by type: 1 tip, 2 text, 3 image, 4 gift.
 * Row actions: 1 copy a text, 2 open the sender, 3 open an image, 4 close the editor.
 */
public class VoiceRoomMessageAdapter extends RecyclerView.Adapter<BaseViewHolder<VoiceLiveMessage>> {

    private Context mContext;
    private SimpleViewListener mListener;
    private List<VoiceLiveMessage> mDataList = new ArrayList<>();

    public VoiceRoomMessageAdapter(Context context, SimpleViewListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void updateData() {
        mDataList.clear();
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            mDataList.addAll(liveRoom.getMessageList());
        }
    }

    public VoiceLiveMessage getFirst() {
        return mDataList.isEmpty() ? null : mDataList.get(0);
    }

    public VoiceLiveMessage getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public BaseViewHolder<VoiceLiveMessage> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case 1:
                return new VoiceMessageTipViewHolder(
                        inflater.inflate(R.layout.item_voice_room_msg_tip_layout, parent, false), mListener);
            case 3:
                return new ImageViewHolder(
                        inflater.inflate(R.layout.item_voice_room_msg_image_layout, parent, false));
            case 4:
                return new VoiceMessageGiftViewHolder(
                        inflater.inflate(R.layout.item_voice_room_msg_gift_layout, parent, false), mListener);
            default:
                return new TextViewHolder(
                        inflater.inflate(R.layout.item_voice_room_msg_text_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<VoiceLiveMessage> holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Sender avatar and name, shared by text and image rows.
     */
    private abstract class UserViewHolder extends BaseViewHolder<VoiceLiveMessage> implements View.OnClickListener {

        private ImageView mAvatarView;
        private TextView mNameView;

        UserViewHolder(View view) {
            super(view, mListener);
            mAvatarView = view.findViewById(R.id.voice_room_msg_avatar_view);
            mNameView = view.findViewById(R.id.voice_room_msg_title_view);
            mAvatarView.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void bind(VoiceLiveMessage data, int position) {
            UserObject user = Cache.getUserRepository().get(data.getFrom());
            if (user != null) {
                ImageLoader.loadNormal(getContext(), user.getAvatarUrl(), mAvatarView);
                mNameView.setText(Users.getName(user));
            } else {
                ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
                mNameView.setText("");
                Cache.getUserRepository().update(data.getFrom());
            }
        }

        @Override
        public void onClick(View v) {
            onViewAction(v == mAvatarView ? 2 : 4);
        }
    }

    private class TextViewHolder extends UserViewHolder implements View.OnLongClickListener {

        private TextView mTextView;

        TextViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.voice_room_text_msg_content_tv);
            mTextView.setOnLongClickListener(this);
        }

        @Override
        public void bind(VoiceLiveMessage data, int position) {
            super.bind(data, position);
            mTextView.setText(data.getContent());
        }

        @Override
        public boolean onLongClick(View v) {
            onViewAction(1);
            return true;
        }
    }

    private class ImageViewHolder extends UserViewHolder {

        private ImageView mImageView;

        ImageViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.voice_room_image_msg_content_iv);
            mImageView.setOnClickListener(this);
        }

        @Override
        public void bind(VoiceLiveMessage data, int position) {
            super.bind(data, position);
            ImageLoader.loadLiveMsgImage(getContext(), data.getContent(), mImageView);
        }

        @Override
        public void onClick(View v) {
            if (v == mImageView) {
                onViewAction(3, v);
            } else {
                super.onClick(v);
            }
        }
    }
}
