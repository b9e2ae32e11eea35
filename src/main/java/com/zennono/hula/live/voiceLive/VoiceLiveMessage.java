package com.zennono.hula.live.voiceLive;

import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONObject;

/**
 * One message of a voice room as it travels over signalling, JSON
 * {from, type, cmd, content, extend, channel}. type: 1 tip, 2 text, 3 image, 4 gift, 5 command;
 * channel is set on instant (peer) messages only.
 */
public class VoiceLiveMessage {

    private int mFrom;
    private int mType;
    private int mCmd;
    private String mContent;
    private String mExtend;
    private String mChannel;

    public VoiceLiveMessage() {
    }

    public VoiceLiveMessage(String json) {
        JSONObject object = JsonUtils.toJsonObj(json);
        if (object != null) {
            mFrom = object.optInt("from");
            mType = object.optInt("type");
            mCmd = object.optInt("cmd");
            mContent = object.optString("content", null);
            mExtend = object.optString("extend", null);
            mChannel = object.optString("channel", null);
        }
    }

    public int getFrom() {
        return mFrom;
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getCmd() {
        return mCmd;
    }

    public void setCmd(int cmd) {
        mCmd = cmd;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getExtend() {
        return mExtend;
    }

    public void setExtend(String extend) {
        mExtend = extend;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    @Override
    public String toString() {
        return JsonUtils.buildJson("from", mFrom, "type", mType, "cmd", mCmd, "content", mContent,
                "extend", mExtend, "channel", mChannel).toString();
    }
}
