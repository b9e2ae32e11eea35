/*
 * Music control panel for the voice room, built on VoiceRoomWindow with its own layout. It shows
 * the current and next song titles, a play/pause icon and a volume bar. The three update methods
 * pull state from Prefs, LiveMusicDBManager and the room from VoiceLiveManager, and the caller
 * must invoke them after that state changes. Button taps and volume drags are only forwarded to
 * WindowListener; the panel itself changes no playback state.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

public class VoiceRoomMusicWindow extends VoiceRoomWindow
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView mMusicStopBtn;

    private ImageView mMusicMenuBtn;

    private TextView mMusicTitleView;

    private TextView mMusicNextView;

    private TextView mMusicVolumeView;

    private SeekBar mMusicSeekBar;

    private ImageView mMusicCenterBtn;

    private ImageView mMusicLeftBtn;

    private ImageView mMusicRightBtn;

    private WindowListener mListener;

    public VoiceRoomMusicWindow(Context context) {
        super(context, R.layout.window_voice_room_music_layout);
        mMusicStopBtn = (ImageView) findView(R.id.voice_room_music_stop_button);
        mMusicMenuBtn = (ImageView) findView(R.id.voice_room_music_menu_button);
        mMusicTitleView = (TextView) findView(R.id.voice_room_music_title_tv);
        mMusicNextView = (TextView) findView(R.id.voice_room_music_next_tv);
        mMusicVolumeView = (TextView) findView(R.id.voice_room_music_volume_tv);
        mMusicSeekBar = (SeekBar) findView(R.id.voice_room_music_volume_seek_bar);
        mMusicCenterBtn = (ImageView) findView(R.id.voice_room_music_center_iv);
        mMusicLeftBtn = (ImageView) findView(R.id.voice_room_music_left_iv);
        mMusicRightBtn = (ImageView) findView(R.id.voice_room_music_right_iv);
        // 初始化事件
        mMusicStopBtn.setOnClickListener(this);
        mMusicMenuBtn.setOnClickListener(this);
        mMusicCenterBtn.setOnClickListener(this);
        mMusicLeftBtn.setOnClickListener(this);
        mMusicRightBtn.setOnClickListener(this);
        mMusicSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * The current song id comes from Prefs. When it is empty, neither label is touched and both
     * keep their previous text.
     */
    public void updateMusicInfo() {
        String musicId = Prefs.getLiveMusic();
        if (!StringUtils.isEmpty(musicId)) {
            LiveMusicDBManager manager = LiveMusicDBManager.getInstance();
            LiveMusic music = manager.getItem(musicId);
            // A song id missing from the database clears the title.
            mMusicTitleView.setText(music == null ? null : music.getName());
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            // The next title is only refreshed while a room exists, so without a room it keeps its
            // old text.
            if (liveRoom != null) {
                LiveMusic nextMusic = liveRoom.getNextMusic(musicId);
                mMusicNextView.setText(nextMusic != null ? nextMusic.getName() : null);
            }
        }
    }

    public void updateMusicState() {
        IVoiceLiveRoom voiceLiveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (voiceLiveRoom != null) {
            // State 1 shows the pause image; any other state, or none reported, shows the play
            // image.
            if (voiceLiveRoom.getMusicState() == 1) {
                mMusicCenterBtn.setImageResource(R.drawable.voice_room_music_pause_button);
            } else {
                mMusicCenterBtn.setImageResource(R.drawable.voice_room_music_play_button);
            }
        }
    }

    public void updateMusicVolume() {
        IVoiceLiveRoom voiceLiveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (voiceLiveRoom != null) {
            // The room volume goes straight into the seek bar's progress and the percent text; a
            // volume of 60 sets progress 60 and formats 60 into percent_number.
            int volume = voiceLiveRoom.getMusicVolume();
            // A programmatic setProgress reaches onProgressChanged with fromUser false, so
            // refreshing from the room does not report a change back to the listener.
            mMusicSeekBar.setProgress(volume);
            mMusicVolumeView.setText(StringUtils.format(R.string.percent_number, volume));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each button maps to one listener method; with no listener set, taps do nothing.
        if (id == R.id.voice_room_music_stop_button) {
            if (mListener != null) {
                mListener.onStopButtonClick();
            }
        } else if (id == R.id.voice_room_music_menu_button) {
            if (mListener != null) {
                mListener.onMenuButtonClick();
            }
        } else if (id == R.id.voice_room_music_center_iv) {
            if (mListener != null) {
                mListener.onCenterButtonClick();
            }
        } else if (id == R.id.voice_room_music_left_iv) {
            if (mListener != null) {
                mListener.onLeftButtonClick();
            }
        } else if (id == R.id.voice_room_music_right_iv) {
            if (mListener != null) {
                mListener.onRightButtonClick();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user update the text and notify. Every intermediate progress step is
        // reported, not just the final position on release.
        if (fromUser) {
            mMusicVolumeView.setText(StringUtils.format(R.string.percent_number, progress));
            if (mListener != null) {
                mListener.onSeekBarChanged(progress);
            }
        }
    }

    /**
     * Intentionally empty: changes are already reported per step in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Replaces any earlier listener; passing null silences all callbacks.
     */
    public void setListener(WindowListener listener) {
        mListener = listener;
    }

    public interface WindowListener {

        void onStopButtonClick();

        void onMenuButtonClick();

        void onCenterButtonClick();

        void onLeftButtonClick();

        void onRightButtonClick();

        void onSeekBarChanged(int volume);

    }

}
