/*
 * Downloads received message attachments, at most one at a time per moid, and records progress in
 * the message table. download marks the row state 7, picks a folder and file name by content type,
 * and starts a FileDownloader. Its listener saves the file, sets state 9 or 8, releases the moid
 * and posts event 1406 with the result. mDownloadingMap holds each moid from start until its
 * callback, and isDownloading reads it.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileDownloader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.utils.FileUtils;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

class IMFileDownloader {

    /**
     * Keyed by moid; a key blocks repeat requests until its success or failure callback removes
     * it.
     */
    private LinkedHashMap<String, IMMessage> mDownloadingMap;

    IMFileDownloader() {
        mDownloadingMap = new LinkedHashMap<>();
    }

    synchronized void download(final IMMessage message) {
        // A repeat request for a moid in flight returns without touching its row state.
        if (mDownloadingMap.containsKey(message.getMoid())) {
            return;
        }
        mDownloadingMap.put(message.getMoid(), message);
        // The row shows state 7 while downloading, then 9 on success or 8 on failure.
        IMMessageDBManager.getInstance().updateState(AppData.getUid(), message.getMoid(), 7);
        String downloadUrl = Server.getDownloadUrl();
        String[] entries = getFileLoadInfo(message.getUrl(), message.getContentType());
        // entries[0] is the folder and entries[1] the file name, in the order getFileLoadInfo
        // returns them.
        FileDownloader downloader = new FileDownloader(downloadUrl, message.getUrl(), entries[0], entries[1]);
        downloader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onSuccess(MFile file) {
                // The file is cached before the moid is released, and the event carries its local
                // path as url.
                LocalCache.save(file);
                IMMessageDBManager.getInstance().updateState(AppData.getUid(), message.getMoid(), 9);
                removeDownloadingMessage(message.getMoid());
                IMEvent imEvent = new IMEvent();
                imEvent.setId(1406);
                imEvent.put("chatId", message.getChatId());
                imEvent.put("chatType", message.getToType());
                imEvent.put("moId", message.getMoid());
                imEvent.put("url", file.getFilePath());
                imEvent.put("state", 9);
                imEvent.put("result", true);
                EventBus.getDefault().post(imEvent);
            }

            @Override
            public void onFailed(int code) {
                // A failure event carries no url and reports result false.
                IMMessageDBManager.getInstance().updateState(AppData.getUid(), message.getMoid(), 8);
                removeDownloadingMessage(message.getMoid());
                IMEvent imEvent = new IMEvent();
                imEvent.setId(1406);
                imEvent.put("chatId", message.getChatId());
                imEvent.put("chatType", message.getToType());
                imEvent.put("moId", message.getMoid());
                imEvent.put("state", 8);
                imEvent.put("result", false);
                EventBus.getDefault().post(imEvent);
            }
        });
        downloader.start();
    }

    /**
     * Audio (2), video (3) and image (5) get a generated name in their own folder; any other type
     * goes to the file folder, keeping only the suffix of the source name.
     */
    private String[] getFileLoadInfo(String fileName, int contentType) {
        String directory;
        String filePath;
        switch (contentType) {
            case 2:
                directory = PathManager.getIMDir("audios");
                filePath = PathManager.getAudioFileName();
                break;
            case 3:
                directory = PathManager.getIMDir("videos");
                filePath = PathManager.getVideoFileName();
                break;
            case 5:
                directory = PathManager.getIMDir("images");
                filePath = PathManager.getImageFileName();
                break;
            default:
                String suffix = FileUtils.getFileSuffix(fileName);//文件扩展名
                directory = PathManager.getIMDir("file");
                filePath = PathManager.getOtherFileName(suffix);
                break;
        }
        return new String[]{directory, filePath};
    }

    private void removeDownloadingMessage(String moid) {
        if (mDownloadingMap.containsKey(moid)) {
            mDownloadingMap.remove(moid);
        }
    }

    /**
     * True from the start of download until either callback removes the moid.
     */
    public boolean isDownloading(String moid) {
        return mDownloadingMap.containsKey(moid);
    }
}
