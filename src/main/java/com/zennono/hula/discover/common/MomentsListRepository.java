package com.zennono.hula.discover.common;

import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.model.Dynamic;

/**
 * 朋友圈: the moments of the user and the friends.
 */
public class MomentsListRepository extends DynamicListRepository {

    @Override
    void putListParams(CommonGeneralReqData req) {
        req.putInt("type", Dynamic.TYPE_DYNAMIC);
    }
}
