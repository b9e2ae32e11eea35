/*
 * Runs a single media-scanner pass over one path and reports completion. scanFile stores the path
 * and connects; the scan itself starts in the client's connected callback; the completion callback
 * posts to the handler, which calls the listener and then disconnect. disconnect clears the path,
 * listener and handler, so once it has run, later completions are dropped.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

public class MediaScanner {

    private String mPath;
    /**
     * Handler() binds to the looper of the thread that constructs the scanner, so listener
     * callbacks run on that thread, and construction needs a thread with a Looper.
     */
    private Handler mHandler = new Handler();
    private MediaScannerListener mListener;
    private MediaScannerConnection mConnection;

    public MediaScanner(Context context) {
        ScannerClient client = new ScannerClient();
        mConnection = new MediaScannerConnection(context, client);
    }

    public MediaScanner setListener(MediaScannerListener listener) {
        mListener = listener;
        return this;
    }

    public MediaScanner scanFile(String path) {
        try {
            mPath = path;
            // Only connects here; the scan of mPath begins in onMediaScannerConnected.
            mConnection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void disconnect() {
        try {
            if (mConnection != null)
                mConnection.disconnect();
        } catch (Exception e) {
            // If disconnecting throws, the connection is dropped; the remaining fields are cleared
            // either way.
            mConnection = null;
        }
        mPath = null;
        mListener = null;
        mHandler = null;
    }

    public interface MediaScannerListener {

        void onScanCompleted(String path);

    }

    private class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

        @Override
        public void onMediaScannerConnected() {
            try {
                if (mPath != null && mConnection != null)
                    mConnection.scanFile(mPath, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (mHandler == null)
                return;
            // The completion arrives on the scanner's thread. Posting moves the listener call to
            // the handler's thread, and disconnect runs after the listener, so mPath is still set
            // while the listener runs.
            mHandler.post(() -> {
                if (mListener != null) {
                    mListener.onScanCompleted(path);
                }
                disconnect();
            });
        }

    }

}
