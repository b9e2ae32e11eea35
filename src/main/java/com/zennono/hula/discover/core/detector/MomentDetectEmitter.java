/*
 * Builds the row list for one dynamic's detail view. lock resets state and queues the dynamic
 * item, a like detector and a comment detector when their counts are positive, and a footer. start
 * runs the looper, which calls back onNext for each object. onNext converts each object into
 * ViewData rows in mResult. onComplete hands mResult to the listener and then reset clears that
 * same list, so a listener that keeps the rows must copy them during the callback. Call order is
 * lock, then listener, then start.
 */
package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.data.GetLikeRespData;
import com.zennono.hula.core.data.LikeListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.looper.LoopHolder;
import com.zennono.hula.core.looper.LoopListener;
import com.zennono.hula.core.looper.LoopObject;
import com.zennono.hula.core.looper.Looper;
import com.zennono.hula.core.looper.MainLooper;
import com.zennono.hula.core.ui.base.ViewData;

import java.util.ArrayList;
import java.util.List;

public class MomentDetectEmitter implements LoopListener {

    /**
     * Created with this emitter as its LoopListener, so onNext, onError and onComplete below
     * receive its callbacks.
     */
    private Looper mLooper;
    private List<ViewData> mResult = new ArrayList<>();

    private EmitterListener mListener;

    public MomentDetectEmitter() {
        mLooper = MainLooper.looper(this);
    }

    /**
     * Runs at the start of lock and after every error or completion, so each run starts with an
     * empty queue and result.
     */
    private void reset() {
        mLooper.clear();
        mResult.clear();
    }

    /**
     * Any previous run is discarded first. A null dynamic leaves nothing queued. setDetails
     * changes the caller's object.
     */
    public MomentDetectEmitter lock(Dynamic dynamic) {
        reset();
        if (dynamic != null) {
            dynamic.setDetails(true);
            // 11: dynamic item, 5: like list, 6: comment list, 9: footer
            mLooper.put(new LoopHolder(11, dynamic, dynamic.getDid()));
            // A like count of 0 queues no detector, so no like row appears. The last argument, 5,
            // is the type that onNext switches on.
            if (dynamic.getLike() > 0) {
                mLooper.put(new LikeDetector(dynamic.getDid(), 0,
                                             5));
            }
            if (dynamic.getComment() > 0) {
                mLooper.put(new CommentDetector(dynamic.getDid(), 0,
                                                6));
            }
            // Queued last for every non-null dynamic, with the string "data_footer" as its data
            // and the did as its id.
            mLooper.put(new LoopHolder(9, "data_footer",
                                       dynamic.getDid()));
        }
        return this;
    }

    public MomentDetectEmitter listener(EmitterListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        mLooper.start();
    }

    @Override
    public void onNext(LoopObject obj) {
        // Types with no case add nothing.
        switch (obj.getType()) {
            case 11: // dynamic item
                Dynamic dynamic = (Dynamic) obj.getData();
                // The dynamic's subclass is passed as an extra field of the row.
                mResult.add(
                        new ViewData(dynamic, obj.getType(), dynamic.getSubclass(),
                                     dynamic.getDid()));
                break;
            case 5: // like list
                // The cast relies on type 5 coming only from the LikeDetector queued in lock.
                GetLikeRespData data = (GetLikeRespData) ((Detector) obj).getData();
                LikeListData likeList = data.getData();
                // An empty or missing like list adds no row; a non-empty one becomes a single row.
                if (likeList.getList() != null && !likeList.getList().isEmpty()) {
                    mResult.add(
                            new ViewData(likeList, obj.getType(), likeList.getDid()));
                }
                break;
            case 6: // comment list
                GetCommentRespData comData = (GetCommentRespData) ((Detector) obj).getData();
                CommentListData comList = comData.getData();
                List<CommentData> list = comList.getCommentList();
                if (list != null && !list.isEmpty()) {
                    // Each comment becomes its own row, with the comment's own did as the id.
                    for (CommentData item : list) {
                        mResult.add(new ViewData(item, obj.getType(), item.getDid()));
                    }
                }
                break;
            case 9: // footer
                LoopHolder holder = (LoopHolder) obj;
                mResult.add(
                        new ViewData(holder.getData(), obj.getType(), holder.getId()));
                break;
        }
    }

    @Override
    public void onError(String error) {
        // Clears the partial rows before reporting, so a failed run hands over nothing.
        reset();
        if (mListener != null) {
            mListener.onFailed(error);
        }
    }

    @Override
    public void onComplete() {
        if (mListener != null) {
            mListener.onComplete(mResult);
        }
        // Clears the list that was just passed to onComplete.
        reset();
    }
}
