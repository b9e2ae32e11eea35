package com.zennono.hula.merge1.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.merge1.R;

import java.util.List;

/**
 * Bar of nearby players above the chats. A player sends action 3 with the uid, "more" action 3
 * with -1 (the nearby list).
 */
public class ChatHeaderViewHolderV3 extends BaseViewHolder<ViewData> implements View.OnClickListener {

    private PlayerBarAdapterV2 mAdapter;

    public ChatHeaderViewHolderV3(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        RecyclerView listView = itemView.findViewById(R.id.chat_header_player_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new PlayerBarAdapterV2(position -> {
            if (position >= 0) onViewAction(3, mAdapter.getItem(position).getUid());
        });
        listView.setAdapter(mAdapter);
        itemView.findViewById(R.id.chat_header_more_view).setOnClickListener(this);
    }

    @Override
    public void bind(ViewData item, int position) {
        @SuppressWarnings("unchecked")
        List<NearbyUserData> list = (List<NearbyUserData>) item.getData();
        mAdapter.updateList(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        onViewAction(3, -1);
    }
}
