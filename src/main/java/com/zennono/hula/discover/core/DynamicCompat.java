package com.zennono.hula.discover.core;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.span.LinkSpan;
import com.zennono.hula.core.ui.widgets.span.UserSpan;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

/**
 * 动态数据兼容: names and comment texts with user links and smilies.
 */
public class DynamicCompat {

    /**
     * The nickname; "" while the user is not cached yet (the cache is asked, a later bind shows it).
     */
    public static CharSequence getName(int uid) {
        String name = Users.getNickName(uid);
        if (StringUtils.isEmpty(name)) {
            Cache.getUserRepository().check(uid);
            return "";
        }
        return name;
    }

    /**
     * "reply <target>: content" when target > 0, else the content.
     */
    public static CharSequence getComment(Context context, int target, String content, int textSize,
                                          LinkSpan.LinkSpanClickListener<UserSpan> listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (target > 0) {
            builder.append(context.getString(R.string.reply)).append(" ");
            builder.append(getSpan(target, listener)).append(": ");
        }
        return builder.append(SmiliesFactory.build(context, textSize, content));
    }

    /**
     * "<owner>: content", or "<owner> reply <target>: content", appended to builder.
     */
    public static CharSequence getComment(Context context, SpannableStringBuilder builder, CommentData comment,
                                          int textSize, LinkSpan.LinkSpanClickListener<UserSpan> listener) {
        builder.append(getSpan(comment.getOwner(), listener));
        if (comment.getTarget() > 0) {
            builder.append(" ").append(context.getString(R.string.reply)).append(" ");
            builder.append(getSpan(comment.getTarget(), listener));
        }
        builder.append(": ");
        return builder.append(SmiliesFactory.build(context, textSize, comment.getContent()));
    }

    private static CharSequence getSpan(int uid, LinkSpan.LinkSpanClickListener<UserSpan> listener) {
        SpannableString span = new SpannableString(getName(uid));
        span.setSpan(new UserSpan(LinkSpan.USER, uid, listener), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
