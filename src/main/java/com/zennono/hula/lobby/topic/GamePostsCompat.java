/*
 * Turns post and comment data into display text. It strips image markers from post text and builds
 * a comment line with an optional reply prefix that holds a tappable user name span. It also
 * resolves a display name from the user cache.
 */
package com.zennono.hula.lobby.topic;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

/**
 * 帖子数据兼容
 */
public class GamePostsCompat {

    /**
     * Removes every [img] marker, the token PostsLayout splits on when it places images.
     */
    public static String getContent(String content) {
        return content.replace("[img]", "");
    }

    /**
     * When target is positive, prefixes the reply word and the target's name as a UserSpan.
     * Left-to-right and right-to-left marks wrap the prefix so it keeps its order in
     * mixed-direction text. Smiley codes in the content are then rendered at textSize pixels.
     */
    public static CharSequence getComment(Context context, int target, String content, int textSize,
                                          LinkSpan.LinkSpanClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (target > 0) {
            builder.append((char) 0x200E); // invisible symbol from left to right
            builder.append(" ").append(context.getString(R.string.reply)).append(" ");
            builder.append((char) 0x200F); // invisible symbol from right to left
            builder.append(getSpan(getName(target), target, listener));
            builder.append((char) 0x200F);
            builder.append(": ");
            builder.append((char) 0x200E);
        }
        builder.append(SmiliesFactory.build(context, textSize, content));
        return builder;
    }

    private static CharSequence getSpan(String text, int uid, LinkSpan.LinkSpanClickListener listener) {
        if (text != null) {
            SpannableString span = new SpannableString(text);
            UserSpan recentSpan = new UserSpan(1, uid, listener);
            span.setSpan(recentSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }
        return "";
    }

    /**
     * When no nickname is cached yet, asks the user repository to check this uid and returns an
     * empty string for now instead of a name.
     */
    public static String getName(int uid) {
        String name = Users.getNickName(uid);
        if (StringUtils.isEmpty(name)) {
            Cache.getUserRepository().check(uid);
            return "";
        }
        return Users.getName(uid, name);
    }
}
