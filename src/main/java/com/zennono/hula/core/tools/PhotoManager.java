/*
 * Lets a screen get images either from the camera or from the app's media gallery. showPhotoDialog
 * offers both choices: the camera path checks permission 1010 and starts request 103 with a fresh
 * target file, and the gallery path checks 1002 and starts request 101. The owning activity or
 * fragment must forward its permission and activity results here, and should call saveState and
 * restoreState so the camera file survives recreation. Results reach the listener together with
 * the caller-chosen mType.
 */
package com.zennono.hula.core.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zennono.hula.core.App;
import com.zennono.hula.core.R;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;

import java.util.ArrayList;

public class PhotoManager {

	/**
	 * Caller-chosen tag that is not interpreted here and is passed back unchanged with every
	 * result.
	 */
	private int mType;
	/**
	 * Passed to the gallery as its single-selection flag.
	 */
	private boolean mSingle;
	/**
	 * Where the camera is told to write; request 103 reads it back, so it must survive until the
	 * result arrives.
	 */
	private String mCameraFile;
	private OnPhotoManagerListener mListener;
	private CenterMenuDialog mPhotoDialog;

	public PhotoManager(OnPhotoManagerListener listener) {
		mListener = listener;
	}

	public void setSingle(boolean single) {
		mSingle = single;
	}
	
	public void setType(int type) {
		mType = type;
	}

	public void showPhotoDialog(BaseActivity context, BaseFragment fragment) {
		// The dialog is built once and reused. Its click handler keeps the context and fragment
		// from the first call, so later calls with other ones still act on the first.
		if (mPhotoDialog == null) {
			int[] ids = {
				R.string.shoot,
				R.string.select_from_photo_album2
			};
			mPhotoDialog = new CenterMenuDialog(context)
								.setIntData(ids)
								.refreshItem()
								.setListener((index, msg) -> {
									if (index == 0) {
										// When the check returns false nothing opens here; the
										// 1010 branch of onRequestPermissionsResult repeats this
										// step once the permission is granted.
										if (Permissions.check(context, fragment, 1010, true)) {
											// Each shot gets a new path, which overwrites any
											// earlier camera file.
											mCameraFile = PathManager.getCameraImagePathName();
											Navigation.openPhotoCamera(context, fragment, mCameraFile, 103);
										}
									} else {
										if (Permissions.check(context, fragment, 1002, true))
											startPictureSelectActivity(context, fragment);
									}
								});
		}
		mPhotoDialog.show();
	}

	private void startPictureSelectActivity(BaseActivity context, BaseFragment fragment) {
		Navigation.startMediaGalleryActivity(context, fragment, 101, mSingle);
	}

	public void onRequestPermissionsResult(BaseActivity activity, BaseFragment fragment, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case 1010:
				if (Permissions.granted(grantResults)) {
					mCameraFile = PathManager.getCameraImagePathName();
					Navigation.openPhotoCamera(activity, fragment, mCameraFile, 103);
				}
				break;
			// Like 1010, the gallery opens only when grantResults show the permission granted.
			case 1002:
				if (Permissions.granted(grantResults))
					startPictureSelectActivity(activity, fragment);
				break;
		}
	}

	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 101:
			case 102:
				// Codes 101 and 102 are handled alike. The list comes from the "selected_list"
				// extra through an unchecked cast and is null if the extra is absent.
				if (resultCode == Activity.RESULT_OK && data != null) {
					ArrayList<MediaInfo> list =
							(ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
					if (mListener != null)
						mListener.onSelectList(mType, list);
				}
				break;
			case 103:
				// The intent data is not needed because the photo was written to mCameraFile.
				// saveImage fills media only if that file exists and its insert succeeds;
				// otherwise the listener gets an empty MediaInfo.
				if (resultCode == Activity.RESULT_OK) {
					MediaInfo media = new MediaInfo();
					MediaManager.saveImage(App.getContext(), mCameraFile, media);
					if (mListener != null)
						mListener.onTakePhoto(mType, media);
				}
				break;
		}
	}

	/**
	 * Keeps the camera path across a recreation of the owning screen, so the 103 result still
	 * knows which file to save.
	 */
	public void saveState(Bundle outState) {
		outState.putString("camera_file", mCameraFile);
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mCameraFile = savedInstanceState.getString("camera_file");
		}
	}

	public void close() {
		// Dropping the dialog means the next showPhotoDialog builds a fresh one bound to the
		// context and fragment given then.
		if (mPhotoDialog != null) {
			mPhotoDialog.dismiss();
			mPhotoDialog = null;
		}
	}

	public interface OnPhotoManagerListener {

		void onTakePhoto(int type, MediaInfo photo);

		void onSelectList(int type, ArrayList<MediaInfo> list);

	}

}
