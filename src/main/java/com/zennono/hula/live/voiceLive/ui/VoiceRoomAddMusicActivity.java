/*
 * Lets the user scan the device for audio files, store what is found as live-music rows, and pick
 * tracks to add to the voice room. A scan starts from the menu item, or from a granted permission
 * reply, and shows a dialog. After a delay it runs a MediaAudioHandler query that reports back
 * through mHandler, where the found directories are flattened into LiveMusic rows, inserted and
 * shown. Cancelling the dialog or destroying the screen stops the query and drops every pending
 * callback on mHandler. Choosing rows enables the add button, which flags the selection in the
 * database and returns RESULT_OK.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xview.DividerDecoration;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.PinyinUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomAddMusicAdapter;
import com.zennono.hula.live.voiceLive.window.VoiceRoomMusicScanDialog;
import com.zennono.hula.media.data.MediaData;
import com.zennono.hula.media.data.MediaDirectory;
import com.zennono.hula.media.handler.MediaAudioHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 语音直播间添加音乐界面
 */
public class VoiceRoomAddMusicActivity extends BaseActivity implements SimpleOnItemClickListener, View.OnClickListener {

    /**
     * Delay in milliseconds between showing the scan dialog and starting the query. Both scan
     * entry points post startScanning on mHandler after it, so a cancel within those 2000 ms
     * removes the pending start.
     */
    private static final int SCAN_DELAY_TIME = 2000;

    private VoiceRoomAddMusicAdapter mAdapter;

    private VoiceRoomMusicScanDialog mScanDialog;

    private MediaAudioHandler mMediaHandler;

    /**
     * Bound to the main looper so results change the list on the UI thread. It is both the timer
     * for the delayed scan and the receiver handed to MediaAudioHandler, which is why
     * cancelScanning can clear both with one call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Results are read from the message bundle under the key "result". A null or empty
            // list skips the insert and refresh, but the dialog is still dismissed so it never
            // stays open.
            Bundle bundle = msg.getData();
            List<MediaDirectory> list = bundle.getParcelableArrayList("result");
            if (list != null && !list.isEmpty()) {
                addMusicList(list);
                // updateList takes no data here, so it runs only after the new rows are inserted.
                mAdapter.updateList();
                mAdapter.notifyDataSetChanged();
            }
            dismissLoading();
        }
    };

    private Button mAddButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_room_add_music_layout);

        initActionBar(true, R.string.voice_room_add_music_title);
        createTextMenu(R.string.scan);
        setMenuVisible(true);

        initView();
    }

    private void initView() {

        ViewTools.initStatusBar(this); // 透明状态栏
        ScreenUtils.setStatusBarTransparent(this);

        mAddButton = findView(R.id.voice_room_music_add_button);
        mAddButton.setOnClickListener(this);

        RecyclerView recyclerView = findView(R.id.voice_room_add_music_list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerDecoration divider = new DividerDecoration(this);
        divider.setResource(R.drawable.voice_room_item_divider);
        recyclerView.addItemDecoration(divider);

        mAdapter = new VoiceRoomAddMusicAdapter(this, this);
        mAdapter.updateList();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onMenuItemClick() {
        // Request code 1002 is shared with onRequestPermissionsResult. If the check fails, the
        // scan starts there once that code is granted.
        if (Permissions.check(this, 1002, true)) {
            showLoading();
            mHandler.postDelayed(()
                    -> startScanning(), SCAN_DELAY_TIME);
        }
    }

    /**
     * Each MediaData in each directory becomes one LiveMusic. The row takes the parent's dir, the
     * file path, the file's short name and that name's first letter. Two directories with 3 and 2
     * files give 5 rows, stored in one insertList call; a directory with no files adds nothing.
     */
    private void addMusicList(List<MediaDirectory> list) {
        List<LiveMusic> musicList = new ArrayList<>();
        for (MediaDirectory directory : list) {
            List<MediaData> sublist = directory.getList();
            for (MediaData data : sublist) {
                LiveMusic music = new LiveMusic();
                music.setDir(directory.getDir());
                music.setFile(data.getData());
                music.setName(FileUtils.getFileShortName(data.getData()));
                music.setLetter(PinyinUtils.getFirstLetter(music.getName()));
                musicList.add(music);
            }
        }
        LiveMusicDBManager.getInstance().insertList(musicList);
    }

    // 开始扫描本地音乐
    private void startScanning() {
        // Built lazily and reused across scans until cancelScanning nulls it, so the next scan
        // after a cancel gets a fresh handler.
        if (mMediaHandler == null) {
            mMediaHandler = new MediaAudioHandler(this, mHandler);
        }
        mMediaHandler.startQuery();
    }

    // 取消扫描本地音乐
    private void cancelScanning() {
        if (mMediaHandler != null) {
            mMediaHandler.cancel();
            mMediaHandler = null;
        }
        if (mHandler != null) {
            // A null token removes all callbacks and messages, both a delayed startScanning and an
            // undelivered result.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showLoading() {
        if (mScanDialog == null) {
            mScanDialog = new VoiceRoomMusicScanDialog(this);
        }
        // Cancelling the dialog, for example with back, stops the scan.
        mScanDialog.setOnCancelListener(dialog -> {
            cancelScanning();
        });
        mScanDialog.show();
        mScanDialog.startLoading();
    }

    private void dismissLoading() {
        if (mScanDialog != null) {
            mScanDialog.stopLoading();
            mScanDialog.dismiss();
            // Nulled so the next showLoading builds a new dialog.
            mScanDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed first, so handleMessage cannot run against the destroyed
        // screen.
        cancelScanning();
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        // Position 0 is the select-all row and positive positions are single tracks. A negative
        // position changes nothing but still re-evaluates the button.
        if (position == 0) {
            mAdapter.selectAll();
            mAdapter.notifyDataSetChanged();
        } else if (position > 0) {
            mAdapter.selectItem(position);
            mAdapter.notifyDataSetChanged();
        }
        mAddButton.setEnabled(mAdapter.isSelected());
    }

    @Override
    public void onClick(View v) {
        Collection<LiveMusic> musicList = mAdapter.getSelected();
        // With nothing selected the click does nothing and the screen stays open.
        if (musicList != null && !musicList.isEmpty()) {
            LiveMusicDBManager.getInstance().updateList(musicList, true);
            // Seeds the saved live music only when none is stored: the file of the room's first
            // music. This needs both a live room and a first track.
            if (StringUtils.isEmpty(Prefs.getLiveMusic())) {
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    LiveMusic firstMusic = liveRoom.getFirstMusic();
                    if (firstMusic != null) {
                        Prefs.setLiveMusic(firstMusic.getFile());
                    }
                }
            }
            setResult(RESULT_OK);
            smoothFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002 && Permissions.granted(grantResults)) {
            showLoading();
            if (mHandler != null) {
                mHandler.postDelayed(()
                        -> startScanning(), SCAN_DELAY_TIME);
            }
        }
    }
}
