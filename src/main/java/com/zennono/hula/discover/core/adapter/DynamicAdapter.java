package com.zennono.hula.discover.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.holder.DynamicItemViewHolder;
import com.zennono.hula.discover.core.holder.LikesViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of dynamics grouped by did: item 11, likes 5 (LikeListData), comments 6, footer 9, ending
 * 10. Comments are newest first; the subclass says whether they are one row (a list) or a row each.
 * The merge methods don't notify: callers do.
 */
public abstract class DynamicAdapter extends BaseViewAdapter<BaseViewHolder> {

    private final boolean mDetail;

    DynamicAdapter(BaseActivity activity, SimpleViewListener listener, boolean detail) {
        super(activity, listener);
        mDetail = detail;
    }

    /** The comments row of a group (for a row per comment). */
    abstract BaseViewHolder createCommentHolder(View itemView);

    abstract int getCommentLayout();

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 11:
                return new DynamicItemViewHolder(inflater.inflate(R.layout.item_dynamic_layout, parent, false), mListener, mDetail);
            case 5:
                return new LikesViewHolder(inflater.inflate(R.layout.item_dynamic_likes_layout, parent, false), mListener);
            case 6:
                return createCommentHolder(inflater.inflate(getCommentLayout(), parent, false));
            default:
                return new LikesViewHolder.EndingViewHolder(inflater.inflate(R.layout.item_dynamic_ending_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindLastItem(position > 0 ? getItem(position - 1) : null);
        holder.bind(getItem(position), position);
    }

    private Dynamic getDynamic(String did) {
        ViewData item = findItem(did, 11);
        return item == null ? null : (Dynamic) item.getData();
    }

    private LikeListData getLikes(String did) {
        ViewData item = findItem(did, 5);
        return item == null ? null : (LikeListData) item.getData();
    }

    /** The comments held for did, newest first (a copy for a row per comment). */
    abstract List<CommentData> getComments(String did);

    /** Replaces the comments of did. */
    abstract void setComments(String did, List<CommentData> list);

    /** Where a group's comments start: after its item and likes rows. */
    int getCommentIndex(String did) {
        return Math.max(findIndex(did, 11), findIndex(did, 5)) + 1;
    }

    /** The new dynamic on top; returns its index. */
    public int insertMoment(Dynamic dynamic) {
        addItem(0, new ViewData(dynamic, 11, dynamic.getSubclass(), dynamic.getDid()));
        return 0;
    }

    public void updateLikeSize(String did, long count, boolean isLike) {
        Dynamic dynamic = getDynamic(did);
        if (dynamic != null) {
            dynamic.setLike(count);
            dynamic.setLike(isLike);
        }
    }

    /** Takes the user's own like out. */
    public void deleteLike(String did, long count) {
        LikeListData likes = getLikes(did);
        if (likes != null) {
            likes.removeLike(AppData.getUid());
            if (likes.getSize() == 0) deleteGroup(did, 5);
        }
        Dynamic dynamic = getDynamic(did);
        if (dynamic != null) dynamic.setLike(count);
    }

    /** Newer likes, put first. */
    public void insertLikeList(String did, LikeListData data) {
        LikeListData likes = getLikes(did);
        if (likes != null) {
            likes.insertOf(data);
        } else {
            addLikes(did, data);
        }
    }

    /** All likes of did anew. */
    public void updateLikeList(String did, LikeListData data) {
        LikeListData likes = getLikes(did);
        if (data.getSize() == 0) {
            deleteGroup(did, 5);
        } else if (likes != null) {
            likes.updateOf(data);
        } else {
            addLikes(did, data);
        }
    }

    /** Older likes, put last. */
    public void appendLikeList(String did, LikeListData data) {
        LikeListData likes = getLikes(did);
        if (likes != null) {
            likes.appendOf(data);
        } else {
            addLikes(did, data);
        }
    }

    private void addLikes(String did, LikeListData data) {
        int index = findIndex(did, 11);
        if (index >= 0 && data.getSize() > 0) {
            addItem(index + 1, new ViewData(data, 5, did));
        }
    }

    public double getFirstLikeTime(String did) {
        LikeListData likes = getLikes(did);
        return likes == null || likes.getSize() == 0 ? 0 : likes.getList().get(0).getTime();
    }

    public double getLastLikeTime(String did) {
        LikeListData likes = getLikes(did);
        return likes == null || likes.getSize() == 0 ? 0 : likes.getList().get(likes.getSize() - 1).getTime();
    }

    public void updateCommentSize(String did, long count) {
        Dynamic dynamic = getDynamic(did);
        if (dynamic != null) dynamic.setComment(count);
    }

    /** All comments of the page's dynamic anew. */
    public void updateComments(CommentListData data) {
        setComments(data.getDid(), data.getCommentList() == null ? new ArrayList<>() : data.getCommentList());
    }

    /** Newer comments (the user's own just sent among them), put first. */
    public void refreshComments(CommentListData data) {
        insertComments(data);
    }

    public void insertComments(CommentListData data) {
        if (data.getCommentList() == null || findIndex(data.getDid(), 11) < 0) return;
        List<CommentData> list = new ArrayList<>(data.getCommentList());
        list.addAll(getComments(data.getDid()));
        setComments(data.getDid(), list);
    }

    /** Older comments, put last. */
    public void appendComments(CommentListData data) {
        if (data.getCommentList() == null || findIndex(data.getDid(), 11) < 0) return;
        List<CommentData> list = getComments(data.getDid());
        list.addAll(data.getCommentList());
        setComments(data.getDid(), list);
    }

    public void deleteComment(String did, String cid, long count) {
        List<CommentData> list = getComments(did);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCid().equals(cid)) {
                list.remove(i);
                break;
            }
        }
        setComments(did, list);
        updateCommentSize(did, count);
    }

    public double getFirstCommentTime(String did) {
        List<CommentData> list = getComments(did);
        return list.isEmpty() ? 0 : list.get(0).getTime();
    }

    public double getLastCommentTime(String did) {
        List<CommentData> list = getComments(did);
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getTime();
    }

    /** The row that shows this comment, -1 when none. */
    public abstract int findComment(String did, String cid);
}
