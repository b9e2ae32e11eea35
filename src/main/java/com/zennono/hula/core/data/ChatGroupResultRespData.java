package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * Reply to a group change: {result, icon, list}. icon is the group's new icon (a JSON array of
 * member uids, kept as text); list holds the group messages the change produced.
 */
public class ChatGroupResultRespData extends ResultRespData {

    private String          mIcon;
    private List<IMMessage> mList;

    public String getIcon() {
        return mIcon;
    }

    public List<IMMessage> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mIcon = json.optString("icon");
        mList = toList(json.optJSONArray("list"), IMMessage::new);
    }

}
