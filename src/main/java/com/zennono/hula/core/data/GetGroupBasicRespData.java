package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.ChatGroup;

import org.json.JSONObject;

/**
 * A group's basic info: {group}, a group being {gid, guid, name, icon, type, memberCount}.
 */
public class GetGroupBasicRespData extends BaseRespData {

    private ChatGroup mGroup;

    /**
     * Null when the reply has no group.
     */
    public ChatGroup getGroup() {
        return mGroup;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject group = json.optJSONObject("group");
        if (group != null) {
            mGroup = new ChatGroup(group);
        }
    }

}
