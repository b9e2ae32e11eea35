/*
 * Builds the row list for one topic entry. It is the same flow as the moment detail, with no like
 * rows and no setDetails call. lock copies the hide-label setting onto the dynamic, then queues
 * the item, a comment detector when the comment count is positive, and a footer. onNext turns each
 * delivered object into ViewData. onComplete passes mResult to the listener and then clears it, so
 * the listener must copy the rows if it keeps them. Call setHideLabel before lock, then listener,
 * then start.
 */
package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.data.GetCommentRespData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.looper.LoopHolder;
import com.zennono.hula.core.looper.LoopListener;
import com.zennono.hula.core.looper.LoopObject;
import com.zennono.hula.core.looper.Looper;
import com.zennono.hula.core.looper.MainLooper;
import com.zennono.hula.core.ui.base.ViewData;

import java.util.ArrayList;
import java.util.List;

public class TopicDetectEmitter implements LoopListener {

    private Looper mLooper;
    private List<ViewData> mResult = new ArrayList<>();

    private EmitterListener mListener;
    /**
     * Read only inside lock, so a change after lock does not affect the dynamic already queued.
     */
    private boolean mHideLabel;// 是否隐藏标签

    public TopicDetectEmitter() {
        mLooper = MainLooper.looper(this);
    }

    private void reset() {
        mLooper.clear();
        mResult.clear();
    }

    /**
     * Must be called before lock to take effect.
     */
    public TopicDetectEmitter setHideLabel(boolean hide) {
        mHideLabel = hide;
        return this;
    }

    /**
     * Resets any previous run. A null dynamic queues nothing, and setHideLabel changes the
     * caller's object.
     */
    public TopicDetectEmitter lock(Dynamic dynamic) {
        reset();
        if (dynamic != null) {
            dynamic.setHideLabel(mHideLabel);
            // 11: dynamic item, 6: comment list, 9: footer
            mLooper.put(new LoopHolder(11, dynamic, dynamic.getDid()));
            // Comment rows are fetched only when the count is positive; the trailing 6 is the type
            // routed in onNext.
            if (dynamic.getComment() > 0) {
                mLooper.put(new CommentDetector(dynamic.getDid(), 0,
                                                6));
            }
            mLooper.put(new LoopHolder(9, "data_footer",
                                       dynamic.getDid()));
        }
        return this;
    }

    public TopicDetectEmitter listener(EmitterListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        mLooper.start();
    }

    @Override
    public void onNext(LoopObject obj) {
        // Nothing of type 5 is queued here, so no like case is needed.
        switch (obj.getType()) {
            case 11: // dynamic item
                Dynamic dynamic = (Dynamic) obj.getData();
                mResult.add(
                        new ViewData(dynamic, obj.getType(), dynamic.getSubclass(),
                                     dynamic.getDid()));
                break;
            case 6: // comment list
                // The cast relies on type 6 coming only from the CommentDetector queued in lock.
                GetCommentRespData comData = (GetCommentRespData) ((Detector) obj).getData();
                CommentListData comList = comData.getData();
                List<CommentData> list = comList.getCommentList();
                // Each comment becomes its own row; an empty or null list adds nothing.
                if (list != null && !list.isEmpty()) {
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
        // Drops the partial rows before reporting the error.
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
        // Empties the same list the listener just received.
        reset();
    }
}
