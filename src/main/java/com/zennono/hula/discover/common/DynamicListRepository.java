package com.zennono.hula.discover.common;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

/**
 * The calls every dynamic list shares. Every list is op -37 (the presenters answer that op); a
 * subclass names its list through the params.
 */
abstract class DynamicListRepository implements IDynamicListRepository {

    /** Params of the list besides the time and language. */
    abstract void putListParams(CommonGeneralReqData req);

    @Override
    public void getDynamicList(HttpReceiver receiver, double time) {
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.setStart(time);
        req.putString("code", Language.getLanguage());
        putListParams(req);
        API.dynamicApi(receiver, (byte) -37, req);
    }

    @Override
    public void addComment(HttpReceiver receiver, String dynamicId, String topicId, String replyId, int target, String content) {
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.putString("did", dynamicId);
        if (!StringUtils.isEmpty(topicId)) req.putString("tid", topicId);
        req.putString("rid", replyId);
        req.putInt("owner", AppData.getUid());
        req.putString("content", content);
        if (target > 0) req.putString("extend", JsonUtils.buildJson("target", target).toString());
        req.putString("code", Language.getLanguage());
        API.dynamicApi(receiver, (byte) 80, req);
    }

    @Override
    public void deleteDynamic(HttpReceiver receiver, String dynamicId) {
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.putString("did", dynamicId);
        API.dynamicApi(receiver, (byte) 83, req);
    }

    @Override
    public void deleteComment(HttpReceiver receiver, String dynamicId, String commentId) {
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.putString("did", dynamicId);
        req.putString("cid", commentId);
        API.dynamicApi(receiver, (byte) 81, req);
    }

    @Override
    public void getCommentList(HttpReceiver receiver, double start, double end, String dynamicId) {
        API.dynamicApi(receiver, (byte) 82, page(start, end, dynamicId));
    }

    @Override
    public void likeDynamic(HttpReceiver receiver, String dynamicId) {
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.putString("did", dynamicId);
        API.dynamicApi(receiver, (byte) 89, req);
    }

    @Override
    public void getLikeList(HttpReceiver receiver, double start, double end, String dynamicId) {
        API.dynamicApi(receiver, (byte) 88, page(start, end, dynamicId));
    }

    private static CommonGeneralReqData page(double start, double end, String dynamicId) {
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.setStart(start);
        req.setEnd(end);
        req.putString("did", dynamicId);
        return req;
    }
}
