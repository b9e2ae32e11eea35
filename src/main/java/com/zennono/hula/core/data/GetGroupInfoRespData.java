package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.ChatGroup;

import org.json.JSONObject;

/**
 * A group's info for its page: {group, notice, member}. notice is JSON text holding "notice";
 * member tells whether the caller is in the group.
 */
public class GetGroupInfoRespData extends BaseRespData {

    private ChatGroup mGroup;
    private String    mNotice;
    private boolean   mMember;

    /**
     * Null when the reply has no group.
     */
    public ChatGroup getGroup() {
        return mGroup;
    }

    public String getNotice() {
        return mNotice;
    }

    public boolean isMember() {
        return mMember;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject group = json.optJSONObject("group");
        if (group != null) {
            mGroup = new ChatGroup(group);
        }
        mNotice = json.optString("notice");
        mMember = json.optBoolean("member");
    }

}
