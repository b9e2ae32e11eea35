/*
 * A RelativeLayout that floats above an activity's content by living inside the window's
 * android.R.id.content FrameLayout, and can be moved between activities. create inflates a layout
 * whose root is this class and adds it to that container. attachWindow reparents the same instance
 * into another activity's container and schedules updateView, while detachWindow and closeWindow
 * remove it again. bindData stores the given intent in mIntent.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class GlobalWindow extends RelativeLayout implements IFloatingWindow {

    private Intent mIntent;

    public GlobalWindow(Context context) {
        super(context);
    }

    public GlobalWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GlobalWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void bindData(Intent intent) {
        this.mIntent = intent;
    }

    @Override
    public void attachWindow(final Activity activity) {
        FrameLayout container = getContainer(activity);
        ViewGroup parent = (ViewGroup) getParent();

        if (parent == container) {
            return;
        }

        if (null != parent) {
            parent.removeView(this);
        }

        if (null != container) {
            container.addView(this);
            container.post(() -> updateView(activity));
        }
    }

    @Override
    public void detachWindow(Activity activity) {
        FrameLayout container = getContainer(activity);
        if (container != null && ViewCompat.isAttachedToWindow(this)) {
            container.removeView(this);
        }
    }

    @Override
    public void closeWindow() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && ViewCompat.isAttachedToWindow(this)) {
            parent.removeView(this);
        }
    }

    @Override
    public void updateView(Context context) {

    }

    /**
     * Inflates the layout into the activity's content container and adds it there.
     *
     * @param activity activity whose content container receives the view
     * @param layoutId xml layout file, its root must be a GlobalWindow
     * @return the inflated window, or null if the activity has no content container
     */
    public static GlobalWindow create(Activity activity, int layoutId) {
        // Inflating with the container as parent gives the root FrameLayout layout params, while
        // attachToRoot false returns the root itself, which is then added by hand and cast. A root
        // of any other type makes the cast throw ClassCastException.
        FrameLayout parent = getContainer(activity);
        if (parent != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View v = inflater.inflate(layoutId, parent, false);
            parent.addView(v);
            return (GlobalWindow) v;
        }
        return null;
    }

    private static FrameLayout getContainer(final Activity activity) {
        if (null == activity) {
            return null;
        }
        Window window = activity.getWindow();
        if (null == window) {
            return null;
        }
        View decorView = window.getDecorView();
        final FrameLayout parent;
        try {
            parent = decorView.findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parent;
    }

}
