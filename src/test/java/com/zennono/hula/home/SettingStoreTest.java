package com.zennono.hula.home;

import static com.zennono.hula.entry2.EntryFlow.idleUntil;
import static com.zennono.hula.entry2.EntryFlow.nextIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.data.LoginReqData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.widgets.ximage.BackgroundImageView;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.ui.widgets.SwitchButton;
import com.zennono.hula.entry2.AccountActivity;
import com.zennono.hula.entry2.EntryFlow;
import com.zennono.hula.home.adapter.StoreAdapterV2;
import com.zennono.hula.platform.PaymentActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings and the store of a signed-in user on stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SettingStoreTest {

    private StubServer mServer;
    private EntryRespData mUser;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUser = EntryFlow.register(mServer, "5550201", 1, true, true);
    }

    @After
    public void tearDown() {
        App.getApp().onUserLogout();
        mServer.stop();
    }

    /**
     * Account and safety names the user and account id, About the app and version. A privacy switch
     * turned off (op 23) is still off after logging out, which returns to the entry screen, and
     * signing in again with the saved account (whose sync fetches op 22).
     */
    @Test
    public void privacySettingOutlivesLogOutAndSignIn() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idleUntil(() -> UserSetting.getPrivacy().has("validate"));
        settings.findViewById(R.id.setting_account_safety_rl).performClick();
        Activity account = Robolectric.buildActivity(SettingAccountAndSafetyActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("User 5550201 ID " + mUser.getUserModel().getUnionId(),
                ((TextView) account.findViewById(R.id.setting_account_safety_user_info_tv)).getText().toString());
        settings.findViewById(R.id.setting_about_us_rl).performClick();
        Activity about = Robolectric.buildActivity(AboutAppActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Hula 1.0", ((TextView) about.findViewById(R.id.about_app_name_tv)).getText().toString());
        Drawable icon = ((ImageView) about.findViewById(R.id.about_app_icon_tv)).getDrawable();
        assertEquals(R.drawable.ic_launcher, icon == null ? 0 : shadowOf(icon).getCreatedFromResId()); // the manifest's icon
        settings.findViewById(R.id.setting_privacy_setting_rl).performClick();
        SettingPrivacyActivity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        SwitchButton validate = privacy.findViewById(R.id.setting_privacy_validate_sw);
        assertEquals("Friend requests need my approval", label(validate));
        assertEquals("Suggest me to people who may know me", label(privacy.findViewById(R.id.setting_privacy_recommend_sw)));
        assertTrue(validate.isChecked());
        validate.performClick();
        idleUntil(() -> !UserSetting.getPrivacy().optBoolean("validate", true));
        privacy.finish();

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        settings.findViewById(R.id.setting_exit_app_rl).performClick();
        assertEquals("Log out of this account?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent entry = nextIntent();
        assertEquals(AccountActivity.class.getName(), entry.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class, entry).setup().get();
        RecyclerView list = accounts.findViewById(com.zennono.hula.R.id.entry_account_list_rv);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.zennono.hula.MainActivity", nextIntent().getComponent().getClassName());
        SettingPrivacyActivity again = Robolectric.buildActivity(SettingPrivacyActivity.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.setting_privacy_validate_sw)).isChecked());
    }

    /**
     * The password the server issued, typed as the old one, is changed (op 13); the new one then
     * signs in with the login key (auth type 7).
     */
    @Test
    public void issuedPasswordIsChanged() throws Exception {
        SettingEditPasswordActivity edit = Robolectric.buildActivity(SettingEditPasswordActivity.class).setup().get();
        String[] hints = {"Current password", "New password", "New password again"};
        int[] fields = {R.id.password_setting_password1_et, R.id.password_setting_password2_et, R.id.password_setting_password3_et};
        for (int i = 0; i < fields.length; i++) {
            EditText field = edit.findViewById(fields[i]);
            assertEquals(hints[i], String.valueOf(field.getHint()));
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        assertEquals("Confirm", ((TextView) edit.findViewById(R.id.password_setting_next_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.password_setting_password1_et)).setText(mUser.getPassword());
        ((EditText) edit.findViewById(R.id.password_setting_password2_et)).setText("new-pass1");
        ((EditText) edit.findViewById(R.id.password_setting_password3_et)).setText("new-pass1");
        edit.findViewById(R.id.password_setting_next_tv).performClick();
        idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        BaseRespData[] login = new BaseRespData[1];
        LoginReqData data = AppData.buildLoginRequest();
        data.setCode("+1");
        data.setPrincipal("5550201");
        data.setCredential("new-pass1");
        data.setAuthType(7);
        API.authApi((h, r) -> login[0] = r, (byte) 11, data);
        idleUntil(() -> login[0] != null);
        assertEquals(mUser.getUid(), ((EntryRespData) login[0]).getUid());
    }

    /** A gallery picture, previewed and used, becomes the background of every chat. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureBecomesTheChatBackground() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.jpg");
        BitmapUtils.saveImageJPG(file.getPath(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 80);
        SettingChatBackgroundActivity settings = Robolectric.buildActivity(SettingChatBackgroundActivity.class).setup().get();
        settings.findViewById(R.id.setting_chat_back_select_photo_rl).performClick();
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(new MediaInfo());
        picked.get(0).setType(1);
        picked.get(0).setFile(file.getPath());
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("selected_list", picked));

        Intent shown = shadowOf(settings).getNextStartedActivityForResult().intent;
        SettingChatBackgroundPreviewActivity preview = Robolectric.buildActivity(
                SettingChatBackgroundPreviewActivity.class, shown).setup().get();
        BackgroundImageView image = preview.findViewById(R.id.chat_background_preview_iv);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The preview fills the screen under the action bar.
        View screen = preview.findViewById(android.R.id.content);
        assertEquals(screen.getWidth(), image.getWidth());
        assertTrue(image.getHeight() > screen.getHeight() / 2);
        preview.onMenuItemClick();
        shadowOf(settings).receiveResult(shown, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        JSONObject background = new JSONObject(Prefs.getChatGlobalBackground());
        assertEquals(2, background.getInt("type"));
        assertTrue(new File(PathManager.getChatBackgroundDir(), background.getString("value")).length() > 0);
    }

    /**
     * The store lists the products (payment op 123) under the balance, each with its price; the gold
     * tab, shown first, and the diamonds tab show their products on screen, and a product leads to
     * its payment: for gold, an order that the payment service opens, then unpaid.
     */
    @Test
    public void storeProductLeadsToPayment() throws Exception {
        AppData.updateCurrency(7, 12);
        StoreActivityV2 store = Robolectric.buildActivity(StoreActivityV2.class).setup().get();
        assertEquals("12", ((TextView) store.findViewById(R.id.store_gold_text_view)).getText().toString());
        assertEquals("7", ((TextView) store.findViewById(R.id.store_diamond_text_view)).getText().toString());
        assertEquals("Gold", ((TextView) store.findViewById(R.id.store_left_tab_tv)).getText().toString());
        TextView diamondTab = store.findViewById(R.id.store_right_tab_tv);
        assertEquals("Diamonds", diamondTab.getText().toString());
        RecyclerView golds = store.findViewById(R.id.store_list_view1);
        RecyclerView diamonds = store.findViewById(R.id.store_list_view2);
        idleUntil(() -> diamonds.getAdapter().getItemCount() == 6 && golds.getAdapter().getItemCount() == 6);
        assertEquals(6, golds.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        View gold = golds.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(gold.isShown() && gold.getHeight() > 0 && golds.getHeight() >= gold.getBottom());
        assertTrue(((TextView) gold.findViewById(R.id.store_item_price_tv)).getText().toString().matches("\\$\\d+\\.\\d\\d"));
        gold.performClick();
        Intent goldPay = nextIntent();
        assertEquals(((StoreAdapterV2) golds.getAdapter()).getItem(0).getProductId(), goldPay.getIntExtra("id", 0));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, goldPay).setup().get();
        idleUntil(payment::isFinishing);
        assertEquals(store.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(Prefs.getPayOrder("gold_1000") > 0); // the order opened for its Play product

        diamondTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View product = diamonds.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(product.isShown() && product.getHeight() > 0 && diamonds.getHeight() >= product.getBottom());
        assertTrue(((TextView) product.findViewById(R.id.store_item_price_tv)).getText().toString().matches("\\$\\d+\\.\\d\\d"));
        product.performClick();

        Intent pay = nextIntent();
        assertEquals("com.zennono.hula.platform.PaymentActivity", pay.getComponent().getClassName());
        assertEquals(((StoreAdapterV2) diamonds.getAdapter()).getItem(1).getProductId(), pay.getIntExtra("id", 0));
    }

    /** The label beside a switch. */
    private static String label(View view) {
        return ((TextView) ((ViewGroup) view.getParent()).getChildAt(0)).getText().toString();
    }
}
