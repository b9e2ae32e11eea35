package com.zennono.hula.core.simple;

public interface SimpleOnItemClickListener {

    void onItemClick(int position);
}
