package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.BuyLiveThemeRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserLiveThemeListRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomThemeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Room themes of room "id", the current one ("theme_id") marked, those the user bought (-76) owned.
 * A tap on a free or owned theme sets it for the room (-78 themeId) and tells the room; a tap on
 * another buys it (-80 themeId) for its price, or prompts when the gold or diamonds are short.
 */
public class VoiceRoomThemesActivity extends BaseActivity implements SimpleOnItemClickListener {

    private VoiceRoomThemeAdapter mAdapter;
    private int mRoomId;
    private boolean mRequesting;
    private AssetsPromptDialog mPromptDialog;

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
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                mAdapter.updateOwnedList(((GetUserLiveThemeListRespData) resp).getList());
                mAdapter.notifyDataSetChanged();
            }
        }, (byte) -76, CommonGeneralReqData.newInstance());
    }

    @Override
    public void onItemClick(int position) {
        if (mRequesting || position < 0) {
            return;
        }
        LiveTheme theme = mAdapter.getItem(position);
        if (theme.getType() != 1 && !mAdapter.isOwner(theme.getTid())) {
            buyTheme(theme);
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

    /** Price {"type": 1 gold / 2 diamond, "count"}; other types buy nothing. */
    private void buyTheme(LiveTheme theme) {
        JSONObject price = JsonUtils.parseJsonObj(theme.getPrice());
        int type = price.optInt("type");
        int count = price.optInt("count");
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1 ? !AppData.isEnoughGold(count) : !AppData.isEnoughDiamond(count)) {
            showPromptDialog(type);
            return;
        }
        mRequesting = true;
        showLoadingDialog(R.string.dispose_now);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("themeId", theme.getTid());
        API.liveApi((code, resp) -> {
            mRequesting = false;
            dismissLoadingDialog();
            if (!resp.isSuccess()) {
                showToast(R.string.voice_room_themes_buy_failed);
                return;
            }
            BuyLiveThemeRespData bought = (BuyLiveThemeRespData) resp;
            AppData.updateCurrency(bought.getDiamond(), bought.getGold());
            UserEvent event = new UserEvent();
            event.setId(2004);
            EventBus.getDefault().post(event);
            if (bought.isResult()) {
                mAdapter.addTheme(theme.getTid(), bought.getExpireTime());
                mAdapter.notifyDataSetChanged();
            } else {
                showPromptDialog(type);
            }
        }, (byte) -80, data);
    }

    private void showPromptDialog(int type) {
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(this);
        }
        mPromptDialog.setContentTip(type);
        // 0 opens the task list and 1 the store, as on the gift screen.
        mPromptDialog.setListener(option -> {
            if (option == 0) {
                Navigation.startTaskListActivity(this, 0);
            } else {
                Navigation.startStoreActivity(this);
            }
        });
        mPromptDialog.show();
    }
}
