/*
 * Uploads the local files of outgoing messages and then hands each message on for sending. upload
 * marks the row state 1 and uploads the file at the message url; on success the url is replaced by
 * the returned task id, and for content type 3 the content is uploaded and replaced the same way.
 * onUploadSuccess stores both values with state 3, posts event 1405 and calls IM.startSendMessage.
 * A failing step goes to onUploadFailed, which sets state 2 and posts event 1405 without sending.
 * mUploadingMap holds each moid while its upload runs, so repeat calls are ignored.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.LocalCache;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

class IMFileUploader {
    private LinkedHashMap<String, IMMessage> mUploadingMap;

    IMFileUploader() {
        mUploadingMap = new LinkedHashMap<>();
    }

    synchronized void upload(final IMMessage message) {
        // A repeat call for a moid in flight returns at once.
        if (mUploadingMap.containsKey(message.getMoid())) {
            return;
        }
        mUploadingMap.put(message.getMoid(), message);
        IMMessageDBManager.getInstance().updateState(AppData.getUid(), message.getMoid(), 1);
        uploadFile(message.getUrl(), new SimpleFileLoaderListener() {
            @Override
            public void onSuccess(MFile file) {
                LocalCache.save(file);
                // From here the url holds the server task id instead of the local path, and later
                // steps read it from the message object.
                message.setUrl(file.getTaskId());
                if (message.getContentType() == 3) {
                    // Content type 3 carries a second local file path in content; both ids must be
                    // set before onUploadSuccess runs.
                    uploadFile(message.getContent(), new SimpleFileLoaderListener() {
                        @Override
                        public void onSuccess(MFile file) {
                            LocalCache.save(file);
                            message.setContent(file.getTaskId());
                            onUploadSuccess(message);
                        }

                        @Override
                        public void onFailed(int e) {
                            // If this second upload fails, the url field already holds the first
                            // task id, and the failure event reports it.
                            onUploadFailed(message);
                        }
                    });
                } else {
                    onUploadSuccess(message);
                }
            }

            @Override
            public void onFailed(int e) {
                onUploadFailed(message);
            }
        });
    }

    /**
     * Each call builds a new FileUploader aimed at the server upload url; the listener receives
     * its result.
     */
    private void uploadFile(String url, SimpleFileLoaderListener listener) {
        FileUploader fileUploader = new FileUploader(1);
        fileUploader.setUrl(Server.getUpLoadUrl());
        fileUploader.setFilePath(url);
        fileUploader.setListener(listener);
        fileUploader.start();
    }

    private void onUploadSuccess(IMMessage message) {
        // The row gets both task ids and state 3 before the moid is released and the message is
        // sent, so the stored row matches what goes out.
        IMMessageDBManager.getInstance().updateMedia(AppData.getUid(), message.getMoid(), message.getUrl(),
                message.getContent(), 3);
        removeUploadingMessage(message.getMoid());
        IMEvent imEvent = new IMEvent();
        imEvent.setId(1405);
        imEvent.put("chatId", message.getChatId());
        imEvent.put("chatType", message.getToType());
        imEvent.put("moId", message.getMoid());
        imEvent.put("url", message.getUrl());
        imEvent.put("content", message.getContent());
        imEvent.put("state", 3);
        EventBus.getDefault().post(imEvent);
        // Sending happens only on this success path.
        IM.startSendMessage(message);
    }

    private void onUploadFailed(IMMessage message) {
        IMMessageDBManager.getInstance().updateState(AppData.getUid(), message.getMoid(), 2);
        removeUploadingMessage(message.getMoid());
        IMEvent imEvent = new IMEvent();
        imEvent.setId(1405);
        imEvent.put("chatId", message.getChatId());
        imEvent.put("chatType", message.getToType());
        imEvent.put("moId", message.getMoid());
        imEvent.put("content", message.getContent());
        imEvent.put("url", message.getUrl());
        imEvent.put("state", 2);
        EventBus.getDefault().post(imEvent);
    }

    private void removeUploadingMessage(String moid) {
        if (mUploadingMap.containsKey(moid)) {
            mUploadingMap.remove(moid);
        }
    }

    /**
     * True from upload start until onUploadSuccess or onUploadFailed removes the moid.
     */
    boolean isUploading(String moid) {
        return mUploadingMap.containsKey(moid);
    }
}
