package com.sdk.commplatform;

/**
 * Listeners of the pause page.
 */
public class PageCallbackListener {

    public interface OnPauseCompleteListener {
        void onComplete();
    }
}
