package com.zennono.hula.discover;

import static com.zennono.hula.message.ChatUsers.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetItemListRespData;
import com.zennono.hula.core.data.GetUserCurrencyRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.home.SignBonusActivity;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Views of the discover screens as a user sees them: tabs in a screen, list rows, texts. */
final class Screens {

    private Screens() {
    }

    /** The discover tab, in a screen of its own, made visible as MainActivity does. */
    static DiscoverPageFragment openDiscoverTab() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        BaseActivity activity = controller.setup().get();
        // MainActivity's bottom bar, which the feed hides while its comment panel is open
        View navigationBar = new View(activity);
        navigationBar.setId(R.id.main_navigation_bar);
        activity.addContentView(navigationBar, new ViewGroup.LayoutParams(1, 1));
        DiscoverPageFragment page = new DiscoverPageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The list of a child fragment (tagged by its tab) of a fragment. */
    static RecyclerView list(Fragment parent, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return parent.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.swipe_content_view);
    }

    /** The activity a screen started last, built from its intent. */
    static <T extends BaseActivity> T next(BaseActivity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row at position, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether a text view under view shows text (in a comment row, after the writer's name). */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Whether a row of the list shows text. */
    static boolean listShows(RecyclerView list, String text) {
        row(list, 0);
        return shows(list, text);
    }

    static MediaInfo picture() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        BitmapUtils.saveImageJPG(file.getPath(), Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 80);
        MediaInfo info = new MediaInfo();
        info.setType(1);
        info.setFile(file.getPath());
        info.setWidth(64);
        info.setHeight(48);
        return info;
    }

    /** The item catalogue (op -20), stored as the sign-in sync stores it, and the day's sign-in bonus (10 gold). */
    static void itemsAndGold() throws InterruptedException {
        boolean[] done = new boolean[1];
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("type", 1);
        API.userApi((header, resp) -> {
            ItemDBManager.getInstance().insertList(((GetItemListRespData) resp).getList());
            done[0] = true;
        }, (byte) -20, data);
        await(() -> done[0]);
        SignBonusActivity sign = Robolectric.buildActivity(SignBonusActivity.class).setup().get();
        RecyclerView days = sign.findViewById(R.id.sign_bonus_list_rv);
        await(7, () -> days.getAdapter().getItemCount());
        sign.onItemClick(0);
        await(10, AppData::getGold);
    }

    /** The user's gold as the server holds it (op 18). */
    static int serverGold() throws InterruptedException {
        int[] gold = {-1};
        API.userApi((header, resp) -> gold[0] = ((GetUserCurrencyRespData) resp).getGold(), (byte) 18, GeneralReqData.newInstance());
        await(() -> gold[0] >= 0);
        return gold[0];
    }
}
