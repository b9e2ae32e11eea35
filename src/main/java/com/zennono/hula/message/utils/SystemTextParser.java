/*
 * Builds plain text for system notifications: the event picks a template from
 * SystemNotificationText, numbered placeholders become comma-joined user names, and event 3016
 * puts a hit count into {0}. Unlike ChatTextParser it adds no spans, keeps the current user, and
 * resolves names from the friend remark and then the global nickname, without group aliases.
 */
package com.zennono.hula.message.utils;

import android.text.TextUtils;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMParams;
import com.zennono.hula.core.utils.StringUtils;

/**
 * 系统通知文本操作
 */
public class SystemTextParser {

    /**
     * Shared across calls and returned as is, so each parse overwrites the text returned by the
     * previous one.
     */
    private StringBuilder mTextBuilder = new StringBuilder();
    private int mEvent;


    public CharSequence parse(IMContent content) {
        if (content != null) {
            if (!content.isParsed()) {
                content.parseExtend();
            }
            mEvent = content.getEvent();
            if (mEvent != 0) {
                String chatTxt = SystemNotificationText.getText(mEvent);
                if (chatTxt != null) {
                    mTextBuilder.delete(0, mTextBuilder.length());
                    mTextBuilder.append(chatTxt);
                    formatText(content.getArgs());
                    // Runs after formatText, so for event 3016 the hit count fills {0} only when
                    // the args did not already replace it.
                    checkEvent(content.getIMParams());
                }
            }
        }
        return mTextBuilder;
    }


    private void formatText(int[][] param) {
        if (param != null && param.length > 0) {
            for (int i = 0; i < param.length; i++) {
                // Each tag's first occurrence is replaced, e.g. args [[4,6]] turn "{0} joined"
                // into "A, B joined" with the names of users 4 and 6.
                String tag = "{" + i + "}";
                int index = TextUtils.indexOf(mTextBuilder, tag);
                if (index >= 0) {
                    index += tag.length();
                    mTextBuilder.replace(index - tag.length(), index, getSpannable(param[i]));
                }
            }
        }
    }


    private String getSpannable(int[] param) {
        StringBuilder spannableBuilder = new StringBuilder();
        for (int uid : param) {
            String name = getName(uid);
            // Empty names, from ids of zero or less or from users not yet cached, are skipped with
            // no separator.
            if (!StringUtils.isEmpty(name)) {
                if (spannableBuilder.length() > 0) {
                    spannableBuilder.append(", ");
                }
                spannableBuilder.append(name);
            }
        }
        return spannableBuilder.toString();
    }

    private void checkEvent(IMParams params) {
        switch (mEvent) {
            case 3016: {
                if (params != null) {
                    // getHits is read only after parseExtend has run on the params.
                    if (!params.isParsed()) {
                        params.parseExtend();
                    }
                    int index = TextUtils.indexOf(mTextBuilder, "{0}");
                    if (index >= 0) {
                        mTextBuilder.replace(index, index + 3, String.valueOf(params.getHits()));
                    }
                }
                break;
            }
        }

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
        UserRepository repository = Cache.getUserRepository();
        //全局昵称
        UserObject user = repository.get(uid);
        // On a cache miss a refresh is requested and the user is left out of this text.
        if (user == null) {
            repository.update(uid);
            return "";
        }
        return user.getNickName();
    }

}
