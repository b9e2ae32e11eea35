package com.zennono.hula.core.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zennono.hula.core.App;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NavigationTest {

    private BaseActivity mActivity;

    @Before
    public void setUp() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        mActivity = controller.setup().get();
    }

    @Test
    public void opensTargetByClassNameWithTheExtrasItReads() {
        Navigation.startChatRoomActivity(mActivity, "g7", 2, "m9", "hi");
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.zennono.hula.message.chat2.ChatRoomActivity", intent.getComponent().getClassName());
        assertEquals("g7", intent.getStringExtra("chat_id"));
        assertEquals(2, intent.getIntExtra("chat_type", 0));
        assertEquals("m9", intent.getStringExtra("id"));
        assertEquals("hi", intent.getStringExtra("keyword"));
    }

    @Test
    public void navigatorRoutesAHomePageLinkThroughNavigation() throws Exception {
        Navigator.go(mActivity, new JSONObject("{\"target\":8,\"userId\":5}"));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.zennono.hula.home.HomePageActivityV2", intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("uid", 0));
    }

    @Test
    public void navigatorOpensNothingForAMissingUserId() throws Exception {
        Navigator.go(mActivity, new JSONObject("{\"target\":8}"));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
