/*
 * Shows the signed-in user's avatar and lets the user replace it from the camera or the gallery,
 * or save it to the device. A new image from either source goes through the clip screen (request
 * 121), and the clipped result is uploaded. The upload's task id is then sent as the new avatar
 * value in a user-info update. Only when that update succeeds are local data, the preview and an
 * account event updated. mCameraFile carries the current image path across these steps and across
 * recreation. Each menu action checks a permission first, and onRequestPermissionsResult repeats
 * the same action under the same request code once the permission is granted.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleDrawableListener;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.menu.BottomMenuWindow;
import com.zennono.hula.core.ui.widgets.menu.OnMenuItemClickListener;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UserAvatarEditorActivity extends BaseActivity implements HttpReceiver, OnMenuItemClickListener {
    /**
     * Starts as the stored avatar URL and is replaced by the upload task id after a successful
     * update; an empty value means there is nothing to download.
     */
    private String mAvatarUrl;
    /**
     * Path of the current image: first the camera output file, then the clipped file returned by
     * request 121. It is saved in instance state so the path survives recreation.
     */
    private String mCameraFile;
    /**
     * Task id from the last successful upload, held until the update reply so it can become
     * mAvatarUrl.
     */
    private String mTaskId;

    private PhotoView mPhotoView;
    private ImageView mLoadingView;
    private BottomMenuWindow mMenuWindow;
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar_editor_layout);
        if (savedInstanceState != null) {
            // Restores the camera path before any result callback reads it.
            mCameraFile = savedInstanceState.getString("camera_file");
        }
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mRootView = findView(R.id.user_avatar_root_fl);
        mPhotoView = findView(R.id.user_avatar_editor_pv);
        mLoadingView = findView(R.id.user_avatar_loading_iv);
        initActionBar(true, R.string.icon);
        createImageMenu(R.drawable.menu_menu);
        setMenuVisible(true);

        loadAvatar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    private void loadAvatar() {
        mAvatarUrl = AppData.getUserModel().getAvatarUrl();
        // An empty URL shows the default avatar without a spinner; otherwise the spinner runs
        // until mArtworkListener fires.
        if (StringUtils.isEmpty(mAvatarUrl)) {
            ImageLoader.loadDefaultAvatar(this, mPhotoView);
        } else {
            showLoading();
            ImageLoader.loadUserAvatar(this, mAvatarUrl, mPhotoView, mArtworkListener);
        }
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        // Rotates from 0 to 359 degrees about the view centre, once every 800 ms, at a linear rate
        // and without end, since a repeat count of -1 is Animation.INFINITE.
        RotateAnimation rotateAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.setDuration(800);
        rotateAnim.setInterpolator(new LinearInterpolator());
        mLoadingView.setAnimation(rotateAnim);
        rotateAnim.startNow();
    }

    private void dismissLoading() {
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onMenuItemClick() {
        // Menu positions 0, 1 and 2 in onItemClick follow this array order: camera, gallery, save.
        int[] texts = {R.string.take_photo, R.string.select_from_photo_album, R.string.save_picture};
        if (mMenuWindow == null) {
            // Built once and reused for later menu taps.
            mMenuWindow = new BottomMenuWindow(this, texts, this);
        }
        mMenuWindow.show(mRootView);
    }

    @Override
    public void onItemClick(int position, String text) {
        switch (position) {
            case 0:
                // A fresh camera path is created for each attempt; the camera result arrives in
                // onActivityResult as 103.
                if (Permissions.check(this, 1010, true)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile, 103);
                }
                break;
            case 1:
                if (Permissions.check(this, 1003, true)) {
                    // The gallery result arrives in onActivityResult as 101.
                    Navigation.startMediaGalleryActivity(this, 101, true);
                }
                break;
            case 2:
                if (Permissions.check(this, 1007, true)) {
                    // Saving does nothing when there is no avatar URL.
                    if (!StringUtils.isNullOrEmpty(mAvatarUrl)) {
                        doDownloadImage();
                    }
                }

                break;
        }
    }

    /**
     * Repeats the blocked menu action, keyed by the same request codes used in onItemClick; denied
     * requests do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1010:
                if (Permissions.granted(grantResults)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile, 103);
                }
                break;
            case 1003:
                if (Permissions.granted(grantResults)) {
                    Navigation.startMediaGalleryActivity(this, 101, true);
                }
                break;
            case 1007:
                if (Permissions.granted(grantResults) && !StringUtils.isNullOrEmpty(mAvatarUrl)) {
                    doDownloadImage();
                }
                break;
        }
    }

    /**
     * Downloads mAvatarUrl from the server download URL into the image download directory under a
     * generated file name, with progress shown in the loading dialog.
     */
    private void doDownloadImage() {
        String downloadDir = PathManager.getImageDownloadDir();
        String fileName = PathManager.getImageFileName();
        FileDownloader downloader = new FileDownloader(Server.getDownloadUrl(), mAvatarUrl, downloadDir, fileName);
        downloader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.downloading);
            }

            @Override
            public void onUpdate(int progress) {
                // For example, a progress of 42 is formatted into the downloading_progress string
                // together with a literal "%".
                updateLoadingDialog(StringUtils.format(R.string.downloading_progress, progress,
                        "%"));
            }

            @Override
            public void onSuccess(MFile mFile) {
                // On success, scanFile dismisses the loading dialog; on failure, onFailed
                // dismisses it directly.
                scanFile(mFile.getFilePath());
            }

            @Override
            public void onFailed(int retCode) {
                dismissLoadingDialog();
                showToast(R.string.download_failed);
            }
        }).start();
    }

    /**
     * Passes the downloaded file to MediaManager.saveImage and reports its containing directory in
     * a toast.
     */
    private void scanFile(String filePath) {
        dismissLoadingDialog();
        MediaManager.saveImage(this, filePath);
        String fileDir = FileUtils.getFileDir(filePath);
        showToast(StringUtils.format(R.string.save_target_dir_success, fileDir));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the first selected item is clipped; a missing or empty list does nothing.
            case 101:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    if (list != null && !list.isEmpty()) {
                        MediaInfo mediaInfo = list.get(0);
                        Navigation.startPictureClipActivity(this, 121,
                                getString(R.string.clip_icon), mediaInfo.getFile());
                    }
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    // The raw camera photo is saved through MediaManager before clipping, and the
                    // clip screen receives the same path.
                    MediaManager.saveImage(this, mCameraFile);
                    Navigation.startPictureClipActivity(this, 121,
                            getString(R.string.clip_icon), mCameraFile);
                }
                break;
            case 121:
                if (resultCode == RESULT_OK && data != null) {
                    // mCameraFile now points at the clipped image, which is both uploaded and
                    // later shown locally.
                    mCameraFile = data.getStringExtra("image_path");
                    doUploadImage();
                }
                break;
        }
    }

    private void doUploadImage() {
        // Uploads mCameraFile. On success, the returned task id (not a URL) is sent as the avatar
        // value with request 19, whose reply reaches onReceiveResult. The loading dialog shown on
        // start stays up until that reply or an upload failure.
        FileUploader uploader = new FileUploader(4);
        uploader.setUrl(Server.getUpLoadUrl());
        uploader.setFilePath(mCameraFile);
        uploader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                super.onStarted();
                showLoadingDialog(R.string.uploading);
            }

            @Override
            public void onSuccess(MFile mFile) {
                super.onSuccess(mFile);
                mTaskId = mFile.getTaskId();
                UpdateUserInfoReqData updateUserInfoReqData = new UpdateUserInfoReqData();
                updateUserInfoReqData.setAvatarUrl(mTaskId);
                API.userApi(UserAvatarEditorActivity.this, (byte) 19, updateUserInfoReqData);
            }

            @Override
            public void onFailed(int retCode) {
                super.onFailed(retCode);
                dismissLoadingDialog();
                showToast(R.string.upload_failed);
            }
        });
        uploader.start();
    }

    @Override
    public void onReceiveResult(int id, BaseRespData result) {
        switch (id) {
            case 19:
                dismissLoadingDialog();
                // A non-success code shows the server description; a success code with a false
                // result shows save_failed.
                if (result.getCode() != HttpConst.Code.SUCCESS) {
                    showToast(result.getDesc());
                } else {
                    ResultRespData resultRespData = (ResultRespData) result;
                    if (resultRespData.isResult()) {
                        // The task id is adopted as the avatar only here, so a failed update
                        // leaves the old value in place for saving.
                        mAvatarUrl = mTaskId;
                        AppData.updateUserAvatar(mAvatarUrl);
                        // The preview is loaded from the local clipped file instead of downloading
                        // the new avatar.
                        ImageLoader.loadLocal(this, mCameraFile, mPhotoView);
                        showToast(R.string.avatar_has_uploaded);
                        /**抛出账号事件，更新个人信息**/
                        UserEvent userEvent = new UserEvent();
                        userEvent.setId(2001);
                        // The event carries the current uid as an int.
                        userEvent.put("userId", AppData.getUid().intValue());
                        EventBus.getDefault().post(userEvent);
                    } else {
                        showToast(R.string.save_failed);
                    }
                }
                break;
        }
    }

    /**
     * Hides the spinner once loading ends; a null drawable means the load failed, and a tip is
     * shown.
     */
    private SimpleDrawableListener mArtworkListener = new SimpleDrawableListener() {
        @Override
        public void onResourceLoad(Drawable drawable) {
            dismissLoading();
            if (drawable == null) {
                showToast(R.string.load_avatar_error_tip);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
