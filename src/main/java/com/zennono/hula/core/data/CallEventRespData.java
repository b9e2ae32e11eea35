package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * Call event reply: {result, list}; list holds the messages the event produced.
 */
public class CallEventRespData extends ResultRespData {

    private List<IMMessage> mList;

    public List<IMMessage> getList() {
        return mList;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mList = toList(json.optJSONArray("list"), IMMessage::new);
    }

}
