package com.zennono.hula.notification;

/**
 * One notification to post. id is a number in text form, notifyType is NONE, SOUND, VIBRATE or
 * BOTH, params a JSON string handed to the launcher, level 1 keeps it until tapped.
 */
public class NotifyMessage {

    private String mId;
    private String mChannel;
    private String mNotifyType;
    private String mTitle;
    private String mBody;
    private String mParams;
    private String mIcon;
    private int mLevel;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public String getNotifyType() {
        return mNotifyType;
    }

    public void setNotifyType(String notifyType) {
        mNotifyType = notifyType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams(String params) {
        mParams = params;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }
}
