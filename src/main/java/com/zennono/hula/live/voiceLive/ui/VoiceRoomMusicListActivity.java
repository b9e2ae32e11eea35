/*
 * Shows the voice room's saved music list and lets the user pick a track, add tracks or remove
 * them. Picking an existing file stores its path in Prefs and returns it to the caller as the
 * "result" extra with RESULT_OK. The menu switches the adapter between browse and edit modes, and
 * the bottom button follows that mode: it adds music in browse mode and clears all music in edit
 * mode. Whenever the current music is removed, Prefs falls back to the live room's first music, if
 * a room and a first music exist. After every list change the adapter is refreshed and the empty
 * view is checked again.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.SlideIndexBar;
import com.zennono.hula.core.ui.widgets.xview.DividerDecoration;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomMusicAdapter;

public class VoiceRoomMusicListActivity
        extends BaseActivity
        implements View.OnClickListener, SimpleOnItemClickListener2, SlideIndexBar.OnIndexChangeListener {

    /*列表*/
    private LinearLayoutManager mLayoutManager;
    /**
     * Holds both the rows and the edit flag. Each change made below is followed by an explicit
     * notifyDataSetChanged.
     */
    private VoiceRoomMusicAdapter mAdapter;

    /*控件*/
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private Button mButton;
    /**
     * Built on the first delete request and reused after that; dismissed and released in
     * onDestroy.
     */
    private MessageDialog mDeleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_music_list_layout);
        initView();
        initActionBar(true, R.string.voice_room_my_music_title);
        createTextMenu(R.string.edit);
        setMenuVisible(true);
        // Runs after initView because it reads mAdapter. The empty view is refreshed here and
        // whenever the list changes.
        checkEmptyView();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mRecyclerView = findView(R.id.voice_room_music_list_rv);
        mEmptyView = findView(R.id.voice_room_music_empty_view);
        mButton = findView(R.id.voice_room_music_button);
        mButton.setOnClickListener(this);

        SlideIndexBar indexBar = findView(R.id.voice_room_music_index_bar);
        indexBar.setOnIndexChangeListener(this);
        indexBar.setTextSize(ScreenUtils.dipToPx(this, 12));
        indexBar.setTextColor(ContextCompat.getColor(this, R.color.white_80));
        indexBar.setBackground2(ContextCompat.getColor(this, R.color.black_50));
        indexBar.bind((TextView) findView(R.id.view_common_index_tip));

        DividerDecoration decoration = new DividerDecoration(this);
        decoration.setResource(R.drawable.voice_room_item_divider);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new VoiceRoomMusicAdapter(this);
        // The adapter is handed the file path saved in Prefs before updateList fills the rows.
        mAdapter.setMusic(Prefs.getLiveMusic());
        mAdapter.updateList();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void checkEmptyView() {
        // The empty view is shown only when the adapter has no items; for example, a count of 0
        // gives VISIBLE and a count of 3 gives GONE.
        mEmptyView.setVisibility(mAdapter.getItemCount() > 0
                ? View.GONE : View.VISIBLE);
    }

    private void toggleEditState() {
        // Reads the adapter's state after it has been flipped, so it must run after toggleState.
        // In edit mode the menu reads cancel and the button clears music; otherwise they read edit
        // and add music.
        if (mAdapter.isEditState()) {
            setMenuTitle(R.string.cancel);
            mButton.setText(R.string.voice_room_clear_music);

        } else {
            setMenuTitle(R.string.edit);
            mButton.setText(R.string.voice_room_add_music);
        }
    }

    @Override
    public void onIndexChanged(int position, String index) {
        // Index 0 always scrolls to the top, and the scroll is posted to the RecyclerView's
        // message queue rather than run at once.
        if (position == 0) {
            mRecyclerView.post(() -> mLayoutManager.scrollToPositionWithOffset(0, 0));
        } else {
            // Other indexes are looked up in the adapter; a negative result means no row matches,
            // and the list stays where it is.
            position = mAdapter.getPosition(index);
            if (position >= 0) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Override
    public void onMenuItemClick() {
        mAdapter.toggleState();
        mAdapter.notifyDataSetChanged();
        toggleEditState();
    }

    @Override
    public void onClick(View v) {
        // In edit mode the button clears everything: the database is updated with false for all
        // entries, the saved music is reset and the adapter list is emptied.
        if (mAdapter.isEditState()) {
            LiveMusicDBManager.getInstance().updateAll(false);
            Prefs.setLiveMusic(null);
            mAdapter.clearList();
            mAdapter.notifyDataSetChanged();
            checkEmptyView();

        } else {
            // 208 is the request code that onActivityResult checks before it reloads the list.
            Navigation.startVoiceRoomAddMusicActivity(this, 208);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        if (v.getId() == R.id.voice_room_music_delete_button) {
            showDeleteDialog(position);

        } else {
            LiveMusic liveMusic = mAdapter.getItem(position);
            // The track is returned only if its file still exists; this path saves it as the
            // current music and closes the screen.
            if (FileUtils.exists(liveMusic.getFile())) {
                Prefs.setLiveMusic(liveMusic.getFile());

                Intent intent = new Intent();
                intent.putExtra("result", liveMusic.getFile());
                setResult(RESULT_OK, intent);
                smoothFinish();

            } else {
                // A missing file is deleted from the database and dropped from the list, and the
                // screen stays open.
                showToast(R.string.file_not_exist_or_error);
                LiveMusicDBManager.getInstance().deleteItem(liveMusic.getFile());
                if (TextUtils.equals(liveMusic.getFile(), Prefs.getLiveMusic())) {
                    Prefs.setLiveMusic(null);
                }

                // Covers both a cleared selection and one that was already empty; the first music
                // of the current live room becomes the new selection.
                if (StringUtils.isEmpty(Prefs.getLiveMusic())) {
                    IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                    if (liveRoom != null) {
                        LiveMusic music = liveRoom.getFirstMusic();
                        if (music != null) {
                            Prefs.setLiveMusic(music.getFile());
                        }
                    }
                }

                mAdapter.removeItem(liveMusic);
                mAdapter.notifyDataSetChanged();
                checkEmptyView();
            }
        }
    }

    private void showDeleteDialog(int position) {
        LiveMusic liveMusic = mAdapter.getItem(position);
        // The button labels are set only once; content and listener are replaced on every call.
        if (mDeleteDialog == null) {
            mDeleteDialog = new MessageDialog(this);
            mDeleteDialog.setCancelable(true);
            mDeleteDialog.setCancelBtn(R.string.cancel);
            mDeleteDialog.setConfirmBtn(R.string.confirm);
        }

        mDeleteDialog.setContent(StringUtils
                .format(R.string.voice_room_delete_music_tip, liveMusic.getName()));
        // The listener is replaced on every call, so confirming acts on the row that opened the
        // dialog, not on an earlier one.
        mDeleteDialog.setOnDialogConfirmListener(() -> {
            // Unlike the missing-file path, this calls updateItem with false rather than deleting
            // the database entry.
            LiveMusicDBManager.getInstance().updateItem(liveMusic.getFile(), false);
            if (TextUtils.equals(liveMusic.getFile(), Prefs.getLiveMusic())) {
                Prefs.setLiveMusic(null);
            }

            if (StringUtils.isEmpty(Prefs.getLiveMusic())) {
                IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                if (liveRoom != null) {
                    LiveMusic music = liveRoom.getFirstMusic();
                    if (music != null) {
                        Prefs.setLiveMusic(music.getFile());
                    }
                }
            }

            mAdapter.removeItem(liveMusic);
            mAdapter.notifyDataSetChanged();
            checkEmptyView();
        });

        mDeleteDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-music screen reloads the list from its source.
        if (requestCode == 208 && resultCode == RESULT_OK) {
            mAdapter.updateList();
            mAdapter.notifyDataSetChanged();
            checkEmptyView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, Back leaves edit mode and consumes the key instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAdapter.isEditState()) {
            mAdapter.toggleState();
            mAdapter.notifyDataSetChanged();
            toggleEditState();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes so it does not outlive its window.
        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
            mDeleteDialog = null;
        }

        super.onDestroy();
    }
}
