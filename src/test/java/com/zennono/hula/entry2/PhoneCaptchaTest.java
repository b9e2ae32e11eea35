package com.zennono.hula.entry2;

import static com.zennono.hula.entry2.EntryFlow.dialogMessage;
import static com.zennono.hula.entry2.EntryFlow.idleUntil;
import static com.zennono.hula.entry2.EntryFlow.next;
import static com.zennono.hula.entry2.EntryFlow.nextIntent;
import static com.zennono.hula.entry2.EntryFlow.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.area.AreaCodeActivity;
import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.tools.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Phone number, area code and captcha request; captcha check and login. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCaptchaTest {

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

    /** The phone screen asking a captcha for number, with the default country code. */
    private PhoneActivity requestCaptcha(String number) {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.entry_phone_input_et)).setText(number);
        phone.findViewById(R.id.entry_next_step_button).performClick();
        return phone;
    }

    @Test
    public void pickedAreaCodeIsUsedForTheCaptcha() throws Exception {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        TextView code = phone.findViewById(R.id.entry_phone_code_tv);
        assertEquals("+1", code.getText().toString());
        code.performClick();
        Intent pick = nextIntent();
        AreaCodeActivity picker = Robolectric.buildActivity(AreaCodeActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.area_code_list_lv);
        int uk = 0;
        while (!list.getAdapter().getItem(uk).toString().startsWith("United Kingdom")) uk++;
        list.performItemClick(list.getAdapter().getView(uk, null, list), uk, uk);
        ShadowActivity result = shadowOf(picker);
        shadowOf(phone).receiveResult(pick, result.getResultCode(), result.getResultIntent());
        assertEquals("+44", code.getText().toString());

        EditText number = phone.findViewById(R.id.entry_phone_input_et);
        number.setText("12");
        phone.findViewById(R.id.entry_next_step_button).performClick();
        assertEquals(phone.getString(R.string.phone_number_error_tip), ShadowToast.getTextOfLatestToast());

        number.setText("7700900123");
        phone.findViewById(R.id.entry_next_step_button).performClick();
        CaptchaActivity captcha = next();
        assertNotNull(mServer.captcha("+447700900123"));
        assertEquals("+447700900123", Prefs.getLastPhone());
        assertEquals("+447700900123", ((TextView) captcha.findViewById(R.id.entry_captcha_tip_tv)).getText().toString());
    }

    @Test
    public void wrongCaptchaShowsItsErrorAndStays() throws Exception {
        requestCaptcha("5550601");
        CaptchaActivity captcha = next();
        ((EditText) captcha.findViewById(R.id.entry_captcha_input_et)).setText("0000");
        captcha.findViewById(R.id.entry_next_step_button).performClick();
        idleUntil(() -> dialogMessage() != null);
        assertEquals(captcha.getString(R.string.res_code_1118), dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(captcha.isFinishing());
    }

    @Test
    public void rightCaptchaOfAKnownNumberLogsIn() throws Exception {
        int uid = register(mServer, "5550602", 2, false, false).getUid();
        requestCaptcha("5550602");
        CaptchaActivity captcha = next();
        ((EditText) captcha.findViewById(R.id.entry_captcha_input_et)).setText(mServer.captcha("+15550602"));
        captcha.findViewById(R.id.entry_next_step_button).performClick();
        // Its first-run suggestions are not done yet.
        FeatureActivity feature = next();
        assertNotNull(feature);
        assertEquals(uid, AppData.getUid().intValue());
    }
}
