/*
 * Shows a letter group row in the friend list, with the row's data (the group letter
 * FriendListAdapter stores) as its text.
 */
package com.zennono.hula.merge1.friend;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;

public class GroupViewHolder extends BaseViewHolder<ViewData> {
    private TextView tv;

    public GroupViewHolder(View view, SimpleViewListener listener) {
        super(view, listener);

        // The layout root must itself be a TextView, or this cast throws when the holder is
        // created.
        tv = (TextView) view;
    }

    @Override
    public void bind(ViewData viewData, int position) {
        tv.setText((String) viewData.getData());
    }
}
