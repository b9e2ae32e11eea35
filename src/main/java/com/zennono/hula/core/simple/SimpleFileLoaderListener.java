package com.zennono.hula.core.simple;

import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.tools.FileLoaderListener;

/**
 * File transfer listener with empty defaults; override only what is needed.
 */
public class SimpleFileLoaderListener implements FileLoaderListener {

    @Override
    public void onStarted() {
    }

    @Override
    public void onUpdate(int progress) {
    }

    @Override
    public void onSuccess(MFile file) {
    }

    @Override
    public void onFailed(int error) {
    }

    @Override
    public void onCanceled() {
    }
}
