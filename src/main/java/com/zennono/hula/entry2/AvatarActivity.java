/*
 * Registration step where the user picks an avatar, either from a new camera photo or from the
 * media gallery, and passes the chosen file with the registration data to the clip screen. The
 * registration data and the camera target path are saved in the instance state and restored in
 * getBundle. This matters because onActivityResult reads mCameraFile after the camera returns,
 * possibly to a recreated activity. Each button first checks a permission under request code 1010
 * or 1002. When the check does not pass at once, onRequestPermissionsResult repeats the same
 * launch after the grant. Result code 103 is the camera and 101 is the gallery.
 */
package com.zennono.hula.entry2;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zennono.hula.R;
import com.zennono.hula.app.UserLog;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.FileUtils;

import java.util.ArrayList;

public class AvatarActivity extends BaseActivity implements View.OnClickListener {

  private RegisterReqData mRegisterInfo;
  private ImageView mImageView;

  /**
   * Set just before the camera is launched, and read back when result 103 arrives.
   */
  private String mCameraFile;

  @Override
  protected void onCreate(Bundle save) {
    super.onCreate(save);

    setContentView(R.layout.activity_entry_avatar_layout);
    getBundle(save);
    initView();
    initAvatar();
  }

  private void initView() {
    mImageView = (ImageView) findView(R.id.entry_avatar_image_iv);
    findView(R.id.entry_take_photo_button).setOnClickListener(this);
    findView(R.id.entry_select_photo_button).setOnClickListener(this);
    findView(R.id.entry_back_button_view).setOnClickListener(this);
  }

  private void getBundle(Bundle save) {
    // Saved state takes precedence over the intent. On a fresh start mCameraFile stays null until
    // a photo is requested.
    if (save != null) {
      mRegisterInfo = (RegisterReqData) save.getSerializable("data");
      mCameraFile = save.getString("camera_file");
    } else {
      mRegisterInfo = (RegisterReqData) getIntent().getSerializableExtra("data");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle save) {
    save.putSerializable("data", mRegisterInfo);
    save.putString("camera_file", mCameraFile);
    super.onSaveInstanceState(save);
  }

  private void initAvatar() {
    if (mRegisterInfo != null) {
      final int sex = mRegisterInfo.getSex();
      // 1 = male, 2 = female
      switch (sex) {
        case 1:
          mImageView.setImageResource(R.drawable.gender_male_avatar);
          break;
        case 2:
          mImageView.setImageResource(R.drawable.gender_female_avatar);
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.entry_take_photo_button:
        // When check returns false, the launch is left to onRequestPermissionsResult under the
        // same code.
        if (Permissions.check(this, 1010, true)) {
          mCameraFile = PathManager.getCameraImagePathName();
          Navigation.openPhotoCamera(this, null, mCameraFile, 103);
        }
        break;
      case R.id.entry_select_photo_button:
        if (Permissions.check(this, 1002, true)) {
          Navigation.startMediaGalleryActivity2(this, 101);
        }
        break;
      case R.id.entry_back_button_view:
        smoothFinish();
        break;
      default:
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1010:
        if (Permissions.granted(grantResults)) {
          // A fresh path is generated here as well, so the camera never writes to a path left over
          // from an earlier attempt.
          mCameraFile = PathManager.getCameraImagePathName();
          Navigation.openPhotoCamera(this, null, mCameraFile, 103);
          UserLog.postRegStep(mRegisterInfo, "avatar_button");
        }
        break;

      case 1002:
        if (Permissions.granted(grantResults)) {
          Navigation.startMediaGalleryActivity2(this, 101);
          UserLog.postRegStep(mRegisterInfo, "avatar_button");
        }
        break;

      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 103:
        if (resultCode == RESULT_OK) {
          // saveImage runs first, then the clip screen opens only if the file exists. A failed
          // capture leaves the user on this screen.
          MediaManager.saveImage(this, mCameraFile);
          if (FileUtils.exists(mCameraFile)) {
            Navigation.startClipActivity(this, mCameraFile, mRegisterInfo);
            UserLog.postRegStep(mRegisterInfo, "avatar_ok");
          }
        }
        break;
      case 101:
        // Only the first entry of "selected_list" is used. A missing intent, a null list or an
        // empty list does nothing.
        if (resultCode == RESULT_OK && data != null) {
          @SuppressWarnings("unchecked")
          ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
          if (list != null && !list.isEmpty()) {
            Navigation.startClipActivity(this, list.get(0).getFile(), mRegisterInfo);
            UserLog.postRegStep(mRegisterInfo, "avatar_ok");
          }
        }
        break;
      default:
        break;
    }
  }

  // The back key is swallowed on this registration step
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Other keys fall through to super, so this screen can be left only through the back button
    // view, which calls smoothFinish.
    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
  }
}
