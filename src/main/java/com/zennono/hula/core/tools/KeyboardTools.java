package com.zennono.hula.core.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zennono.hula.core.utils.ScreenUtils;

/**
 * Soft keyboard helpers. The keyboard height seen last (KeyboardManager reports it) sizes the
 * panels shown in its place.
 */
public class KeyboardTools {

    /** Panel height in dp before the keyboard has been seen */
    private static final int DEFAULT_PANEL_HEIGHT = 260;

    private static int sKeyboardHeight;

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setKeyboardHeight(int height) {
        if (height > 0) {
            sKeyboardHeight = height;
        }
    }

    public static int getPanelHeight(Activity activity) {
        return sKeyboardHeight > 0 ? sKeyboardHeight : ScreenUtils.dipToPx(activity, DEFAULT_PANEL_HEIGHT);
    }
}
