package com.zennono.hula.core.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zennono.hula.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void remindRowTogglesAndConfirmHandsTheStateOnThenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        List<Boolean> confirmed = new ArrayList<>();
        dialog.setConfirmListener(confirmed::add);
        dialog.show();

        dialog.findViewById(R.id.confirm_dialog_remind_view).performClick();
        dialog.findViewById(R.id.confirm_dialog_confirm_btn).performClick();

        assertEquals(1, confirmed.size());
        assertTrue(confirmed.get(0));
        assertFalse(dialog.isShowing());
    }
}
