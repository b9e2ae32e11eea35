package com.zennono.hula.core.common;

/**
 * Told when LanguageManager has loaded, or failed to load, the language config files.
 */
public interface ConfigListener {

    void onConfigFinish();

    void onConfigError();
}
