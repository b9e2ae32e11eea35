package com.zennono.hula.discover.common;

import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.model.Dynamic;

/**
 * 广场热门话题
 */
public class HotTopicListRepository extends DynamicListRepository {

    @Override
    void putListParams(CommonGeneralReqData req) {
        req.putInt("type", Dynamic.TYPE_TOPIC);
        req.putInt("sort", Dynamic.HOT_TOPIC);
    }
}
