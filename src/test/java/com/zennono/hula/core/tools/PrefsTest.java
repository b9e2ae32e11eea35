package com.zennono.hula.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PrefsTest {

    @Test
    public void sessionAndCountersSurviveInPrefs() {
        assertTrue(App.isSessionEffective());
        App.setSessionEffective(false);
        assertFalse(App.isSessionEffective());

        AppData.updateCurrency(12, 34);
        assertEquals(12, Prefs.getSavedUserDiamond());
        assertEquals(34, Prefs.getSavedUserGold());
    }

    @Test
    public void payOrdersAreKeptPerProductAndFirstPageFlagsTurnOff() {
        Prefs.savePayOrder("gold_100", 7);
        assertEquals(7, Prefs.getPayOrder("gold_100"));
        assertEquals(0, Prefs.getPayOrder("gold_500"));

        assertTrue(Prefs.isFirstGamePage());
        Prefs.setFirstGamePage();
        assertFalse(Prefs.isFirstGamePage());
        assertTrue(Prefs.isFirstDiscoverPage());
    }
}
