package com.zennono.hula.discover.core.data;

import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.ui.base.ViewData;

/**
 * Rows of a moments page: per dynamic its item (11), its likes (5) and its comments (6) when it
 * has any, grouped by did.
 */
public class MomentListImporter extends DataImporter {

    public MomentListImporter() {
    }

    @Override
    public void parseViewList() {
        for (Dynamic dynamic : mDynamicList) {
            String did = dynamic.getDid();
            mResultList.add(new ViewData(dynamic, 11, dynamic.getSubclass(), did));
            LikeListData likes = mLikeMap.get(did);
            if (likes != null && likes.getSize() > 0) {
                mResultList.add(new ViewData(likes, 5, did));
            }
            CommentListData comments = mComMap.get(did);
            if (comments != null && comments.getCommentList() != null && !comments.getCommentList().isEmpty()) {
                mResultList.add(new ViewData(comments.getCommentList(), 6, did));
            }
        }
    }
}
