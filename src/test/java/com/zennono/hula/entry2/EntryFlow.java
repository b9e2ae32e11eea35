package com.zennono.hula.entry2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CaptchaReqData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.RegisterReqData;
import com.zennono.hula.core.data.UpdateUserInfoReqData;
import com.zennono.hula.core.db.model.Account;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: wait for the app, follow the screens it starts, read its dialogs. */
public final class EntryFlow {

    private EntryFlow() {
    }

    /** Runs the main looper until done or about 20 s have passed (server replies come from other threads). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app starts (waiting for it), not yet created. */
    public static Intent nextIntent() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next screen the app starts, created and resumed; null when it is no activity of this build. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws Exception {
        Intent intent = nextIntent();
        if (intent == null || intent.getComponent() == null) return null;
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A user registered by phone straight through the API (captcha, register), the way the app's
     * screens do it. When stored, it is the app's signed-in account, and featured marks its
     * first-run suggestions done.
     */
    public static EntryRespData register(StubServer server, String mobile, int sex, boolean store, boolean featured)
            throws InterruptedException {
        BaseRespData[] resp = new BaseRespData[1];
        CaptchaReqData captcha = new CaptchaReqData();
        captcha.setCode("+1");
        captcha.setMobile(mobile);
        captcha.setType(1);
        API.authApi((h, r) -> resp[0] = r, (byte) 14, captcha);
        idleUntil(() -> resp[0] != null);
        RegisterReqData data = AppData.buildRegisterRequest();
        data.setAuthType(1);
        data.setCountryCode("+1");
        data.setMobile(mobile);
        data.setAuthCode(server.captcha("+1" + mobile));
        data.setNickName("User " + mobile);
        data.setSex(sex);
        resp[0] = null;
        API.authApi((h, r) -> resp[0] = r, (byte) 10, data);
        idleUntil(() -> resp[0] != null);
        EntryRespData entry = (EntryRespData) resp[0];
        if (store) {
            Account account = new Account();
            account.setAccount(mobile);
            account.setLoginCode("+1");
            account.setLoginType(1);
            account.setLoginKey(entry.getPassword());
            account.setUid(entry.getUid());
            account.setSid(entry.getSid());
            account.setLoginState(Account.STATE_LOGIN);
            AppData.onLogin(entry.getUid(), entry.getSid(), account, entry.getUserModel());
        }
        if (featured) {
            UpdateUserInfoReqData update = new UpdateUserInfoReqData();
            update.setExtend("{\"feature\":1}");
            resp[0] = null;
            API.userApi((h, r) -> resp[0] = r, (byte) 19, update);
            idleUntil(() -> resp[0] != null);
        }
        return entry;
    }

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
