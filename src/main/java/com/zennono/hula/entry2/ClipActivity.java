/*
 * Crops an avatar during registration. An image path is loaded into a zoomable view, with a
 * circular mask drawn over it. Confirm crops the image, scales it to 256x256, saves it as JPEG at
 * quality 80 and uploads it. Whether the upload succeeds or fails, startRegister follows: it sets
 * the avatar id (null on failure), stores the register data and starts registration through
 * EntryManager according to the auth type. Cancel, or a crop that yields no bitmap, finishes with
 * RESULT_CANCELED.
 */
package com.zennono.hula.entry2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.app.EntryManager;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.media.widgets.ClipCircleMaskImageView2;
import com.zennono.hula.media.widgets.ClipZoomImageView;

public class ClipActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Register request carried through the flow, with the avatar set just before registering. When
     * it is null, startRegister does nothing.
     */
    private RegisterReqData mRegisterInfo;
    private String mImagePath;

    private ClipZoomImageView mZoomImageView;
    private EntryManager mEntryManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_clip2_layout);
        getBundle(savedInstanceState);
        initView();
        initImageView();
    }

    private void getBundle(Bundle savedInstanceState) {
        // Read from the intent on first creation and from saved state after re-creation, under the
        // same two keys.
        if (savedInstanceState == null) {
            mRegisterInfo = (RegisterReqData) getIntent().getSerializableExtra("data");
            mImagePath = getIntent().getStringExtra("image_path");
        }
        else {
            mRegisterInfo = (RegisterReqData) savedInstanceState.getSerializable("data");
            mImagePath = savedInstanceState.getString("image_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", mRegisterInfo);
        outState.putString("image_path", mImagePath);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        int screenHeight = ScreenUtils.getScreenHeight(this);
        // The title and button areas each get a quarter of the screen height, leaving the middle
        // for the crop box. A 1920 px screen gives 480 px each.
        int itemHeight = screenHeight / 4;

        View titleView = findView(R.id.entry_clip_title_view);
        View buttonGroupView = findView(R.id.entry_clip_button_group_view);

        ViewGroup.LayoutParams params1 = titleView.getLayoutParams();
        params1.height = itemHeight;
        titleView.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = buttonGroupView.getLayoutParams();
        params2.height = itemHeight;
        buttonGroupView.setLayoutParams(params2);

        // The same 14 dp padding is given to the zoom view and the mask so both use the same
        // horizontal inset.
        int horizontalPadding = ScreenUtils.dipToPx(this, 14);

        FrameLayout zoomImageLayout = (FrameLayout) findView(R.id.entry_avatar_box_view);
        TextView confirmButton = (TextView) findView(R.id.entry_clip_confirm_tv);
        TextView cancelButton = (TextView) findView(R.id.entry_clip_cancel_tv);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // 缩放图片控件
        mZoomImageView = new ClipZoomImageView(this);
        mZoomImageView.setHorizontalPadding(horizontalPadding);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The zoom view is added first so the mask, added later with the same match-parent params,
        // draws on top of it in the FrameLayout.
        zoomImageLayout.addView(mZoomImageView, params);

        // 裁剪区域遮罩控件
        ClipCircleMaskImageView2 maskImageView = new ClipCircleMaskImageView2(this);
        maskImageView.setBackgroundBitmap(R.drawable.default_place_holder);
        maskImageView.setHorizontalPadding(horizontalPadding);
        maskImageView.setBorderWidth(ScreenUtils.dipToPx(this, 1));
        maskImageView.setBorderColor(CompatUtils.getColor(this, R.color.white));
        maskImageView.setMaskColor(CompatUtils.getColor(this, R.color.black_50));
        zoomImageLayout.addView(maskImageView, params);
    }

    private void initImageView() {
        ImageLoader.loadZoomImage(this, mImagePath, mZoomImageView);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.entry_clip_cancel_tv:
                setResult(RESULT_CANCELED);
                smoothFinish();
                break;
            case R.id.entry_clip_confirm_tv:
                // 保存裁剪的图片到本地并上传
                String imagePathName = PathManager.getScaleImagePathName();
                // A null crop result is treated like cancel.
                Bitmap bitmap = mZoomImageView.clip();
                if (bitmap != null) {
                    UserLog.postRegStep(mRegisterInfo, "clip_button");
                    // Scaled to 256x256 px and written as JPEG at quality 80 to the path from
                    // PathManager. startUploadPhoto then uploads that file.
                    Bitmap avatar = BitmapUtils.getScaledBitmap(bitmap, 256, 256);
                    BitmapUtils.saveImageJPG(imagePathName, avatar, 80);
                    startUploadPhoto(imagePathName);
                }
                else {
                    setResult(RESULT_CANCELED);
                    smoothFinish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传头像
     */
    private void startUploadPhoto(String imagePathName) {
        FileUploader uploader = new FileUploader(4);
        uploader.setUrl(Server.getUpLoadUrl());
        uploader.setFilePath(imagePathName);
        uploader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(MFile mFile) {
                // The uploaded file's task id becomes the avatar id on the register request.
                startRegister(mFile.getTaskId());
            }

            @Override
            public void onFailed(int errCode) {
                // A failed upload still continues registration, with a null avatar id.
                startRegister(null);
            }
        });
        uploader.start();
    }

    private void startRegister(String bitFileId) {
        if (mRegisterInfo != null) {
            mRegisterInfo.setAvatar(bitFileId);
            // Persisted with the avatar set before the registration request is sent.
            AppData.saveRegisterInfo(mRegisterInfo, 4);

            // Created here rather than in onCreate, and released in onDestroy.
            mEntryManager = new EntryManager(this);
            // 按认证类型选择注册方式
            if (mRegisterInfo.getAuthType() == 1) {
                mEntryManager.registerBy(6, mRegisterInfo);
                UserLog.postRegister(mRegisterInfo);
            }
            else {
                mEntryManager.registerBy3(7, mRegisterInfo);
                UserLog.postRegister(mRegisterInfo);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }
}
