/*
 * Parses one page of chat messages into IMMessage objects with the server's lastFlag.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMessageListRespData extends BaseRespData {

    private List<IMMessage> list;
    private boolean         lastFlag;

    public List<IMMessage> getList() {
        return list;
    }

    /**
     * True both when the list was never parsed and when it came back empty.
     */
    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    public boolean isLastFlag() {
        return lastFlag;
    }

    @Override
    public void onSetParams(String params) {
        // For empty or unparsable input nothing is set, leaving list null and lastFlag at its
        // prior value.
        if (!StringUtils.isNullOrEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            if (json != null) {
                this.lastFlag = json.optBoolean("lastFlag");
                //解析 list
                JSONArray array = json.optJSONArray("list");
                // An absent "list" leaves list null, and an empty array gives an empty list; each
                // element goes to the IMMessage constructor as optJSONObject returns it.
                if (array != null) {
                    list = new ArrayList<IMMessage>();
                    for (int i = 0, size = array.length(); i < size; i++) {
                        JSONObject jo = array.optJSONObject(i);
                        list.add(new IMMessage(jo));
                    }
                }
            }
        }
    }

}
