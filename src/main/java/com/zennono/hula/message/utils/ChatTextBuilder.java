/*
 * Builds one chat-list summary line by appending, in order, a prefix, a send-state mark, a sender
 * label and a content text to a caller-supplied SpannableStringBuilder. Each part may set mIndex
 * and mColor; after all four are appended, characters 0 to mIndex get that color, and smilies are
 * rendered when mSmilies is set. One instance is reused, so set() must run before each build() to
 * reset per-line flags and recompute whether the current user is mentioned. Later parts overwrite
 * mIndex, so the last part that sets it decides the colored range.
 */
package com.zennono.hula.message.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.QuestDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMExtendA;
import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Quest;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.im.Draft;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.smilies.factory.SmiliesFactory;

/**
 * 构建消息摘要文本：前缀（@我 / 草稿 / 未读条数）、发送状态、发送者和消息内容
 */

public class ChatTextBuilder {
    private Context mContext;
    private int mColor, mSize;

    /**
     * Both parsers are created once and reused for every line.
     */
    private ChatTextParser mChatParser = new ChatTextParser();
    private SystemTextParser mSystemParser = new SystemTextParser();

    private SpannableStringBuilder mSpannable;

    private boolean mSmilies;
    private boolean mDraft;
    private boolean mCalled;
    private boolean mFree;
    private IMMessage mMessage;
    private Chat mChat;
    private UserObject mUser;
    /**
     * Length of the colored range, measured from the start of mSpannable.
     */
    private int mIndex;

    public ChatTextBuilder(Context context) {
        mContext = context;
        // Base text size is 12sp in pixels; smilies are drawn at 1.2 times this.
        mSize = ScreenUtils.sp2px(mContext, 12);
    }

    /**
     * mColor, mCalled and the inputs are not cleared here. mCalled is recomputed by findCall, and
     * every part that sets a nonzero mIndex also sets mColor, so a leftover color is never
     * applied.
     */
    private void reset() {
        mIndex = 0;
        mDraft = false;
        mSmilies = false;
    }

    public ChatTextBuilder set(SpannableStringBuilder spannable, boolean free, IMMessage message, Chat chat, UserObject user) {
        reset();

        mSpannable = spannable;
        mFree = free;
        mMessage = message;
        mChat = chat;
        mUser = user;

        findCall();

        return this;
    }

    /**
     * Flags a mention only when the chat has unread messages, the chat's moId equals this
     * message's moid, and the message's at-list contains the logged-in uid; if any of these is
     * absent it stays false.
     */
    private void findCall() {
        mCalled = false;

        if (mChat != null && mMessage != null) {
            if (mChat.getUnreadCount() > 0 && mChat.getMoId() != null && mMessage.getMoid() != null) {
                if (mChat.getMoId().equals(mMessage.getMoid())) {
                    IMExtend extend = mMessage.getIMExtend();
                    if (extend != null) {
                        int[] list = extend.getAtList();
                        if (list != null) {
                            for (int aList : list) {
                                if (aList == AppData.getUid()) {
                                    mCalled = true;

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public CharSequence build() {
        if (mSpannable != null) {
            mSpannable.append(getPrefix());
            mSpannable.append(getState());
            mSpannable.append(getFrom());
            mSpannable.append(getContent());

            // The span starts at 0, so text already in the builder before build() counts toward
            // the colored range.
            if (mIndex > 0) {
                mSpannable.setSpan(new ForegroundColorSpan(mColor), 0, mIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (mSmilies) {
                // Smilie size is the base size times 1.2, truncated: a base of 36 px gives 43 px.
                SmiliesFactory.build(mContext, mSpannable, (int) (mSize * 1.2f), mSpannable);
            }
        }

        // Returns the builder passed to set(), or null if none was given.
        return mSpannable;
    }

    private String getPrefix() {
        if (mCalled) {
            String at = mContext.getString(R.string.at_me_prefix);
            mColor = ContextCompat.getColor(mContext, R.color.colorMessageDarkRed);
            mIndex = at.length();

            return at;
        } else {
            // mChat must be non-null from here on. A draft suppresses the state mark and sender
            // label, replaces the content with the saved draft, and turns on smilie rendering.
            if (Draft.getInstance().contains(mChat.getChatId())) {
                mDraft = true;

                String draft = mContext.getString(R.string.draft_prefix);
                mColor = ContextCompat.getColor(mContext, R.color.colorMessageDarkRed);
                mIndex = draft.length();
                mSmilies = true;

                return draft;
            } else if (mChat.getChatType() == 2) {
                // For chat type 2 with free set, the unread count is added as an uncolored prefix.
                if (mFree && mChat.getUnreadCount() > 0) {
                    mIndex = 0;

                    return StringUtils.format(R.string.several_prefix, mChat.getUnreadCount());
                }
            }

            return "";
        }
    }

    private String getState() {
        if (mDraft) {
            return "";
        } else {
            if (mMessage != null &&
                    mMessage.getFrom() == AppData.getUid()) {
                // Only messages sent by the current user get a mark. While IM reports it sending
                // or uploading, the mark is an uncolored "← "; a state other than 6 or 10 gives "！
                // ", and its two characters set mIndex to 2.
                if (IM.isSendingOrUploading(mMessage.getMoid())) {
                    mIndex = 0;

                    return "← ";
                } else if (mMessage.getState() != 6 &&
                        mMessage.getState() != 10) {
                    mIndex = 2;
                    mColor = ContextCompat.getColor(mContext, R.color.colorMessageErrorRed);

                    return "！ ";
                }
            }

            return "";
        }
    }

    private String getFrom() {
        if (mDraft) {
            return "";
        } else {
            // 消息发送者的标签
            if (mMessage != null && mMessage.getToType() == 2 &&
                    mUser != null && mUser.getUid() != AppData.getUid()) {
                // Labels the sender only for toType 2 messages from another user, followed by a
                // full-width colon.
                return Users.getName(mUser) + "：";
            }

            return "";
        }
    }

    private CharSequence getContent() {
        if (mDraft) {
            // The draft text comes from the Draft store by chat id.
            return Draft.getInstance().get(mChat.getChatId());
        } else {
            if (mMessage != null) {
                switch (mMessage.getContentType()) {
                    case 1: { // 文本
                        // Text messages with toType 9 are shown as notifications instead of their
                        // raw content.
                        if (mMessage.getToType() == 9) {
                            return getNotification();
                        } else {
                            mSmilies = true;

                            return mMessage.getContent();
                        }
                    }

                    case 5: { // 图片
                        return mContext.getString(R.string.image_prefix);
                    }

                    case 2: { // 语音
                        String audio = mContext.getString(R.string.audio_prefix);
                        if (mMessage.getFrom() != AppData.getUid()) {
                            // For audio from others, the color covers everything appended so far
                            // plus the audio label. With an empty builder, no prefix or mark and a
                            // sender label "Ann：", mIndex is 4 plus the label length. Unread audio
                            // uses the new-audio color, read audio the normal content color.
                            mIndex = mSpannable.length() + audio.length();
                            if (!mMessage.isRead()) {
                                mColor = ContextCompat.getColor(mContext, R.color.colorNewAudioMessage);
                            } else {
                                mColor = ContextCompat.getColor(mContext, R.color.colorMessageContent);
                            }
                        }

                        return audio;
                    }

                    case 3: { // 视频
                        return mContext.getString(R.string.video_prefix);
                    }

                    case 17: { // 礼物
                        return mContext.getString(R.string.gift_prefix);
                    }

                    case 9:
                    case 14: {
                        mSmilies = false;

                        // toString drops any spans the parser produced, and smilie rendering stays
                        // off for these types.
                        return mChatParser.parse(mMessage).toString();
                    }

                    case 19: { // 新动态
                        mSmilies = false;

                        return mContext.getString(R.string.chat_message_new_dynamic);
                    }

                    case 11: { // 名片
                        return mContext.getString(R.string.name_card_prefix);
                    }

                    case 10: { // 链接
                        return mContext.getString(R.string.link_prefix);
                    }

                    case 6:
                    case 29: {
                        return mContext.getString(R.string.link_prefix);
                    }

                    case 15: { // 表情
                        return mContext.getString(R.string.smilie_prefix);
                    }

                    case 26: {
                        mSmilies = true;

                        return mMessage.getContent();
                    }

                    case 25: { // 通话
                        IMExtendC IMExtendC =
                                mMessage.getIMExtend(IMExtendC.class);
                        if (IMExtendC != null) {
                            if (IMExtendC.getType() == 2) {
                                return mContext.getString(R.string.audio_call_prefix);
                            } else if (IMExtendC.getType() == 1) {
                                return mContext.getString(R.string.video_call_prefix);
                            }
                        }

                        // A call message without an IMExtendC, or with a type other than 1 or 2,
                        // falls through to the empty content, as do content types not listed.
                        break;
                    }
                }
            }

            return "";
        }
    }

    private String getNotification() {
        String content = "";

        IMExtendA extend = mMessage.getIMExtend(IMExtendA.class);
        if (extend != null) {
            // An int0 other than 1 renders the message through the system parser. An int0 of 1
            // looks up a Quest by int1 and shows its localized task description, staying empty if
            // no quest is found.
            if (extend.getInt0() != 1) {
                mSmilies = false;

                content = mSystemParser.parse(mMessage.getIMContent()).toString();
            } else {
                Quest quest = QuestDBManager.getInstance().getItem(extend.getInt1());
                if (quest != null) {
                    content = LanguageManager.optValue(LanguageManager.CONFIG_TASK, quest.getDesc(), "code");
                }
            }
        }

        // A null result from LanguageManager becomes an empty string.
        return content != null ? content : "";
    }
}
