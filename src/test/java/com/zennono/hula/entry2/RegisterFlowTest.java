package com.zennono.hula.entry2;

import static com.zennono.hula.entry2.EntryFlow.idleUntil;
import static com.zennono.hula.entry2.EntryFlow.next;
import static com.zennono.hula.entry2.EntryFlow.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zennono.hula.R;
import com.zennono.hula.SplashActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.mgt.AccountDBManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.media.widgets.ClipZoomImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

/** From the splash screen with an empty database, a new user registers by phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
    }

    @After
    public void tearDown() {
        App.getApp().onUserLogout();
        mServer.stop();
    }

    @Test
    public void newUserRegistersByPhoneAndReachesMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        EntryActivity entry = next();
        entry.findViewById(R.id.entry_with_phone_button).performClick();

        PhoneActivity phone = next();
        ((EditText) phone.findViewById(R.id.entry_phone_input_et)).setText("5550101");
        phone.findViewById(R.id.entry_next_step_button).performClick();

        CaptchaActivity captcha = next();
        String code = mServer.captcha(phone.<android.widget.TextView>findView(R.id.entry_phone_code_tv).getText() + "5550101");
        ((EditText) captcha.findViewById(R.id.entry_captcha_input_et)).setText(code);
        captcha.findViewById(R.id.entry_next_step_button).performClick();

        NameActivity name = next();
        ((EditText) name.findViewById(R.id.entry_first_name_input_et)).setText("Ada");
        ((EditText) name.findViewById(R.id.entry_last_name_input_et)).setText("Lovelace");
        name.findViewById(R.id.entry_next_step_button).performClick();
        assertEquals(1, Prefs.getUserRegisterStep());

        BirthdayActivity birthday = next();
        birthday.findViewById(R.id.entry_next_step_button).performClick();
        GenderActivity gender = next();
        gender.findViewById(R.id.entry_gender_female_view).performClick();
        gender.findViewById(R.id.entry_next_step_button).performClick();
        assertEquals(3, Prefs.getUserRegisterStep());

        AvatarActivity avatar = next();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        avatar.findViewById(R.id.entry_select_photo_button).performClick();
        // The gallery (another module) answers with one picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaInfo info = new MediaInfo();
        info.setFile(picture.getPath());
        ArrayList<MediaInfo> selected = new ArrayList<>();
        selected.add(info);
        Intent request = nextIntent();
        shadowOf(avatar).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selected_list", selected));

        ClipActivity clip = next();
        ViewGroup box = clip.findViewById(R.id.entry_avatar_box_view);
        idleUntil(() -> ((ClipZoomImageView) box.getChildAt(0)).getDrawable() != null);
        clip.findViewById(R.id.entry_clip_confirm_tv).performClick();

        FeatureActivity feature = next();
        assertNotNull(feature);
        assertTrue(AppData.getUid() > 0);
        assertEquals(0, Prefs.getUserRegisterStep());
        assertEquals(1, AccountDBManager.getInstance().getAccountCount());
        // The avatar went up the upload URL and the profile holds it.
        assertTrue(AppData.getUserModel().getAvatarUrl().length() > 0);

        feature.findViewById(R.id.entry_next_step_button).performClick();
        Intent main = nextIntent();
        assertEquals("com.zennono.hula.MainActivity", main.getComponent().getClassName());
    }
}
