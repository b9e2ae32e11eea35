package com.zennono.hula.search.result;

/**
 * Matched text messages of one chat: count of them, the newest one (moId, sender, text).
 */
public class SearchRecordResult {

    private String mChatId;
    private int mChatType;
    private String mMoId;
    private int mCount;
    private int mFrom;
    private CharSequence mContent;

    public String getChatId() {
        return mChatId;
    }

    public void setChatId(String chatId) {
        mChatId = chatId;
    }

    public int getChatType() {
        return mChatType;
    }

    public void setChatType(int chatType) {
        mChatType = chatType;
    }

    public String getMoId() {
        return mMoId;
    }

    public void setMoId(String moId) {
        mMoId = moId;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(CharSequence content) {
        mContent = content;
    }
}
