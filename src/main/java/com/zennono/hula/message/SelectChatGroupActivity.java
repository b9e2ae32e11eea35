/*
 * Lists the current user's group chats so one can be picked, and returns the chosen group's id as
 * a RESULT_OK extra named "group_id". initData takes group ids from the chat database and looks
 * each one up in the group database; groups not found are requested from the group repository. The
 * activity stays registered on EventBus from onCreate to onDestroy: cache event 503 rebuilds the
 * list, and broadcast 401 with connected set to true rebinds the rows. The inner adapter and view
 * holder read the activity's mDataList directly.
 */
package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.BroadcastEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectChatGroupActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ChatGroupAdapter mAdapter;
    /**
     * Replaced by a new list on each initData run; adapter positions and onItemClick index
     * straight into it.
     */
    private List<ChatGroup> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initData issues its repository requests, so the subscriber is in place
        // for the 503 events sent in reply.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_select_chat_group_layout);
        initView();
        // Must come before initData, which calls mAdapter.notifyDataSetChanged.
        initAdapter();
        initData();
        initActionBar(true, R.string.select_group_chat);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mRecyclerView = findView(R.id.select_chat_group_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initAdapter() {
        mAdapter = new ChatGroupAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * mDataList is only assigned here (from onCreate, and again when an asked-for group is stored)
     * and the adapter reads it for its item count. A null or empty group list leaves the list
     * empty. Rows keep the order of the ids returned.
     */
    private void initData() {
        // A fresh list on each run keeps reruns from duplicating rows: with three ids and one
        // group missing, the first run shows two rows and the rerun after 503 shows three, not
        // five.
        mDataList = new ArrayList<>();
        List<String> groupList = IMChatDBManager.getInstance().getGroupList(AppData.getUid());
        if (groupList != null && !groupList.isEmpty()) {
            for (String id : groupList) {
                ChatGroup group = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), id);
                if (group != null) {
                    mDataList.add(group);
                } else {
                    // not stored yet: asked for, onCacheEvent lists it once it arrives
                    Cache.getGroupRepository().update(id);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onItemClick(int position) {
        // Position is already checked against NO_POSITION by the holder before this is called.
        ChatGroup group = mDataList.get(position);
        Intent intent = new Intent();
        intent.putExtra("group_id", group.getGid());
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadcastEvent(BroadcastEvent event) {
        switch (event.getId()) {
            // connection status broadcast
            case 401:
                boolean isConnected = event.getBoolean("connected");
                // A disconnect is ignored; on reconnect every bound row is bound again, which
                // calls group.update before reading the icon and name.
                if (isConnected) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        // a group asked for in initData is stored
        if (event.getId() == 503) {
            // Any 503 event rebuilds the whole list from the databases rather than inserting one
            // group.
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the register call in onCreate so a finished
        // activity no longer receives events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Declared as an inner class so its click handler can call the enclosing activity's
     * onItemClick.
     */
    class ChatGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private GroupImageView avatar_iv;
        private TextView name_tv;

        ChatGroupViewHolder(View itemView) {
            super(itemView);
            avatar_iv = itemView.findViewById(R.id.select_target_chat_avatar_iv);
            name_tv = itemView.findViewById(R.id.select_target_chat_name_tv);
            itemView.setOnClickListener(this);
        }

        public void bind(ChatGroup group) {
            // Runs on every bind, before the icon and name are read from the group.
            group.update();
            avatar_iv.load(group.getGroupIcon(), true);
            name_tv.setText(group.getGroupName());
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder no longer maps to an item, and calling mDataList.get
            // with it would fail.
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(position);
            }
        }
    }

    /**
     * Holds no copy of the data: the item count and bound rows always follow the activity's
     * current mDataList.
     */
    public class ChatGroupAdapter extends RecyclerView.Adapter<ChatGroupViewHolder> {

        @Override
        public ChatGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_target_chat_layout,
                    parent, false);
            return new ChatGroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChatGroupViewHolder holder, final int position) {
            ChatGroup group = mDataList.get(position);
            holder.bind(group);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }
}
