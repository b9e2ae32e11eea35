package com.zennono.hula.media.handler;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.zennono.hula.media.data.MediaData;
import com.zennono.hula.media.data.MediaDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Looks up the device's music in the media store, off the main thread, and sends the caller's
 * handler one message whose data holds "result": the files grouped by folder.
 */
public class MediaAudioHandler extends AsyncQueryHandler {

    private static final int TOKEN = 1;

    private final Handler mHandler;

    public MediaAudioHandler(Context context, Handler handler) {
        super(context.getContentResolver());
        mHandler = handler;
    }

    public void startQuery() {
        startQuery(TOKEN, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + "=?", new String[]{"1"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    public void cancel() {
        cancelOperation(TOKEN);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Map<String, MediaDirectory> dirs = new LinkedHashMap<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) continue;
                MediaData data = new MediaData(MediaData.TYPE_AUDIO, path, cursor.getLong(1));
                data.setDuration(cursor.getLong(2));
                String dir = new File(path).getParent();
                MediaDirectory directory = dirs.get(dir);
                if (directory == null) {
                    directory = new MediaDirectory(dir);
                    dirs.put(dir, directory);
                }
                directory.addItem(data);
            }
            cursor.close();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("result", new ArrayList<>(dirs.values()));
        Message message = mHandler.obtainMessage();
        message.setData(bundle);
        mHandler.sendMessage(message);
    }
}
