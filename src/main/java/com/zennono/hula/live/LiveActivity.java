package com.zennono.hula.live;

import android.os.Bundle;
import android.view.WindowManager;

import com.zennono.hula.core.ui.base.BaseActivity;

/**
 * Base of the full-screen live pages: the screen stays on while the user is in the room.
 */
public class LiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
