package com.zennono.hula.core.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * A page of comments of one dynamic: {did, lastFlag, list}.
 */
public class CommentListData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String            mDid;
    private boolean           mLastFlag;
    private List<CommentData> mCommentList;

    /**
     * The list stays null unless a "list" array is present.
     */
    public CommentListData parse(JSONObject json) {
        mDid = json.optString("did");
        mLastFlag = json.optBoolean("lastFlag");
        mCommentList = BaseRespData.toList(json.optJSONArray("list"), CommentData::new);
        return this;
    }

    public String getDid() {
        return mDid;
    }

    public boolean isLastFlag() {
        return mLastFlag;
    }

    public List<CommentData> getCommentList() {
        return mCommentList;
    }

}
