package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxGLSurfaceView: a plain view in place of the
 * GL surface the engine draws on; it keeps whether multiple touch is on.
 */
public class Cocos2dxGLSurfaceView extends View {

    private boolean mMultipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        mMultipleTouchEnabled = enabled;
    }

    public boolean isMultipleTouchEnabled() {
        return mMultipleTouchEnabled;
    }
}
