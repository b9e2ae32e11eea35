package com.zennono.hula.smilies.listener;

import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;

public interface GridItemListener {

    void onItemClick(SmiliesPage page, SmiliesItem item);

    void onItemLongClick(SmiliesPage page, SmiliesItem item);
}
