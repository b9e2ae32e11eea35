package com.zennono.hula.core.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;

import com.zennono.hula.core.R;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CenterMenuDialogTest {

    /** A reused menu calls the listener set last, with the tapped position and text, and closes. */
    @Test
    public void tapClosesAndReportsToLatestListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> first = new ArrayList<>();
        List<String> picked = new ArrayList<>();
        CenterMenuDialog dialog = new CenterMenuDialog(activity)
                .setData("Copy", "Delete").refreshItem()
                .setListener((position, text) -> first.add(text));
        dialog.setListener((position, text) -> picked.add(position + ":" + text)).show();

        ViewGroup list = dialog.findViewById(R.id.menu_list_ll);
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();

        assertEquals(0, first.size());
        assertEquals("[1:Delete]", picked.toString());
        assertFalse(dialog.isShowing());
    }
}
