/*
 * Lets the user pick a voice-room level from a two-column grid, then either creates a new room or
 * upgrades an existing one at that level, depending on the operation passed in. The selected level
 * drives the limits shown and the confirm button's label, visibility and price. The chosen level's
 * id is sent to the server as "decorId", and the reply arrives in onReceiveResult under the same
 * code the request was sent with. After a successful create the new room id is stored, the
 * microphone-style permission check with code 1013 runs, and the room is entered. After an upgrade
 * the open room and event listeners are told the new level.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.area.AreaManager;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.CreateVoiceRoomRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.config.LiveConfig;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomLevelAdapter;
import com.zennono.hula.live.voiceLive.local.LocalRepository;
import com.zennono.hula.live.voiceLive.local.RoomLevel;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.smilies.view.StickerSpan;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CreateVoiceRoomActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener, View.OnClickListener {
    private TextView mConfirmButton;
    private RecyclerView mRecyclerView;
    private VoiceRoomLevelAdapter mAdapter;
    private TextView mUserLimitView;
    private TextView mAdminLimitView;
    private TextView mMemberLimitView;
    /**
     * 1 selects the upgrade path; any other value, including the default 0, selects create.
     */
    private int mOperation;
    /**
     * Current level of the room being upgraded; 0 when the intent carries none.
     */
    private int mRoomLevel;
    /**
     * Room id from the intent for upgrades, replaced by the server's id after a successful create.
     */
    private int mRoomId;
    /**
     * Created lazily on first prompt and nulled on dismissal, so one instance is reused while the
     * activity lives.
     */
    private AssetsPromptDialog mPromptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_voice_room_layout);
        initActionBar(true, R.string.voice_room_create_title);
        // Must run before initRoomLevel and updateInfo, which read mOperation and mRoomLevel.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initRoomLevel();
        updateInfo();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mRecyclerView = (RecyclerView) findView(R.id.create_voice_room_level_rv);
        mUserLimitView = (TextView) findView(R.id.voice_room_online_users_limit_tv);
        mAdminLimitView = (TextView) findView(R.id.voice_room_room_admin_limit_tv);
        mMemberLimitView = (TextView) findView(R.id.voice_room_room_members_limit_tv);
        mConfirmButton = (TextView) findView(R.id.create_voice_room_confirm_button);
        mConfirmButton.setOnClickListener(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initAdapter() {
        mAdapter = new VoiceRoomLevelAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * A saved state wins over the intent, so a recreated activity keeps a room id learned from a
     * create reply rather than the intent's original value.
     */
    private void getBundle(Bundle savedInstanceState) {
        Intent intent;
        if (savedInstanceState != null) {
            mOperation = savedInstanceState.getInt("operation");
            mRoomId = savedInstanceState.getInt("id");
            mRoomLevel = savedInstanceState.getInt("room_level");
        } else {
            intent = getIntent();
            mOperation = intent.getIntExtra("operation", 0);
            mRoomId = intent.getIntExtra("id", 0);
            mRoomLevel = intent.getIntExtra("room_level", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("operation", mOperation);
        outState.putInt("id", mRoomId);
        outState.putInt("room_level", mRoomLevel);
        super.onSaveInstanceState(outState);
    }

    private void initRoomLevel() {
        // Preselects the level after the current one, so an upgrade screen opens on the first
        // level the button is shown for.
        int nextRoomLevelId = LocalRepository.getRoomNextLevel(mRoomLevel);
        mAdapter.setRoomLevel(mRoomLevel);
        mAdapter.setSelectedLevel(nextRoomLevelId);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored, leaving the selection and labels as they were.
        if (position >= 0) {
            mAdapter.setSelected(position);
            mAdapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    /**
     * Called at start-up and after each selection change; it does nothing if the adapter has no
     * selection. Limits and price come from the privileges entry keyed by the level id as a
     * string.
     */
    private void updateInfo() {
        int position = mAdapter.getSelected();
        if (position >= 0) {
            RoomLevel level = mAdapter.getItem(position);
            JSONObject privileges = LiveConfig.Privileges.get(String.valueOf(level.id));
            int userLimit = LiveConfig.Privileges.getUserLimit(privileges);
            mUserLimitView.setText(StringUtils.format(R.string.voice_room_online_users_limit_content, userLimit));
            int adminLimit = LiveConfig.Privileges.getAdminLimit(privileges);
            mAdminLimitView.setText(StringUtils.format(R.string.voice_room_room_admin_limit_content, adminLimit));
            int memberLimit = LiveConfig.Privileges.getMemberLimit(privileges);
            mMemberLimitView.setText(StringUtils.format(R.string.voice_room_room_members_limit_content, memberLimit));

            int type = LiveConfig.Privileges.getPriceType(privileges);
            int value = LiveConfig.Privileges.getPriceNumber(privileges);

            SpannableStringBuilder builder = new SpannableStringBuilder();

            if (mOperation == 1) {
                builder.append(getString(R.string.voice_room_upgrade_btn));
                // In upgrade mode the button hides for the current or lower levels; for example,
                // with room level 2, selecting level 2 hides it and level 3 shows it.
                mConfirmButton.setVisibility(level.id > mRoomLevel ? View.VISIBLE : View.GONE);
            } else {
                builder.append(getString(R.string.voice_room_create_btn));
                mConfirmButton.setVisibility(View.VISIBLE);
            }

            // A zero price leaves the label as just the action text with no bracketed amount.
            if (value > 0) {
                SpannableString text = new SpannableString(value + "   ");
                // Price type 1 shows the gold icon; any other type shows the diamond icon.
                int drawableId = type == 1 ? R.drawable.icon_item_gold : R.drawable.icon_item_diamond;
                int size = ScreenUtils.sp2px(this, 14);
                // the currency icon takes the place of the second trailing space
                int start = text.length() - 2;
                // For a price of 500 the text is "500   " (length 6), so start is 4 and end is 5,
                // covering exactly one space between the number and the closing bracket.
                int end = start + 1;
                Bitmap srcBmp = BitmapUtils.decodeResource(getResources(), drawableId, Bitmap.Config.ARGB_8888);
                Bitmap destBmp = Bitmap.createScaledBitmap(srcBmp, size, size, true);
                StickerSpan span = new StickerSpan(this, destBmp);
                text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(" (");
                builder.append(text);
                builder.append(") ");
            }
            mConfirmButton.setText(builder);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.create_voice_room_confirm_button) {
            int position = mAdapter.getSelected();
            RoomLevel level = mAdapter.getItem(position);
            // The price is checked against the diamond balance before any request is sent; if it
            // falls short the prompt (type 2) opens and no request is made.
            int value = LiveConfig.Privileges.getPriceNumber(level.id);
            if (!AppData.isEnoughDiamond(value)) {
                showPromptDialog(2);
                return;
            }
            if (mOperation == 1) {
                upgradeVoiceRoom(level.id);
            } else {
                createVoiceRoom(level.id);
            }
        }
    }

    private void createVoiceRoom(int levelId) {
        showLoadingDialog(R.string.create_now);
        CommonGeneralReqData message = CommonGeneralReqData.newInstance();
        message.putInt("type", 1);
        message.put("subclass", 0);
        message.putString("language", Language.getLanguage());
        // Falls back to the language code when the region yields no country code.
        String code = AreaManager.getCountryCode(AppData.getRegion());
        if (StringUtils.isEmpty(code)) {
            code = Language.getLanguage();
        }
        message.putString("code", code);
        message.putInt("screen", 1);
        message.putInt("privacy", 1);
        message.putInt("decorId", levelId);
        // The reply comes back to onReceiveResult under the same code, -50.
        API.liveApi(this, (byte) -50, message);
    }

    private void upgradeVoiceRoom(int levelId) {
        showLoadingDialog(R.string.setting_now);
        CommonGeneralReqData message = CommonGeneralReqData.newInstance();
        message.putInt("decorId", levelId);
        message.putInt("lrid", mRoomId);
        // Handled in onReceiveResult under code -71.
        API.liveApi(this, (byte) -71, message);
    }

    @Override
    public void onReceiveResult(int abc, BaseRespData respData) {
        switch (abc) {
            case -50:
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    CreateVoiceRoomRespData data = (CreateVoiceRoomRespData) respData;
                    // The server can answer successfully yet report a false result, which shows a
                    // generic failure toast instead of an error description.
                    if (data.isResult()) {
                        AppData.updateCurrency(data.getDiamond(), data.getGold());
                        UserEvent userEvent = new UserEvent();
                        userEvent.setId(2004);
                        EventBus.getDefault().post(userEvent);

                        VoiceEvent event = new VoiceEvent();
                        event.put("rid", data.getRid());
                        event.setId(2104);
                        EventBus.getDefault().post(event);

                        // Stored before the permission check, because entering the room, now or
                        // from onRequestPermissionsResult, reads mRoomId.
                        mRoomId = data.getRid();
                        // If the check fails, entering and finishing are left to
                        // onRequestPermissionsResult with the same 1013 code.
                        if (Permissions.check(this, 1013, true)) {
                            enterLiveRoom();
                            silentlyFinish();
                        }
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
            case -71:
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    ResultRespData data = (ResultRespData) respData;
                    if (data.isResult()) {
                        // The level is re-read from the adapter's current selection, so it relies
                        // on the selection not changing while the loading dialog is up.
                        int position = mAdapter.getSelected();
                        RoomLevel level = mAdapter.getItem(position);
                        String levelTitle = LocalRepository.getRoomLevelTitle(this, level.id);
                        showToast(StringUtils.format(R.string.voice_room_upgrade_success, levelTitle));
                        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                        // Only updates a room the manager currently holds; with none open, the
                        // posted event is the only notice.
                        if (liveRoom != null) {
                            liveRoom.updateRoomLevel(level.id);
                        }
                        VoiceEvent event = new VoiceEvent();
                        event.put("level", level.id);
                        event.setId(2104);
                        EventBus.getDefault().post(event);
                        smoothFinish();
                    } else {
                        showToast(R.string.operation_failed);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    private void showPromptDialog(int type) {
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(this);
        }
        mPromptDialog.setContentTip(type);
        // Option 0 opens the task list; any other choice opens the store.
        mPromptDialog.setListener((which) -> {
            if (which == 0) {
                Navigation.startTaskListActivity(this, 0);
            } else {
                Navigation.startStoreActivity(this);
            }
        });
        mPromptDialog.show();
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            // Clearing the field makes the next showPromptDialog build a fresh dialog.
            mPromptDialog = null;
        }
    }

    private void enterLiveRoom() {
        // Guards against entering before a room id exists.
        if (mRoomId <= 0) {
            return;
        }
        // Engine types 1 and 3 each block entry with their own toast.
        if (RtcManager.getEngineType() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        }
        if (RtcManager.getEngineType() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(this, mRoomId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1013) {
            if (Permissions.granted(grantResults)) {
                enterLiveRoom();
            }
            // The activity finishes whether or not permission was granted; only entering the room
            // depends on the grant.
            silentlyFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive its activity.
        dismissPromptDialog();
        super.onDestroy();
    }
}
