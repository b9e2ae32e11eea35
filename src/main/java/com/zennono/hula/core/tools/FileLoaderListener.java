package com.zennono.hula.core.tools;

import com.zennono.hula.core.db.model.MFile;

/**
 * Progress of a FileUploader or FileDownloader task.
 */
public interface FileLoaderListener {

    void onStarted();

    void onUpdate(int progress);

    void onSuccess(MFile file);

    void onFailed(int error);

    void onCanceled();
}
