package com.zennono.hula.discover.common;

import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.model.Dynamic;

/**
 * 某个主题的最新话题 (tid)
 */
public class MoreNewTopicListRepository extends DynamicListRepository {

    private final String mSubjectId;

    public MoreNewTopicListRepository(String subjectId) {
        mSubjectId = subjectId;
    }

    @Override
    void putListParams(CommonGeneralReqData req) {
        req.putInt("type", Dynamic.TYPE_TOPIC);
        req.putInt("sort", Dynamic.NEW_TOPIC);
        req.putString("tid", mSubjectId);
    }
}
