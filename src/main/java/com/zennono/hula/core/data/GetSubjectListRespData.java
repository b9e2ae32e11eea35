package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Subject;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of topics: {list, lastFlag}; entries as in GetSubjectRespData.
 */
public class GetSubjectListRespData extends BaseRespData {

    private List<Subject> mList;
    private boolean       mLastFlag;

    public List<Subject> getList() {
        return mList;
    }

    public boolean isLastFlag() {
        return mLastFlag;
    }

    @Override
    protected void onParse(JSONObject json) {
        mList = toList(json.optJSONArray("list"), GetSubjectRespData::parseSubject);
        mLastFlag = json.optBoolean("lastFlag");
    }

}
