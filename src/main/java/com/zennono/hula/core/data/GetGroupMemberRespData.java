package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.ChatMember;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of group members: {count, list}; a member is {mid, alias}, count is the total.
 */
public class GetGroupMemberRespData extends BaseRespData {

    private int              mCount;
    private List<ChatMember> mList;

    public int getCount() {
        return mCount;
    }

    public List<ChatMember> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        mCount = json.optInt("count");
        mList = toList(json.optJSONArray("list"), GetGroupMemberRespData::parseMember);
    }

    private static ChatMember parseMember(JSONObject json) {
        ChatMember member = new ChatMember(json.optInt("mid"));
        member.setAlias(json.optString("alias"));
        return member;
    }

}
