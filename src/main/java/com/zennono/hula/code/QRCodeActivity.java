/*
 * Shows a QR code for one cached user, with their avatar, name, gender and area, and lets it be
 * saved as a JPEG. The user id arrives in the launching intent or the saved state, and onCreate
 * reads it before anything else runs. initData builds the QR payload and the bitmap: it does this
 * at once when the user has no avatar, or in a Glide callback once the avatar has loaded. The
 * result is kept in mBitmap, which the save button writes out and onDestroy recycles.
 */
package com.zennono.hula.code;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.transition.Transition;
import com.zennono.hula.area.AreaManager;
import com.zennono.hula.code.utils.QRCodeUtils;
import com.zennono.hula.code.utils.QRDataUtils;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.simple.SimpleBitmapTarget;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "QRCodeActivity";
    private TextView mSaveButton;
    private GroupImageView mAvatarView;
    private TextView mNameView;
    private ImageView mGenderView;
    private TextView mAreaView;
    private ImageView mImageView;
    private Bitmap mBitmap;
    private TextView mTipView;

    /**
     * Id of the user whose code is shown; 0 when the intent carries no "uid" extra.
     */
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_layout);

        // Must run first, because initData and setActionBar both read mUserId.
        getBundle(savedInstanceState);
        initView();
        initData();
        setActionBar();
    }

    /**
     * On recreation the id comes from the "uid" key that onSaveInstanceState writes, so the
     * activity keeps showing the same user.
     */
    public void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mUserId = getIntent().getIntExtra("uid", 0);
        } else {
            mUserId = savedInstanceState.getInt("uid");
        }
    }

    private void setActionBar() {
        // The title says "my" only when the viewed id equals the signed-in user's id.
        if (mUserId == AppData.getUid()) {
            initActionBar(true, R.string.my_qr_code);
        } else {
            initActionBar(true, R.string.his_qr_code);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mAvatarView = findView(R.id.qr_code_user_avatar_iv);

        mNameView = findView(R.id.qr_code_name_tv);
        mGenderView = findView(R.id.qr_code_gender_iv);

        mAreaView = findView(R.id.qr_code_area_tv);

        mImageView = findView(R.id.qr_code_image_iv);
        mSaveButton = findView(R.id.qr_code_save_tv);
        mTipView = findView(R.id.qr_code_tip_iv);

        mSaveButton.setOnClickListener(this);
        // The QR view stays hidden until a bitmap exists, so no empty frame shows while the avatar
        // loads or when the user is not cached.
        mImageView.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        // If the user is not in the cache, no view is filled and mBitmap stays null; a later save
        // only logs an error.
        final UserObject user = Cache.getUserRepository().get(mUserId);
        if (user != null) {
            mAvatarView.load(user.getAvatarUrl(), false);
            mNameView.setText(Users.getName(user));
            HulaTools.setUserGenderImage(mGenderView, user.getSex());

            mGenderView.setVisibility(View.VISIBLE);
            String area = AreaManager.getName(user.getRegion(), true);
            mAreaView.setText(area);
            mAreaView.setVisibility(StringUtils.isEmpty(area) ? View.GONE : View.VISIBLE);
            mTipView.setText(R.string.scan_code_make_friend);

            // Without an avatar URL, the bundled default avatar is decoded synchronously and the
            // code is built immediately, with no loading dialog.
            if (StringUtils.isEmpty(user.getAvatarUrl())) {
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default_avatar);
                // The payload carries the shown user's uid under USER_KEY and the viewer's own uid
                // under CODE_ID.
                String data = QRDataUtils.synthesize(
                        Config.getCodeUrl(),
                        Config.TYPE_KEY, Config.TYPE_USER,
                        Config.USER_KEY, user.getUid(),
                        Config.CODE_ID, AppData.getUid());
                mBitmap = QRCodeUtils.createQRCodeBitmap(data, logo);
                mImageView.setImageBitmap(mBitmap);
                mImageView.setVisibility(View.VISIBLE);
            } else {
                // The "_128x128" variant of the avatar is requested, and the QR is built only in
                // onResourceReady; a failed load leaves mBitmap null.
                ImageLoader.loadQRCode(this, user.getAvatarUrl(), "_128x128", new SimpleBitmapTarget() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        showLoadingDialog(R.string.create_qr_code_now);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        dismissLoadingDialog();
                        showToast(R.string.create_qr_code_failed);
                    }

                    @Override
                    public void onResourceReady(Bitmap icon, Transition<? super Bitmap> transition) {
                        String data = QRDataUtils.synthesize(
                                Config.getCodeUrl(),
                                Config.TYPE_KEY, Config.TYPE_USER,
                                Config.USER_KEY, user.getUid(),
                                Config.CODE_ID, AppData.getUid());
                        mBitmap = QRCodeUtils.createQRCodeBitmap(data, icon);
                        mImageView.setImageBitmap(mBitmap);
                        mImageView.setVisibility(View.VISIBLE);
                        dismissLoadingDialog();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the pixels only after the activity is done with them; mBitmap cannot be
        // drawn or saved afterwards.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qr_code_save_tv) {
            if (mBitmap != null) {
                // The save runs synchronously on the click thread, so the loading dialog is shown
                // and dismissed within this one call.
                showLoadingDialog();
                String dir = PathManager.getImageDownloadDir();
                // The file path is derived from the download directory, and the toast reports that
                // directory rather than the file name.
                String path = PathManager.getImageDownloadPath2(dir);
                BitmapUtils.saveImageJPG(path, mBitmap, false);
                // The JPEG is written first, and then its path is passed to MediaManager.
                MediaManager.saveImage(this, path);

                dismissLoadingDialog();
                showToast(StringUtils.format(R.string.save_target_dir_success, dir));
            } else {
                Logger.error(TAG, "Can not save bitmap, the bitmap is null");
            }
        }
    }
}
