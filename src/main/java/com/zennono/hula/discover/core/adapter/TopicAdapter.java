package com.zennono.hula.discover.core.adapter;

import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;

/**
 * 话题详情: as the moment detail, with flower and forward counts.
 */
public class TopicAdapter extends MomentAdapter {

    public TopicAdapter(BaseActivity activity, SimpleViewListener listener) {
        super(activity, listener);
    }

    public void updateFlowerSize(String did, long total) {
        ViewData item = findItem(did, 11);
        if (item != null) ((Dynamic) item.getData()).setFlower(total);
    }

    public void updateForwardSize(String did, long total) {
        ViewData item = findItem(did, 11);
        if (item != null) ((Dynamic) item.getData()).setForward(total);
    }
}
