package com.zennono.hula.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

public class CompatUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static ColorStateList getColorStateList(Context context, int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }

    /**
     * Puts the drawable at the start of the text (the right in RTL) in its own size.
     */
    public static void setDrawableStart(Context context, int drawableRes, TextView textView) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    /**
     * Same, with the drawable bounds given (left, top, right, bottom).
     */
    public static void setDrawableStart(Context context, int drawableRes, TextView textView,
                                        int left, int top, int right, int bottom) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
        textView.setCompoundDrawablesRelative(drawable, null, null, null);
    }

    public static void setHtml(TextView textView, String html) {
        textView.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Shows text cut with "…" so that text and suffix fit into maxWidth pixels; the suffix (a
     * member count, say) is always shown whole.
     */
    public static void setText(TextView textView, String text, int maxWidth, String suffix) {
        String end = suffix == null ? "" : suffix;
        float avail = maxWidth - textView.getPaint().measureText(end);
        CharSequence cut = TextUtils.ellipsize(text == null ? "" : text, textView.getPaint(),
                Math.max(avail, 0), TextUtils.TruncateAt.END);
        textView.setText(cut + end);
    }
}
