/*
 * Builds @-mention text for the chat input. check records where a lone '@' was typed, at turns a
 * chosen member into an image span carrying their uid, and filter reads the uids back out of the
 * edited text. The recorded position is a static field, so it is shared by every input box and
 * consumed by the next call to at.
 */
package com.zennono.hula.message.chat2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.EditText;

import com.zennono.hula.message.utils.ChatAtSpan;
import com.zennono.hula.smilies.factory.SmiliesFactory;

public class ChatAt {

    static final String SYMBOL_BEGIN = "@";
    static final String SYMBOL_END = " ";

    /**
     * One past the index of the last typed '@', or -1 when none is pending.
     */
    private static int mFlag = -1;

    private static void setFlag(int position) {
        mFlag = position + 1;
    }

    /**
     * Only a change whose text is exactly "@" counts; typing '@' at index 3 stores 4.
     */
    static boolean check(int position, String s) {
        if (s.equals(SYMBOL_BEGIN)) {
            setFlag(position);
            return true;
        }
        return false;
    }

    static int[] filter(Editable editable) {
        // Uids come out in the order getSpans returns the spans, one entry per span, with
        // duplicates kept.
        ChatAtSpan[] spans = editable.getSpans(0, editable.length(), ChatAtSpan.class);
        int[] array = new int[spans.length];
        for (int i = 0; i < spans.length; i++) {
            array[i] = spans[i].getUid();
        }
        return array;
    }

    public static CharSequence at(EditText editText, String name, int uid) {
        // Smileys are rebuilt at 1.2 times the text size; 20px text gives 24px smileys.
        int smileySize = (int) (editText.getTextSize() * 1.2F);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(SmiliesFactory.build(editText.getContext(), smileySize, editText.getText()));

        // The trailing space is part of the spanned text, so the whole "@name " is covered by one
        // span.
        String atString = SYMBOL_BEGIN + name + SYMBOL_END;
        Spannable atSpan = new SpannableString(atString);
        Bitmap atBitmap = getNameBitmap(editText, atString);
        atSpan.setSpan(new ChatAtSpan(editText.getContext(), atBitmap, uid), 0, atSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A recorded '@' is used once: when the range [flag - 1, flag) still holds it, it is
        // replaced by the mention. Otherwise the mention is appended.
        int flag = mFlag >= 0 ? mFlag : 0;
        mFlag = -1;
        int begin = flag - 1;
        if (begin >= 0 && flag <= builder.length() && builder.charAt(begin) == SYMBOL_BEGIN.charAt(0)) {
            builder.replace(begin, flag, atSpan);
        } else {
            builder.append(atSpan);
        }
        return builder;
    }

    private static Bitmap getNameBitmap(EditText editText, String name) {
        TextPaint textPaint = editText.getPaint();

        // The bitmap is sized to the laid-out text and cleared to transparent, so only the glyphs
        // show.
        int width = (int) (textPaint.measureText(name));
        StaticLayout staticLayout = new StaticLayout(name, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);

        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
        staticLayout.draw(canvas);

        return bitmap;
    }

}
