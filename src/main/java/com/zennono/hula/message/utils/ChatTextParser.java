/*
 * Turns an IM message's event code into display text. The event selects a template from
 * ChatTipText, numbered placeholders become comma-joined user names, and events 2019, 2020 and
 * 2022 fill named placeholders from the message params. Each name comes from the friend remark,
 * then the group alias, then the global nickname, and can carry a span from the optional
 * ChatSpanBuilder. The builder, chat id and event are instance state shared by the private steps,
 * so one parser handles one message at a time.
 */
package com.zennono.hula.message.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.IMParams;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;

/**
 * 聊天文本操作
 */
public class ChatTextParser {

    /**
     * Reused by every parse call and returned as is, so text handed out earlier changes on the
     * next call; when no template is found it keeps the previous result.
     */
    private SpannableStringBuilder mTextBuilder = new SpannableStringBuilder();
    private String mChatId;
    private int mEvent;
    private ChatSpanBuilder mSpanBuilder;

    public void setSpanBuilder(ChatSpanBuilder spanBuilder) {
        mSpanBuilder = spanBuilder;
    }

    public CharSequence parse(IMMessage message) {
        if (message != null) {
            // Set first because getName reads it for the group alias lookup.
            mChatId = message.getChatId();
            IMContent content = message.getIMContent();
            if (content != null) {
                if (!content.isParsed()) {
                    content.parseExtend();
                }
                mEvent = content.getEvent();
                if (mEvent != 0) {
                    String chatTxt = ChatTipText.getText(mEvent);
                    if (chatTxt != null) {
                        mTextBuilder.delete(0, mTextBuilder.length());
                        mTextBuilder.append(chatTxt);
                        // Event 20411 is handled only by parseText and skips both formatText and
                        // checkEvent.
                        if (!parseText(content.getArgs())) {
                            formatText(content.getArgs());
                            checkEvent(content.getIMParams());
                        }
                    }
                }
            }
        }
        return mTextBuilder;
    }

    private boolean parseText(int[][] param) {
        // Only the second argument group fills {0}, e.g. args [[3],[8,9]] gives the names of users
        // 8 and 9; true is returned even when args are too short.
        if (mEvent == 20411) {
            if (param != null && param.length > 1) {
                int index = TextUtils.indexOf(mTextBuilder, "{0}");
                if (index >= 0) {
                    mTextBuilder.replace(index, index + 3, getSpannable(param[1]));
                }
            }
            return true;
        }
        return false;
    }

    private void checkEvent(IMParams params) {
        switch (mEvent) {
            case 2019:
            case 2020: {
                if (params != null) {
                    int index = TextUtils.indexOf(mTextBuilder, "{groupName}");
                    if (index >= 0) {
                        // 11 is the length of "{groupName}"; only its first occurrence gets the
                        // group name from params.
                        mTextBuilder.replace(index, index + 11, params.getName());
                    }
                }
                break;
            }

            case 2022: {
                if (params != null) {
                    int index = TextUtils.indexOf(mTextBuilder, "{validate}");
                    if (index >= 0) {
                        String txt = App.getAppResources().getString(R.string.send_friend_verification);
                        SpannableString spannable = new SpannableString(txt);
                        if (mSpanBuilder != null) {
                            // Span type 2 is requested with the params uid and, if one is
                            // returned, covers the whole inserted text.
                            Object span = mSpanBuilder.getSpan(2, txt, params.getUid());
                            if (span != null) {
                                spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        mTextBuilder.replace(index, index + 10, spannable);
                    }
                }
                break;
            }
        }
    }


    private void formatText(int[][] param) {
        if (param != null) {
            for (int i = 0; i < param.length; i++) {
                // Only each tag's first occurrence is replaced, e.g. "{0} invited {1}" with args
                // [[5],[7,9]] becomes "A invited B, C" for the names of users 5, 7 and 9.
                String tag = "{" + i + "}";
                int index = TextUtils.indexOf(mTextBuilder, tag);
                if (index >= 0) {
                    index += tag.length();
                    mTextBuilder.replace(index - tag.length(), index, getSpannable(param[i]));
                }
            }
        }
    }


    private CharSequence getSpannable(int[] param) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        for (int uid : param) {
            // The current user is dropped for every event except 2051 and 2052, the only ones for
            // which isFilter returns false.
            if (uid != AppData.getUid() || !isFilter(mEvent)) {
                String name = getName(uid);
                // Empty names, from ids of zero or less or from users not yet cached, are left out
                // along with their separator.
                if (!TextUtils.isEmpty(name)) {
                    if (spannableBuilder.length() > 0) {
                        spannableBuilder.append(", ");
                    }
                    int start = spannableBuilder.length();
                    spannableBuilder.append(name);
                    if (mSpanBuilder != null) {
                        // Each name gets its own span of type 1, which excludes the separators.
                        Object span = mSpanBuilder.getSpan(1, name, uid);
                        if (span != null) {
                            spannableBuilder.setSpan(span, start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        return spannableBuilder;
    }

    private String getName(int uid) {
        if (uid <= 0) {
            return "";
        }
        FriendDBManager manager = FriendDBManager.getInstance();
        //好友列表备注名称
        String remark = manager.getRemark(AppData.getUid(), uid);
        if (!StringUtils.isEmpty(remark)) {
            return remark;
        }
        //群成员昵称
        String alias = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), mChatId, uid);
        if (!StringUtils.isEmpty(alias)) {
            return alias;
        }
        //全局昵称
        UserObject user = Cache.getUserRepository().get(uid);
        // A cache miss requests a refresh and returns empty, so the name shows up only when the
        // text is parsed again.
        if (user == null) {
            Cache.getUserRepository().update(uid);
            return "";
        }
        return user.getNickName();
    }

    /**
     * 返回true时,tip中不列出当前用户自己的名字
     */
    private boolean isFilter(int event) {
        return event != 2051 &&
               event != 2052;
    }

}
