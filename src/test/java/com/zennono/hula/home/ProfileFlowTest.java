package com.zennono.hula.home;

import static com.zennono.hula.message.ChatUsers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.EntryRespData;
import com.zennono.hula.core.db.mgt.BlacklistDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.chat2.ChatRoomActivity;
import com.zennono.hula.message.ChatUsers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The profile page, the profile editors, the blacklist and the report, with users on stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private StubServer mServer;
    private EntryRespData mUserA, mUserB;

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        mUserA = ChatUsers.register("profile-a");
        mUserB = ChatUsers.register("profile-b");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A edits nickname, gender, birthday and signature in the info editor and a new avatar in the
     * avatar editor (each saved by op 19); B opening A's page then sees all of them.
     */
    @Test
    public void editedProfileShowsOnAnotherUsersPage() throws Exception {
        ChatUsers.login(mUserA);
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class).setup().get();

        editor.findViewById(R.id.user_editor_nick_name_rl).performClick();
        answer(editor, (UserNicknameEditorActivity nick) -> {
            ((EditText) nick.findViewById(R.id.user_nickname_editor_input_et)).setText("Alice");
            nick.onMenuItemClick();
        });
        await("Alice", () -> AppData.getNickname());

        editor.findViewById(R.id.user_editor_gender_rl).performClick();
        answer(editor, (UserGenderEditorActivity gender) -> {
            gender.findViewById(R.id.user_gender_editor_male_rl).performClick();
            gender.onHomeBtnClick();
        });
        await(1, () -> AppData.getUserModel().getSex());

        editor.findViewById(R.id.user_editor_birth_day_rl).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("1990-05-17", () -> AppData.getUserModel().getBirthday());

        editor.findViewById(R.id.user_editor_signature_rl).performClick();
        answer(editor, (UserSignatureEditorActivity sign) -> {
            ((EditText) sign.findViewById(R.id.user_signature_editor_input_et)).setText("Board games at night");
            sign.onMenuItemClick();
        });
        await("Board games at night", () -> AppData.getUserModel().getSignature());

        editor.findViewById(R.id.editor_user_header_rl).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        answer(editor, (UserAvatarEditorActivity avatar) -> {
            File photo = new File(avatar.getCacheDir(), "me.png");
            try {
                Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            avatar.onItemClick(1, "");
            MediaInfo picked = new MediaInfo();
            picked.setFile(photo.getPath());
            ArrayList<MediaInfo> list = new ArrayList<>();
            list.add(picked);
            reply(avatar, new Intent().putExtra("selected_list", list));
            reply(avatar, new Intent().putExtra("image_path", photo.getPath()));
            try {
                await(() -> !AppData.getUserModel().getAvatarUrl().isEmpty());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            avatar.onHomeBtnClick();
        });
        String avatarUrl = AppData.getUserModel().getAvatarUrl();
        // A's own page offers to add a photo
        ActivityController<HomePageActivityV2> own = Robolectric.buildActivity(HomePageActivityV2.class,
                new Intent().putExtra("uid", mUserA.getUid())).setup();
        RecyclerView albums = own.get().findViewById(R.id.home_page_album_list_rv);
        await(1, () -> albums.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_album_add_iv)).getDrawable());
        own.pause().stop().destroy();

        ChatUsers.login(mUserB);
        HomePageActivityV2 page = Robolectric.buildActivity(HomePageActivityV2.class,
                new Intent().putExtra("uid", mUserA.getUid())).setup().get();
        TextView name = page.findViewById(R.id.home_page_name_tv);
        await("Alice", () -> name.getText().toString());
        assertEquals("Board games at night", ((TextView) page.findViewById(R.id.home_page_signature_tv)).getText().toString());
        int age = Period.between(LocalDate.of(1990, 5, 17), LocalDate.now()).getYears();
        assertEquals(page.getString(R.string.gender_male) + " · " + age,
                ((TextView) page.findViewById(R.id.home_page_gender_age_tv)).getText().toString());
        assertEquals(avatarUrl, Cache.getUserRepository().get(mUserA.getUid()).getAvatarUrl());
    }

    /** On another user's page the left button follows (op 34) and, pressed again, unfollows. */
    @Test
    public void followFromTheProfilePage() throws Exception {
        ChatUsers.login(mUserB);
        HomePageActivityV2 page = Robolectric.buildActivity(HomePageActivityV2.class,
                new Intent().putExtra("uid", mUserA.getUid())).setup().get();
        TextView follow = page.findViewById(R.id.home_page_left_btn);
        await(page.getString(R.string.follow), () -> follow.getText().toString());
        assertEquals("Add friend", ((TextView) page.findViewById(R.id.home_page_right_btn)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.home_page_level_tv).getVisibility());
        assertEquals("No photos yet", ((TextView) page.findViewById(R.id.home_page_album_empty_tv)).getText().toString());
        follow.performClick();
        await(page.getString(R.string.followed), () -> follow.getText().toString());
        follow.performClick();
        await(page.getString(R.string.follow), () -> follow.getText().toString());
    }

    /**
     * B puts A in the blacklist from the blacklist screen (op 38; the screen recreated on the way
     * keeps A's uid); A's next message to B is not delivered, while C's message sent after it is.
     */
    @Test
    public void blacklistedUserCannotMessage() throws Exception {
        EntryRespData userC = ChatUsers.register("profile-c");
        ChatUsers.login(mUserB);
        UserBlackListActivity black = Robolectric.buildActivity(UserBlackListActivity.class,
                new Intent().putExtra("uid", mUserA.getUid())).setup().recreate().get();
        View label = ((ViewGroup) black.findViewById(R.id.user_black_list_sw).getParent()).getChildAt(0);
        assertEquals("Add to blacklist", label instanceof TextView ? ((TextView) label).getText().toString() : null);
        black.findViewById(R.id.user_black_list_sw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("You will no longer get messages from this user. Add to your blacklist?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.findViewById(android.R.id.button1).performClick();
        await(black::isFinishing);
        assertTrue(BlacklistDBManager.getInstance().exists(mUserB.getUid(), mUserA.getUid()));

        sendText(mUserA, "are you there?");
        sendText(userC, "hi B");

        ChatUsers.login(mUserB);
        await(() -> IMChatDBManager.getInstance().getUnreadCount(mUserB.getUid(), String.valueOf(userC.getUid())) == 1);
        assertEquals(0, IMChatDBManager.getInstance().getUnreadCount(mUserB.getUid(), String.valueOf(mUserA.getUid())));
    }

    /**
     * B reports A (op 24): Submit shows only once a reason is picked; B taps the second reason
     * where it reads on screen, that reason alone is ticked, and the report is sent.
     */
    @Test
    public void reportSendsTheReasonTapped() throws Exception {
        ChatUsers.login(mUserB);
        UserReportActivity report = Robolectric.buildActivity(UserReportActivity.class,
                new Intent().putExtra("uid", mUserA.getUid())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup reasons = report.findViewById(R.id.user_report_reason_list_ll);
        TextView abusive = reasons.getChildAt(1).findViewById(R.id.item_report_reason_tv);
        assertEquals("Abusive or offensive", abusive.getText().toString());
        View submit = report.findViewById(R.id.custom_actionbar_menu_fl);
        assertFalse(submit.isShown());
        tap(report, abusive);
        assertTrue(submit.isShown());
        for (int i = 0; i < reasons.getChildCount(); i++) {
            ImageView check = reasons.getChildAt(i).findViewById(R.id.item_report_check_iv);
            assertEquals(i == 1 ? R.drawable.item_checkbox_checked : R.drawable.item_checkbox_normal,
                    check.getDrawable() == null ? 0 : shadowOf(check.getDrawable()).getCreatedFromResId());
        }
        report.onMenuItemClick();
        await(report::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertEquals("Report sent. Thank you.", ShadowToast.getTextOfLatestToast());
    }

    /** Touches the screen at the middle of view; the window hands the touch to what lies there. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs sender in and sends text to B from the chat room, giving the server time to take it. */
    private void sendText(EntryRespData sender, String text) throws InterruptedException {
        ChatUsers.login(sender);
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent()
                .putExtra("chat_id", String.valueOf(mUserB.getUid())).putExtra("chat_type", 1)).setup().get();
        ((EditText) room.findViewById(com.zennono.hula.message.R.id.chat_message_input_et)).setText(text);
        room.findViewById(com.zennono.hula.message.R.id.chat_message_send_tv).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Opens the screen caller started for a result, lets act use it, and hands its result back. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> void answer(BaseActivity caller, Consumer<T> act) throws Exception {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        act.accept(screen);
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(caller).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the screen the activity started last (a gallery, a clip) with RESULT_OK and data. */
    private static void reply(Activity activity, Intent data) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
