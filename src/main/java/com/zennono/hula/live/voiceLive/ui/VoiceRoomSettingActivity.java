/*
 * Loads one voice room's settings, shows them as rows, and saves one changed field per request.
 * Command -77 fetches the settings into mSettingData. Each edit comes from a dialog, an upload or
 * a child activity's result. It records which field changes in mUpdateType and the new value in
 * mUpdateData, then sends command -78 with that one key. The value is copied into mSettingData and
 * the rows redrawn only after the server confirms success. mRequesting blocks row taps while a get
 * or save is in flight. On finish, any attempted save triggers a room refresh and a VoiceEvent.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetVoiceRoomSettingRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.PermissionDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;
import com.zennono.hula.live.voiceLive.window.VoiceRoomMembershipDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音房间设置
 */
public class VoiceRoomSettingActivity extends BaseActivity implements View.OnClickListener, HttpReceiver {

    /**
     * Values for mUpdateType, each naming the single field the current save touches. 0, the
     * field's initial value, means no save has been started in this activity instance, and
     * onActivityFinish relies on that.
     */
    private static final int UPDATE_ICON = 1;
    private static final int UPDATE_TITLE = 2;
    private static final int UPDATE_DESC = 3;
    private static final int UPDATE_TAG = 4;
    private static final int UPDATE_PERMISSION = 5;
    private static final int UPDATE_MEMBERSHIP = 6;
    private static final int UPDATE_BONUS = 7;

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mDescView;
    private TextView mTagView;
    private TextView mPermissionView;
    private TextView mMemberShipView;
    private TextView mBonusView;

    /**
     * mSettingData holds what the server confirmed and what the rows show; it stays null until the
     * -77 request succeeds, and onClick ignores taps until then. mUpdateData is scratch space
     * holding only the value being saved.
     */
    private VoiceRoomSettingData mSettingData;
    private VoiceRoomSettingData mUpdateData;

    private PermissionDialog mPermissionDialog;
    private VoiceRoomMembershipDialog mMembershipDialog;
    private CenterMenuDialog mMenuDialog;
    /**
     * The path the camera app writes to; it is kept in the saved state so a result code 103 can
     * still find the photo if the activity was recreated while the camera was open.
     */
    private String mCameraFile;

    /**
     * Set when a get or save request is sent and cleared in onReceiveResult for any command,
     * success or not.
     */
    private boolean mRequesting;
    /**
     * Room id from the "id" extra (0 if absent), sent as "lrid" with every request.
     */
    private int mRoomId;
    private int mUpdateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_layout);
        initActionBar(true, R.string.voice_room_title_setting);
        getBundle(savedInstanceState);
        // initView runs before getSetting, so the view fields already exist when the response
        // calls updateViewData; getBundle must run first because the request needs mRoomId.
        initView();
        getSetting();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mIconView = findView(R.id.voice_room_editor_icon_iv);
        mTitleView = findView(R.id.voice_room_editor_title_value_tv);
        mDescView = findView(R.id.voice_room_editor_desc_value_tv);
        mTagView = findView(R.id.voice_room_editor_tag_value_tv);
        mPermissionView = findView(R.id.voice_room_editor_permission_value_tv);
        mMemberShipView = findView(R.id.voice_room_editor_membership_value_tv);
        mBonusView = findView(R.id.voice_room_editor_bonus_value_tv);
        // The header row opens the photo source menu for the room icon.
        findView(R.id.voice_room_editor_header_view).setOnClickListener(this);

        findView(R.id.voice_room_editor_title_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_desc_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_tag_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_permission_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_membership_view).setOnClickListener(this);
        findView(R.id.voice_room_editor_bonus_view).setOnClickListener(this);
    }

    /**
     * mUpdateData is always created fresh and is not restored; only the room id and camera path
     * survive recreation, under the same keys onSaveInstanceState writes.
     */
    private void getBundle(Bundle savedInstanceState) {
        mUpdateData = new VoiceRoomSettingData();
        if (savedInstanceState != null) {
            mRoomId = savedInstanceState.getInt("id");
            mCameraFile = savedInstanceState.getString("camera_file");
        } else {
            mRoomId = getIntent().getIntExtra("id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putInt("id", mRoomId);
        outBundle.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outBundle);
    }

    /**
     * The loading dialog shown here is dismissed in onReceiveResult under cmd -77.
     */
    private void getSetting() {
        mRequesting = true;
        showLoadingDialog(R.string.get_setting_now);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lrid", mRoomId);
        API.liveApi(this, (byte) -77, data);
    }

    /**
     * Sends command -78 with "lrid" plus one key, for example "title" with the new title. Callers
     * set mUpdateType and mUpdateData before calling, so the success branch of onReceiveResult
     * knows which field to apply.
     */
    private void updateSetting(String key, Object value) {
        mRequesting = true;
        showLoadingDialog(R.string.save_now);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lrid", mRoomId);
        data.put(key, value);
        API.liveApi(this, (byte) -78, data);
    }

    /**
     * Redraws every row from mSettingData and does nothing while it is null; the icon is requested
     * with the "_128x128" suffix, and fee and bonus are shown as plain numbers.
     */
    private void updateViewData() {
        if (mSettingData != null) {
            ImageLoader.loadLive(this, mSettingData.getIcon(), "_128x128", mIconView);
            VoiceRoomViews.setVoiceRoomTitle(mTitleView, AppData.getUid(), mSettingData.getTitle());
            mDescView.setText(mSettingData.getContent());
            VoiceRoomViews.setVoiceRoomTag(mTagView, mSettingData.getTag());
            VoiceRoomViews.setVoiceRoomMicPermission(mPermissionView, mSettingData.getMic());
            mMemberShipView.setText(String.valueOf(mSettingData.getFee()));
            mBonusView.setText(String.valueOf(mSettingData.getBonus()));
        }
    }

    /**
     * Copies only the field named by mUpdateType from mUpdateData into mSettingData and leaves the
     * others as they were; it is called only after a successful -78 response. The mic case also
     * pushes the new value to the live room currently held by VoiceLiveManager, when there is one.
     */
    private void updateSetting() {
        if (mUpdateData != null && mSettingData != null) {
            switch (mUpdateType) {
                case UPDATE_ICON:
                    mSettingData.setIcon(mUpdateData.getIcon());
                    break;

                case UPDATE_TITLE:
                    mSettingData.setTitle(mUpdateData.getTitle());
                    break;

                case UPDATE_DESC:
                    mSettingData.setContent(mUpdateData.getContent());
                    break;

                case UPDATE_TAG:
                    mSettingData.setTag(mUpdateData.getTag());
                    break;

                case UPDATE_PERMISSION:
                    mSettingData.setMic(mUpdateData.getMic());
                    IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
                    if (liveRoom != null) {
                        liveRoom.updateRoomMic(mUpdateData.getMic());
                    }
                    break;

                case UPDATE_MEMBERSHIP:
                    mSettingData.setFee(mUpdateData.getFee());
                    break;

                case UPDATE_BONUS:
                    mSettingData.setBonus(mUpdateData.getBonus());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while a request is pending or before the settings have loaded. Request
        // codes 202 to 205 route each child result back to its branch in onActivityResult.
        if (mRequesting || mSettingData == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.voice_room_editor_header_view) {
            showMenuDialog();
        } else if (id == R.id.voice_room_editor_title_view) {
            Navigation.startVoiceRoomSettingTitleActivity(this, mSettingData.getTitle(), 202);
        } else if (id == R.id.voice_room_editor_desc_view) {
            Navigation.startVoiceRoomSettingContentActivity(this, mSettingData.getContent(), 203);
        } else if (id == R.id.voice_room_editor_tag_view) {
            int[] tag = mSettingData.getTag();
            // Only the first tag is passed on; for example, tags {7, 9} pass 7, while a null or
            // empty array passes 0.
            Navigation.startVoiceRoomSettingTagActivity(this, tag != null && tag.length > 0 ? tag[0] : 0, 204);
        } else if (id == R.id.voice_room_editor_permission_view) {
            // Without permission 6, the mic row opens the upgrade dialog instead of the permission
            // page.
            if (!UserPermission.check(6)) {
                showPermissionDialog();
                return;
            }
            Navigation.startVoiceRoomSettingPermissionActivity(this, mSettingData.getMic(), 205);
        } else if (id == R.id.voice_room_editor_membership_view) {
            showMembershipDialog();
        }
    }

    private void showPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new PermissionDialog(this);
        }
        // The dialog is reused, but the listener is set again on every show. Choice 0 opens the
        // task list, and any other choice opens the VIP page.
        mPermissionDialog.setListener(which -> {
            if (which == 0) {
                Navigation.startTaskListActivity(this, 0);
            } else {
                Navigation.startVipActivity(this);
            }
        });
        mPermissionDialog.setPermission(6);
        mPermissionDialog.show();
    }

    private void showMembershipDialog() {
        if (mMembershipDialog == null) {
            mMembershipDialog = new VoiceRoomMembershipDialog(this);
        }
        // The dialog starts with the current fee, and a confirmed fee goes straight to a save
        // under the key "fee".
        mMembershipDialog.setText(mSettingData.getFee());
        mMembershipDialog.setListener(fee -> {
            mUpdateType = UPDATE_MEMBERSHIP;
            mUpdateData.setFee(fee);
            updateSetting("fee", fee);
        });
        mMembershipDialog.show();
    }

    private void showMenuDialog() {
        if (mMenuDialog == null) {
            // The menu is built once with two items: position 0 picks from the gallery (permission
            // request 1002, result 101), and position 1 takes a photo (request 1010, result 103).
            int[] data = {R.string.select_photo, R.string.take_a_photo};
            mMenuDialog = new CenterMenuDialog(this);
            mMenuDialog.setIntData(data);
            mMenuDialog.refreshItem();
        }
        mMenuDialog.setListener((position, text) -> {
            if (position == 0) {
                // If the check fails here, a later grant reported under the same request code
                // resumes the action in onRequestPermissionsResult.
                if (Permissions.check(this, 1002, true)) {
                    Navigation.startMediaGalleryActivity(this, 101, true);
                }
            } else if (position == 1 && Permissions.check(this, 1010, true)) {
                startCameraActivity();
            }
        });
        mMenuDialog.show();
    }

    private void startCameraActivity() {
        // A new path is taken on each launch and kept in mCameraFile, because the result for code
        // 103 carries no path of its own.
        mCameraFile = PathManager.getCameraImagePathName();
        Navigation.openPhotoCamera(this, null, mCameraFile, 103);
    }


    @Override
    public void onReceiveResult(int cmd, BaseRespData response) {
        // The int cmd values are compared with the same numbers that were sent as bytes, -77 and
        // -78. mRequesting is cleared first so that taps work again after any outcome.
        mRequesting = false;
        if (cmd == -77) {
            dismissLoadingDialog();
            if (response.isSuccess()) {
                GetVoiceRoomSettingRespData data = (GetVoiceRoomSettingRespData) response;
                mSettingData = data.getSetting();
                updateViewData();
            } else {
                showToast(response.getDesc());
            }

        } else if (cmd == -78) {
            dismissLoadingDialog();
            if (response.isSuccess()) {
                // A save counts only when the response is a success and isResult is true;
                // otherwise a toast is shown and mSettingData keeps its old value. mUpdateType
                // stays set even then, so finishing still triggers the refresh.
                ResultRespData baseRespData = (ResultRespData) response;
                boolean result = baseRespData.isResult();
                if (result) {
                    updateSetting();
                    updateViewData();
                    showToast(R.string.set_success);
                } else {
                    showToast(R.string.save_failed);
                }
            } else {
                showToast(response.getDesc());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes the gallery or camera action that was waiting on the permission grant.
        if (requestCode == 1002) {
            if (Permissions.granted(grantResults)) {
                Navigation.startMediaGalleryActivity(this, 101, true);
            }
        } else if (requestCode == 1010 && Permissions.granted(grantResults)) {
            startCameraActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The icon flow runs as gallery (101) or camera (103), then clip (121), then upload. Codes
        // 202 to 205 each take the "result" extra, record the field and value, and start a save.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK && intent != null) {
                ArrayList<MediaInfo> result = (ArrayList) intent.getSerializableExtra("selected_list");
                if (result != null && !result.isEmpty()) {
                    // Only the first selected item is used, even if the gallery returns several.
                    MediaInfo info = result.get(0);
                    String path = info.getFile();
                    Navigation.startPictureClipActivity(this, null, 121, getString(R.string.clip_image), path, 1);
                }
            }

        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                // No intent is required here, because the photo is read from mCameraFile rather
                // than from the result.
                MediaManager.saveImage(this, mCameraFile);
                Navigation.startPictureClipActivity(this, null, 121, getString(R.string.clip_image), mCameraFile, 1);
            }
        } else if (requestCode == 121) {
            if (resultCode == RESULT_OK && intent != null) {
                String tempPath = intent.getStringExtra("image_path");
                doUploadImage(tempPath);
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK && intent != null) {
                String result = intent.getStringExtra("result");
                if (mUpdateData != null) {
                    mUpdateType = UPDATE_TITLE;
                    mUpdateData.setTitle(result);
                    updateSetting("title", result);
                }
            }
        } else if (requestCode == 203) {
            if (resultCode == RESULT_OK && intent != null) {
                String result = intent.getStringExtra("result");
                if (mUpdateData != null) {
                    mUpdateType = UPDATE_DESC;
                    mUpdateData.setContent(result);
                    updateSetting("content", result);
                }
            }
        } else if (requestCode == 204) {
            if (resultCode == RESULT_OK && intent != null) {
                int id = intent.getIntExtra("result", 0);
                if (mUpdateData != null) {
                    // The single chosen tag is wrapped in a one-element array, so an id of 5 is
                    // stored as {5} and sent as JSON array text under "tag".
                    int[] tag = {id};
                    mUpdateType = UPDATE_TAG;
                    mUpdateData.setTag(tag);
                    updateSetting("tag", JsonUtils.toJsonArr(tag));
                }
            }
        } else if (requestCode == 205) {
            if (resultCode == RESULT_OK && intent != null) {
                int id = intent.getIntExtra("result", 0);
                if (mUpdateData != null) {
                    mUpdateType = UPDATE_PERMISSION;
                    mUpdateData.setMic(id);
                    updateSetting("mic", id);
                }
            }
        }
    }

    private void doUploadImage(String tempPath) {
        // The clipped temp file is deleted whether the upload succeeds or fails. On success, the
        // loading dialog stays up through the save that follows, and the -78 response dismisses
        // it.
        FileUploader uploader = new FileUploader(6);
        uploader.setUrl(Server.getUpLoadUrl());
        uploader.setFilePath(tempPath);
        uploader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.uploading);
            }

            @Override
            public void onSuccess(MFile file) {
                FileUtils.tryDeleteFile(tempPath);
                if (mUpdateData != null) {
                    mUpdateType = UPDATE_ICON;
                    // The uploaded file's task id becomes the icon value that is saved and later
                    // shown.
                    mUpdateData.setIcon(file.getTaskId());
                    updateSetting("icon", file.getTaskId());
                }
            }

            @Override
            public void onFailed(int errorCode) {
                FileUtils.tryDeleteFile(tempPath);
                dismissLoadingDialog();
                showToast(R.string.upload_failed);
            }
        });
        uploader.start();
    }


    /**
     * Runs when any save was attempted during this activity, even one that failed. It posts a
     * VoiceEvent with id 2103 on the default EventBus for other screens.
     */
    @Override
    protected boolean onActivityFinish(int from) {
        // 有设置更新时，刷新房间设置并发送通知
        if (mUpdateType != 0) {
            VoiceLiveManager.getInstance().updateRoomSetting();
            VoiceEvent event = new VoiceEvent();
            event.setId(2103);
            EventBus.getDefault().post(event);
        }
        return super.onActivityFinish(from);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destroy so the dialogs do not outlive the activity window.
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
        if (mMembershipDialog != null) {
            mMembershipDialog.dismiss();
            mMembershipDialog = null;
        }
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
        super.onDestroy();
    }
}
