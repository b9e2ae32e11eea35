/*
 * Uploads private media messages and downloads them back, exposing uploads as RxJava Observables
 * that emit one MediaInfo for the uploaded files. Images are compressed to a scaled copy and
 * uploaded. Videos upload a grabbed frame as a JPEG alongside the video file, and zip merges both
 * results into one MediaInfo. Nothing is compressed or uploaded until a subscriber arrives.
 * Downloads pick the stored task id by media type and pass the caller's listener straight to a
 * FileDownloader.
 */
package com.zennono.hula.core.tools;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.StringUtils;

import rx.Observable;

/**
 * @desc : 私密多媒体消息上传下载
 */

public class XLoadManager {

    /**
     * Types 1, 2 and 3 go to image, video and audio upload; any other type gets an empty
     * Observable that completes without an item.
     */
    public static Observable<MediaInfo> uploadMediaFile(MediaInfo mediaInfo) {
        Observable<MediaInfo> observable = Observable.empty();
        if (mediaInfo.getType() == 1) {
            observable = uploadImageFile(mediaInfo);
        } else if (mediaInfo.getType() == 2) {
            observable = uploadVideoFile(mediaInfo);
        } else if (mediaInfo.getType() == 3) {
            observable = uploadAudioFile(mediaInfo);
        }
        return observable;
    }

    /**
     * 图片
     *
     * @param mediaInfo
     * @return
     */
    public static Observable<MediaInfo> uploadImageFile(MediaInfo mediaInfo) {
        Observable<MediaInfo> observable = Observable.empty();

        String fromPath = mediaInfo.getFile();
        // A missing or nonexistent file gives an empty Observable rather than an error, so
        // subscribers see completion with no item.
        if (!StringUtils.isEmpty(fromPath) && FileUtils.exists(fromPath)) {// 图片有效
            observable = Observable.create(emitter -> {
                String toPath = PathManager.getScaleImagePathName();
                // Writes a compressed copy to a fresh path; the returned array gives width at
                // index 0 and height at index 1, which the success callback uses.
                int[] size = BitmapUtils.compressBitmap(fromPath, toPath,
                        2560, 2560,
                        80);

                FileUploader uploader = new FileUploader(2);
                uploader.setUrl(Server.getUpLoadUrl());
                uploader.setFilePath(toPath);
                uploader.setListener(new SimpleFileLoaderListener() {
                    @Override
                    public void onSuccess(MFile mFile) {
                        LocalCache.save(mFile);
                        MediaInfo info = new MediaInfo();
                        info.setType(1);
                        info.setUrl(mFile.getTaskId());
                        info.setFile(mFile.getFilePath());
                        info.setWidth(size[0]);
                        info.setHeight(size[1]);
                        emitter.onNext(info);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onFailed(int error) {
                        // Only the scaled copy is deleted; the original file stays.
                        FileUtils.tryDeleteFile(toPath);
                        emitter.onError(null);
                    }
                });
                uploader.start();
            });
        }
        return observable;
    }

    /**
     * 视频
     *
     * @param mediaInfo
     * @return
     */
    public static Observable<MediaInfo> uploadVideoFile(MediaInfo mediaInfo) {
        Observable<MediaInfo> observable = Observable.empty();

        String fromPath = mediaInfo.getFile();
        if (!StringUtils.isEmpty(fromPath) && FileUtils.exists(fromPath)) {// 视频有效
            // Thumbnail upload: grabs a frame from the video, saves it as a JPEG at a new
            // scaled-image path and uploads that file.
            Observable<MFile> imageObservable = Observable.create(emitter -> {
                // 获取帧
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                Bitmap bitmap;
                try {
                    media.setDataSource(fromPath);
                    bitmap = media.getFrameAtTime();
                } finally {
                    // The retriever is released whether or not reading fails, and an exception
                    // from release is ignored.
                    try {
                        media.release();
                    } catch (Exception ignored) {
                    }
                }

                String toPath = PathManager.getScaleImagePathName();
                BitmapUtils.saveImageJPG(toPath, bitmap);

                FileUploader uploader = new FileUploader(2);
                uploader.setUrl(Server.getUpLoadUrl());
                uploader.setFilePath(toPath);
                uploader.setListener(new SimpleFileLoaderListener() {
                    @Override
                    public void onSuccess(MFile mFile) {
                        LocalCache.save(mFile);
                        emitter.onNext(mFile);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onFailed(int error) {
                        FileUtils.tryDeleteFile(toPath);
                        emitter.onError(null);
                    }
                });
                uploader.start();
            });

            // Uploads the video from its original path; on failure nothing is deleted, since no
            // temporary copy was made.
            Observable<MFile> videoObservable = Observable.create(emitter -> {
                FileUploader uploader = new FileUploader(2);
                uploader.setUrl(Server.getUpLoadUrl());
                uploader.setFilePath(fromPath);
                uploader.setListener(new SimpleFileLoaderListener() {
                    @Override
                    public void onSuccess(MFile mFile) {
                        LocalCache.save(mFile);
                        emitter.onNext(mFile);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onFailed(int error) {
                        emitter.onError(null);
                    }
                });
                uploader.start();
            });

            // zip subscribes to both uploads and emits once each has given its file; an error from
            // either ends it with an error. The thumbnail task id becomes url and the video task
            // id becomes source. Duration, width and height are copied from the input.
            observable = Observable.zip(imageObservable, videoObservable, (img, vid) -> {
                MediaInfo info = new MediaInfo();
                info.setType(2);
                info.setUrl(img.getTaskId());
                info.setSource(vid.getTaskId());
                info.setDuration(mediaInfo.getDuration());
                info.setWidth(mediaInfo.getWidth());
                info.setHeight(mediaInfo.getHeight());
                return info;
            });
        }

        return observable;
    }

    /**
     * 音频
     *
     * @param mediaInfo
     * @return
     */
    public static Observable<MediaInfo> uploadAudioFile(MediaInfo mediaInfo) {
        return Observable.empty();
    }


    /**
     * A null info, or a type with no task id, reports failure code 12 to the listener. Type 1 uses
     * url and the image download folder, type 2 uses source and the video folder. Any other type
     * leaves taskId null and fails.
     */
    public static void downloadMediaFile(MediaInfo mediaInfo, FileLoaderListener listener) {
        if (mediaInfo == null) {
            listener.onFailed(12);
            return;
        }
        String taskId = null;
        String dstPath = null;
        if (mediaInfo.getType() == 1) {
            dstPath = PathManager.getImageDownloadDir();
            taskId = mediaInfo.getUrl();
        } else if (mediaInfo.getType() == 2) {
            dstPath = PathManager.getVideoDownloadDir();
            taskId = mediaInfo.getSource();
        }

        if (StringUtils.isEmpty(taskId)) {
            listener.onFailed(12);
            return;
        }
        // The file name is derived from the task id, so the same media always lands at the same
        // path in its folder.
        String fileName = FileUtils.getFileFullName(taskId);
        FileDownloader downloader = new FileDownloader(Server.getDownloadUrl(), taskId, dstPath, fileName);
        downloader.setListener(listener);
        downloader.start();
    }

}
