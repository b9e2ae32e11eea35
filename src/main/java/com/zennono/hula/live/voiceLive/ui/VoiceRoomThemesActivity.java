package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomThemeAdapter;

/**
 * Room themes of room "id", the current one ("theme_id") marked. A tap on an owned theme sets it
 * for the room (-78 themeId) and tells the room; themes for sale are not sold here.
 */
public class VoiceRoomThemesActivity extends BaseActivity implements SimpleOnItemClickListener {

    private VoiceRoomThemeAdapter mAdapter;
    private int mRoomId;
    private boolean mRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_themes_layout);
        initActionBar(true, R.string.voice_room_themes_title);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mRoomId = getIntent().getIntExtra("id", 0);
        mAdapter = new VoiceRoomThemeAdapter(this);
        mAdapter.setSelected(getIntent().getIntExtra("theme_id", 0));
        RecyclerView listView = findView(R.id.voice_room_themes_list_view);
        listView.setLayoutManager(new GridLayoutManager(this, 2));
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {
        if (mRequesting || position < 0) {
            return;
        }
        LiveTheme theme = mAdapter.getItem(position);
        if (theme.getType() != 1 && !mAdapter.isOwner(theme.getTid())) {
            showToast(R.string.voice_room_themes_not_owned);
            return;
        }
        mRequesting = true;
        showLoadingDialog(R.string.dispose_now);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("lrid", mRoomId);
        data.putInt("themeId", theme.getTid());
        API.liveApi((code, resp) -> {
            mRequesting = false;
            dismissLoadingDialog();
            if (resp.isSuccess() && ((ResultRespData) resp).isResult()) {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null && live.getRoomId() == mRoomId) {
                    live.updateRoomTheme(theme.getTid());
                }
                mAdapter.setSelected(theme.getTid());
                mAdapter.notifyDataSetChanged();
            } else {
                showToast(R.string.voice_room_themes_failed);
            }
        }, (byte) -78, data);
    }
}
