package com.zennono.hula.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.model.IMExtendA0;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.SystemNotificationAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The system notices (chat "system_chat_notification"), newest first, paged from the database.
 * Opening it reads them all; a notice with a target opens that page.
 */
public class SystemNotificationActivity extends BaseActivity implements SimpleOnItemClickListener {

    private static final String CHAT_ID = "system_chat_notification";

    private SystemNotificationAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_system_notification_layout);
        initActionBar(true, R.string.system_notification);

        mAdapter = new SystemNotificationAdapter(this, this);
        mAdapter.initData();
        mLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = findView(R.id.system_notification_list_rv);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // the oldest row came into view: load the page before it
                if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1
                        && mAdapter.nextPage()) {
                    view.post(() -> mAdapter.notifyDataSetChanged());
                }
            }
        });
        clearUnread();
    }

    private void clearUnread() {
        IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), CHAT_ID, 0);
        IMEvent event = new IMEvent();
        event.setId(1448);
        event.put("chatId", CHAT_ID);
        event.put("count", 0);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        IMExtendA0 extend = mAdapter.getItem(position).getIMExtend(IMExtendA0.class);
        if (extend != null) {
            Navigator.go(this, extend.buildObj());
        }
    }

    /** A new notice: 1443 from the local notices, 1403 from the socket. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        if ((event.getId() == 1443 || event.getId() == 1403) && StringUtils.equals(event.getString("chatId"), CHAT_ID)) {
            mAdapter.insertMessage(event.getString("moId"));
            mAdapter.notifyDataSetChanged();
            mLayoutManager.scrollToPosition(0);
            clearUnread();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
