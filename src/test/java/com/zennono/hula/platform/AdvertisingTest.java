package com.zennono.hula.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zennono.hula.core.event.AdEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {

    private final List<AdEvent> mEvents = new ArrayList<>();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onAdEvent(AdEvent event) {
        mEvents.add(event);
    }

    /** A game asks for a rewarded video; the ad service has none, so nothing plays and nothing is rewarded. */
    @Test
    public void gameAdRequestPlaysNothingAndRewardsNothing() {
        EventBus.getDefault().register(this);
        Advertising.init(RuntimeEnvironment.getApplication());

        AdvertisingActivity screen = Robolectric.buildActivity(AdvertisingActivity.class,
                new Intent("com.zennono.hula.action.AdvertisingActivity").putExtra("game_id", 7)).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(1, mEvents.size());
        assertEquals(204, mEvents.get(0).getId());
        assertFalse(mEvents.get(0).getBoolean("available"));
    }
}
