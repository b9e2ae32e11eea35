/*
 * Shows a single section heading by copying the string carried in the item's data into its text
 * view, with no lookup or formatting.
 */
package com.zennono.hula.lobby.info;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

public class GameTitleViewHolder extends BaseViewHolder<ViewData<String>> {
    private TextView mTextView;

    public GameTitleViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mTextView = itemView.findViewById(R.id.game_info_topic_title_view);
    }

    @Override
    public void bind(ViewData<String> viewData, int position) {
        // A null string gives an empty heading.
        mTextView.setText(viewData.getData());
    }
}
