package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * A page of comments: {did, lastFlag, list}, read by CommentListData.
 */
public class GetCommentRespData extends BaseRespData {

    private CommentListData mData;

    /**
     * Null when the params are empty or unparsable.
     */
    public CommentListData getData() {
        return mData;
    }

    @Override
    protected void onParse(JSONObject json) {
        mData = new CommentListData().parse(json);
    }

}
