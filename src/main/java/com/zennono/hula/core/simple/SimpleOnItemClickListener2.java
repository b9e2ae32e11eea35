package com.zennono.hula.core.simple;

import android.view.View;

public interface SimpleOnItemClickListener2 {

    void onItemClick(View view, int position);
}
