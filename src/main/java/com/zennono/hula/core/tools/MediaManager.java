/*
 * Registers finished image and video files with the Android media store and sends a scan broadcast
 * so galleries pick them up, and can also describe a file as a MediaInfo without registering it.
 * The save overloads narrow down to one image and one video method, filling in the app label as
 * the description when none is given. Both read the pixel size, plus duration for video, build
 * shared base columns in getMediaValues, add type-specific columns, insert the row, broadcast a
 * scan, and only then copy the measurements into the caller's MediaInfo.
 */
package com.zennono.hula.core.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.zennono.hula.core.R;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class MediaManager {

	public static void save(Context context, MFile file) {
		// File type 1 is saved as an image and 2 as a video; any other type is ignored.
		switch (file.getFileType()) {
			case 1: MediaManager.saveImage(context, file.getFilePath());break;
			case 2:MediaManager.saveVideo(context, file.getFilePath());break;
		}
	}

	public static void saveImage(Context context, String path) {
		MediaManager.saveImage(context, path, null);
	}

	public static void saveVideo(Context context, String path) {
		MediaManager.saveVideo(context, path, null);
	}

	public static void saveImage(Context context, String path, MediaInfo media) {
		MediaManager.saveImage(context, path, context.getString(R.string.hula_label), media);
	}

	public static void saveVideo(Context context, String path, MediaInfo media) {
		MediaManager.saveVideo(context, path, context.getString(R.string.hula_label), media);
	}

	public static void saveImage(Context context, String path, String description, MediaInfo media) {
		// An empty path or a missing file returns silently, and any exception is only printed. In
		// every failed case the passed MediaInfo is left untouched.
		try {
			if (StringUtils.isEmpty(path))
				return;
			File file = new File(path);
			if (!file.exists())
				return;
			// s[0] is the width and s[1] the height, as the column puts show.
			int[] s = BitmapUtils.getBitmapSize(path);
			ContentValues values = MediaManager.getMediaValues(file);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.ImageColumns.WIDTH, s[0]);
			values.put(MediaStore.Images.ImageColumns.HEIGHT, s[1]);
			values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			// DATE_TAKEN is in milliseconds, while the base columns use seconds.
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
			context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			MediaManager.notifyAlbum(context, path);
			if (media != null) {
				media.setType(1);
				media.setFile(path);
				media.setWidth(s[0]);
				media.setHeight(s[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveVideo(Context context, String path, String description, MediaInfo media) {
		try {
			if (StringUtils.isEmpty(path))
				return;
			File file = new File(path);
			if (!file.exists())
				return;
			MediaMetadataRetriever rev = new MediaMetadataRetriever();
			String duration;
			int[] s;
			try {
				// The retriever is released in finally even when setDataSource throws; the
				// exception then reaches the outer catch.
				rev.setDataSource(path);
				duration = rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				s = MediaManager.getVideoSize(rev);
			} finally {
				rev.release();
			}
			ContentValues values = MediaManager.getMediaValues(file);
			// Image-column constants are reused for the video row; MIME type, width, height and
			// date taken have the same column names for both media types.
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/3gp");
			// The duration is stored as the retriever's raw string of milliseconds.
			values.put(MediaStore.Video.VideoColumns.DURATION, duration);
			values.put(MediaStore.Images.ImageColumns.WIDTH, s[0]);
			values.put(MediaStore.Images.ImageColumns.HEIGHT, s[1]);
			values.put(MediaStore.Video.VideoColumns.DESCRIPTION, description);
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
			context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			MediaManager.notifyAlbum(context, path);
			if (media != null) {
				media.setType(2);
				media.setFile(path);
				media.setWidth(s[0]);
				media.setHeight(s[1]);
				media.setDuration(StringUtils.parseLong(duration));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int[] getVideoSize(MediaMetadataRetriever rev) {
		int[] size = new int[2];
		// The retriever reports every field as a string, so each is parsed to an int.
		String w = rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String h = rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String r = rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		int d = StringUtils.parseInt(r);
		// A rotation of 90 or 270 swaps the sides. For example, 1920x1080 at 90 is stored as
		// 1080x1920.
		if (d == 90 || d == 270) {
			size[0] = StringUtils.parseInt(h);
			size[1] = StringUtils.parseInt(w);
		} else {
			size[0] = StringUtils.parseInt(w);
			size[1] = StringUtils.parseInt(h);
		}
		return size;
	}

	private static ContentValues getMediaValues(File file) {
		ContentValues values = new ContentValues();
		String name = file.getName();
		String shortName = FileUtils.getFileShortName(name);
		// DATE_ADDED and DATE_MODIFIED take seconds, so milliseconds are divided by 1000 (123456
		// ms becomes 123).
		long s = System.currentTimeMillis() / 1000;
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// The title comes from FileUtils.getFileShortName, while DISPLAY_NAME keeps the full file
		// name.
		values.put(MediaStore.MediaColumns.TITLE, shortName);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.DATE_ADDED, s);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, s);
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		return values;
	}

	/**
	 * Type and path are always set. Size and duration are filled only when the file exists and the
	 * type is 1 or 2, and nothing is inserted into the media store. Unlike the save methods,
	 * exceptions from reading the video propagate to the caller; only a failed release is caught.
	 */
	public static MediaInfo create(int type, String path) {
		MediaInfo media = new MediaInfo();
		media.setType(type);
		media.setFile(path);
		if (FileUtils.exists(path)) {
			switch (type) {
				case 1: {
					int[] s = BitmapUtils.getBitmapSize(path);
					media.setWidth(s[0]);
					media.setHeight(s[1]);
					break;
				}
				case 2: {
					MediaMetadataRetriever rev = new MediaMetadataRetriever();
					String duration;
					int[] s;
					try {
						rev.setDataSource(path);
						duration = rev.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						s = MediaManager.getVideoSize(rev);
					} finally {
						try {
							rev.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					media.setWidth(s[0]);
					media.setHeight(s[1]);
					media.setDuration(StringUtils.parseLong(duration));
					break;
				}
			}
		}
		return media;
	}

	// 通知相册更新
	private static void notifyAlbum(Context context, String path) {
		try {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.parse("file://" + path));
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, an absent tag or a
	 * read error gives 0.
	 */
	private static int getDegree(String path) {
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

}
