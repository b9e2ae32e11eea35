/*
 * Chooses where the app goes on launch. A registration that was left partway is resumed from the
 * step saved in Prefs. Otherwise the platform is started and login is handed to an EntryManager
 * once the platform calls back. onDestroy releases that manager if it was ever created.
 */
package com.zennono.hula;

import android.content.Intent;
import android.os.Bundle;

import com.zennono.hula.app.EntryManager;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.platform.Platform;

public class SplashActivity extends BaseActivity {
    
    private EntryManager mEntryManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, another screen of the app already sits
        // below it, so it closes at once without re-running the start-up flow; a tapped
        // notification's target ("params") goes on to the main screen.
        if (!isTaskRoot()) {
            if (getIntent().hasExtra("params")) {
                startActivity(new Intent(this, MainActivity.class).putExtras(getIntent())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_splash_layout);
        ScreenUtils.setStatusBarTransparent(this);
        // A positive step means a registration was left unfinished, so the platform start and
        // login below are skipped entirely.
        int step = Prefs.getUserRegisterStep();
        if (step > 0) {
            restoreRegisterStep(step);
            return;
        }
        // The EntryManager is created only inside this callback, so it stays null if the activity
        // is destroyed first. The callback's code and result are not read, so login with 1 runs
        // whatever the platform reports.
        Platform.getInstance().onStart(this, (code, result) -> {
            mEntryManager = new EntryManager(this);
            mEntryManager.loginWith(1);
        });
    }

    private void restoreRegisterStep(int step) {
        // Only steps above zero reach here: 3, 2 and 1 reopen the avatar, gender and birthday
        // screens with the saved register info, and any larger step such as 4 falls to the phone
        // screen with no data.
        switch (step) {
            case 3:
                Navigation.startAvatarActivity(this, new RegisterReqData(Prefs.getUserRegisterInfo()));
                reverseFinish();
                break;
            case 2:
                Navigation.startGenderActivity(this, new RegisterReqData(Prefs.getUserRegisterInfo()));
                reverseFinish();
                break;
            case 1:
                Navigation.startBirthdayActivity(this, new RegisterReqData(Prefs.getUserRegisterInfo()));
                reverseFinish();
                break;
            default:
                Navigation.startPhoneActivity(this, null);
                reverseFinish();
                break; 
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity that closed before the platform callback, or one that
        // finished early because it was not the task root.
        if (mEntryManager != null) {
            mEntryManager.onDestroy();
            mEntryManager = null;
        }
        super.onDestroy();
    }
}
