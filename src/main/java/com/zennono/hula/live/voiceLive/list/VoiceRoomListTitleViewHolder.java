/*
 * Shows the header text of a lobby section: payload 1 gives the tops title, 2 gives the tags
 * title, and any other value clears the text.
 */
package com.zennono.hula.live.voiceLive.list;

import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.live.R;

public class VoiceRoomListTitleViewHolder extends BaseViewHolder<ViewData<Integer>> {

    private TextView mTextView;

    public VoiceRoomListTitleViewHolder(View itemView, SimpleViewListener simpleViewListener) {
        super(itemView, simpleViewListener);
        mTextView = itemView.findViewById(R.id.item_voice_room_list_title_text_tv);
    }

    @Override
    public void bind(ViewData<Integer> data, int position) {
        // The payload is unboxed here, so it must be non-null.
        int type = data.getData();
        switch (type) {
            case 1:
                mTextView.setText(R.string.voice_room_list_tops);
                break;
            case 2:
                mTextView.setText(R.string.voice_room_list_tags);
                break;
            default:
                // Clearing the text keeps a recycled holder from showing the previous section's
                // title.
                mTextView.setText(null);
                break;
        }
    }
}
