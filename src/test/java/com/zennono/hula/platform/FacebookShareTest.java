package com.zennono.hula.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.game.GameService;
import com.zennono.hula.game.IGameBridge;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    private ShareEvent mEvent;

    @Subscribe
    public void onShareEvent(ShareEvent event) {
        mEvent = event;
    }

    /** A game shares its cover as a Facebook photo post; the SDK's dialog gets the photo, the game hears "shared". */
    @Test
    public void gamePhotoShareHandsThePhotoToFacebookAndReportsSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // granted at install
        // signed in with Facebook, no Facebook app on the phone: the SDK shares through its web dialog
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "42", null, null, null, null, null, null));
        File cover = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GameService game = Robolectric.buildService(GameService.class).create().get();
        IGameBridge.Stub.asInterface(game.onBind(null)).share(7, 4, 3, cover.getPath(), "mo-1", "My score", null, null, null, 0);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), app.getPackageManager().resolveActivity(start, 0).activityInfo.name);

        FacebookShareActivity screen = Robolectric.buildActivity(FacebookShareActivity.class, start).setup().get();
        Intent dialog = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        Bundle args = NativeProtocol.getMethodArgumentsFromIntent(dialog);
        assertEquals("share", args.getString("action"));
        // the cover goes over as a content URI that Facebook opens through the app's FacebookContentProvider
        Uri photo = Uri.parse(args.getBundle("params").getStringArray("media")[0]);
        assertEquals("cover readable by Facebook", 8, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(photo)).getWidth());

        shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, new Bundle(), null));
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // the game's share result: 1701 {moId, type, code 1}
        assertEquals(1701, mEvent.getId());
        assertEquals("mo-1", mEvent.getString("moId"));
        assertEquals(3, mEvent.getInt("type"));
        assertEquals(1, mEvent.getInt("code"));
        assertTrue(screen.isFinishing());
    }
}
