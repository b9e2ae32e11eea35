package com.zennono.hula.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A window that floats over every screen of the app. App keeps one and moves it to each activity
 * that comes to the front.
 */
public interface IFloatingWindow {

    /**
     * Kind of window, so callers can tell which feature owns it.
     */
    int getType();

    void bindData(Intent intent);

    /**
     * Refreshes the content, e.g. after it is added to a new activity.
     */
    void updateView(Context context);

    void attachWindow(Activity activity);

    void detachWindow(Activity activity);

    /**
     * Removes the window for good.
     */
    void closeWindow();
}
