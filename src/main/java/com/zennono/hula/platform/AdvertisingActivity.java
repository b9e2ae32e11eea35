package com.zennono.hula.platform;

import android.os.Bundle;

import com.zennono.hula.core.ui.base.BaseActivity;

/**
 * Translucent screen a game opens by action (GameService.openAdvertising, extra "game_id"): it plays
 * a rewarded video for that game and closes. The game learns the outcome from AdEvent 202.
 */
public class AdvertisingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Advertising.play(getIntent().getIntExtra("game_id", 0));
        silentlyFinish();
    }
}
