package com.zennono.hula.smilies.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;
import com.zennono.hula.smilies.view.StickerSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * The smilies panel's pages (default emoji first, then the custom smilies) and the drawing of
 * emoji tokens in text.
 */
public class SmiliesFactory {

    private static final Smilies sEmoji = new EmojiSmilies();
    private static Smilies sCommon;

    // the custom set reads the assets, so it is made on first use
    private static synchronized Smilies getCommon() {
        if (sCommon == null) {
            sCommon = new CommonSmilies();
        }
        return sCommon;
    }

    public static String getIcon() {
        return getCommon().getIcon();
    }

    /**
     * Index of the first custom page.
     */
    public static int getPages() {
        return sEmoji.getPages();
    }

    /**
     * The simple panel has the default emoji only.
     */
    public static List<SmiliesPage> getPageList(boolean isSimple) {
        List<SmiliesPage> list = new ArrayList<>();
        sEmoji.getPageList(list);
        if (!isSimple) {
            getCommon().getPageList(list);
        }
        return list;
    }

    public static List<SmiliesItem> getItemList(SmiliesPage page) {
        Smilies smilies = page.getPageType() == 1 ? sEmoji : getCommon();
        return smilies.getItemList(page.getPageIndex());
    }

    public static boolean contains(String input) {
        return sEmoji.contains(input);
    }

    public static Spannable build(Context context, int size, CharSequence content) {
        SpannableString spannable = new SpannableString(content == null ? "" : content);
        setSpans(context, spannable, size, spannable);
        return spannable;
    }

    /**
     * Draws the tokens of content on the builder, which holds content from index 0.
     */
    public static Spannable build(Context context, SpannableStringBuilder builder, int size, CharSequence content) {
        if (content != null) {
            setSpans(context, builder, size, content);
        }
        return builder;
    }

    private static void setSpans(Context context, Spannable spannable, int size, CharSequence content) {
        Matcher matcher = sEmoji.getPattern().matcher(content);
        while (matcher.find()) {
            String icon = sEmoji.getSmilie(matcher.group());
            if (icon == null) continue;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(icon));
            if (bitmap == null) continue;
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
            spannable.setSpan(new StickerSpan(context, bitmap), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
