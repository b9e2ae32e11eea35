package com.zennono.hula.core.simple;

public interface SimpleOnItemLongClickListener {

    void onItemLongClick(int position);
}
