package com.zennono.hula.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zennono.hula.SplashActivity;
import com.zennono.hula.core.Server;
import com.zennono.hula.entry2.EntryFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The README's start command (not one of the tests): starts the stand-in server, creates the
 * manifest's application (HulaApp), launches SplashActivity and lets the app go on by itself
 * through every screen it opens. Prints the activity it reached and writes a screenshot of it to
 * target/start-screen.png. With -Dstart.user=PHONE it starts signed in: that phone user is
 * registered on the server first and stored as the app's account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Uri.parse(Server.getUserUrl()).getPort());
        try {
            String user = System.getProperty("start.user");
            if (user != null) {
                EntryFlow.register(server, user, 1, true, true);
            }
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next;
            while ((next = nextStarted()) != null) {
                String name = next.getComponent() == null ? String.valueOf(next) : next.getComponent().getClassName();
                try {
                    Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(type, next).setup().get();
                } catch (ClassNotFoundException e) {
                    System.out.println("The app opens " + name + ", which is not in this build yet.");
                    break;
                }
            }
            System.out.println("Reached " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /** The next screen the app opens by itself within 5 s (not a permission request), or null. */
    private static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) return next;
            Thread.sleep(50);
        }
        return null;
    }
}
