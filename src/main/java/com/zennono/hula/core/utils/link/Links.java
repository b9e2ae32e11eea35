package com.zennono.hula.core.utils.link;

import android.text.Spannable;
import android.text.Spanned;
import android.util.Patterns;

import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.UrlSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Marks web addresses, mail addresses and phone numbers in a text as clickable UrlSpans.
 */
public class Links {

    /**
     * Taps on the links go to listener. Where matches overlap, the first kind found wins (web,
     * then mail, then phone).
     */
    public static void addLinks(Spannable text, LinkSpan.LinkSpanClickListener listener) {
        addLinks(text, Patterns.WEB_URL, LinkSpan.WEB_ADDRESS, listener);
        addLinks(text, Patterns.EMAIL_ADDRESS, LinkSpan.MAIL_ADDRESS, listener);
        addLinks(text, Patterns.PHONE, LinkSpan.PHONE_NUMBER, listener);
    }

    private static void addLinks(Spannable text, Pattern pattern, int type,
                                 LinkSpan.LinkSpanClickListener listener) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (text.getSpans(start, end, UrlSpan.class).length == 0) {
                text.setSpan(new UrlSpan(type, matcher.group(), listener), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * A web address as it can be opened: "www.example.com" becomes "http://www.example.com".
     */
    public static String getUrl(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://") ? url : "http://" + url;
    }
}
