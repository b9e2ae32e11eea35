package com.zennono.hula.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.fcm.PushMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void privateChatPushShowsANotificationWhoseTapOpensTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("toType", "1");
        data.putString("from_", "42");
        data.putString("title", "Ann");
        data.putString("body", "Hi there");
        data.putString("notifyType", "BOTH");

        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage(data));

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hi there", shadowOf(shown.get(0)).getContentText());
        // The tap starts the launcher, which hands "params" on to Navigator once signed in
        shown.get(0).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zennono.hula.SplashActivity", tapped.getComponent().getClassName());
        BaseActivity main = Robolectric.buildActivity(BaseActivity.class).get();
        Navigator.go(main, new JSONObject(tapped.getStringExtra("params")));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zennono.hula.message.chat2.ChatRoomActivity", chat.getComponent().getClassName());
        assertEquals("42", chat.getStringExtra("chat_id"));
        assertEquals(1, chat.getIntExtra("chat_type", 0));
    }
}
