package com.zennono.hula.discover.common;

import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.model.Dynamic;

/**
 * 某个主题的热门话题 (tid)
 */
public class MoreHotTopicListRepository extends DynamicListRepository {

    private final String mSubjectId;

    public MoreHotTopicListRepository(String subjectId) {
        mSubjectId = subjectId;
    }

    @Override
    void putListParams(CommonGeneralReqData req) {
        req.putInt("type", Dynamic.TYPE_TOPIC);
        req.putInt("sort", Dynamic.HOT_TOPIC);
        req.putString("tid", mSubjectId);
    }
}
