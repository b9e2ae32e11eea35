package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

/**
 * Card of the current room: icon, title, number and description, with follow and membership
 * buttons for guests and the settings entry for the owner and admins.
 */
public class VoiceRoomInfoWindow extends VoiceRoomWindow implements View.OnClickListener {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mIdView;
    private TextView mContentView;
    private View mSettingView;
    private Button mFollowBtn;
    private Button mJoinBtn;

    private WindowListener mListener;

    public VoiceRoomInfoWindow(Context context) {
        super(context, R.layout.window_voice_room_info_layout);
        mIconView = findView(R.id.voice_room_info_window_icon_iv);
        mTitleView = findView(R.id.voice_room_info_window_title_tv);
        mIdView = findView(R.id.voice_room_info_window_id_tv);
        mContentView = findView(R.id.voice_room_info_window_content_tv);
        mSettingView = findView(R.id.voice_room_info_window_setting_iv);
        mFollowBtn = findView(R.id.voice_room_info_window_follow_btn);
        mJoinBtn = findView(R.id.voice_room_info_window_join_btn);
        mIconView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mJoinBtn.setOnClickListener(this);
    }

    public void setListener(WindowListener listener) {
        mListener = listener;
    }

    /**
     * Owners and admins (role 1-2) see settings; the owner has no follow or membership buttons.
     */
    public void updateInfo() {
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            ImageLoader.loadLive(getContext(), info.getIcon(), "_256x256", mIconView);
            VoiceRoomViews.setVoiceRoomTitle(mTitleView, info.getOwner(), info.getTitle());
            VoiceRoomViews.setVoiceRoomId(mIdView, info.getRoomId());
            mContentView.setText(info.getContent());
            boolean owner = info.getOwner() == AppData.getUid();
            int role = info.getRole();
            mSettingView.setVisibility(owner || role == 1 || role == 2 ? View.VISIBLE : View.GONE);
            mFollowBtn.setVisibility(owner || info.isFollow() || info.isJoin() ? View.GONE : View.VISIBLE);
            mJoinBtn.setVisibility(owner ? View.GONE : View.VISIBLE);
            mJoinBtn.setText(info.isJoin() ? R.string.voice_room_info_quit_button : R.string.voice_room_info_join_button);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.voice_room_info_window_icon_iv) {
            mListener.onAvatarButtonClick(v);
        } else if (id == R.id.voice_room_info_window_setting_iv) {
            dismiss();
            mListener.onSettingButtonClick();
        } else if (id == R.id.voice_room_info_window_follow_btn) {
            mListener.onFollowButtonClick();
        } else if (id == R.id.voice_room_info_window_join_btn) {
            mListener.onJoinButtonClick();
        }
    }

    public interface WindowListener {

        void onAvatarButtonClick(View view);

        void onSettingButtonClick();

        void onFollowButtonClick();

        void onJoinButtonClick();
    }
}
