package com.zennono.hula.merge1.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.contact.data.ContactItem;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.merge1.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Contacts: the header with new friend requests and the entries (new friends, chat groups,
 * following, followers, nearby), then the friends by first letter.
 */
public class FriendPageFragment extends BaseFragment implements SimpleViewListener {

    private FriendListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_friend_page_layout, container);
        RecyclerView listView = findView(R.id.friend_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FriendListAdapter(getActivity(), this);
        listView.setAdapter(mAdapter);
        return getContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void refreshFragment(Event event) {
        if (mAdapter != null) {
            initData();
        }
    }

    private void initData() {
        mAdapter.initData();
        mAdapter.notifyDataSetChanged();
        // friends not cached yet are filled in once they are
        Cache.getUserRepository().checkList(result -> {
            if (mAdapter != null) {
                mAdapter.refreshList();
                mAdapter.updateApply();
                mAdapter.notifyDataSetChanged();
            }
        }, mAdapter.getTempList());
    }

    @Override
    public void onAction(int action, int position, View view, Object... data) {
        switch (action) {
            case FriendListAdapter.ON_CONTACT_ITEM_CLICK: {
                ContactItem item = position < 0 ? null : mAdapter.getContactItem(position);
                if (item != null) {
                    Navigation.startHomePageActivity(getBaseActivity(), 118, item.getUserId());
                }
                break;
            }
            case FriendListAdapter.ON_NEW_FRIENDS_CLICK:
                Navigation.startNewFriendsActivity(getBaseActivity(), null, 0);
                break;
            case FriendListAdapter.ON_CHAT_GROUP_CLICK:
                // saved groups; Navigation has no starter for this screen
                startActivity(new Intent().setClassName(getActivity(), "com.zennono.hula.message.ChatGroupListActivity"));
                break;
            case FriendListAdapter.ON_FOLLOWING_ITEM_CLICK:
                Navigation.startFollowingListActivity(getBaseActivity(), null, 0);
                break;
            case FriendListAdapter.ON_FOLLOWS_ITEM_CLICK:
                Navigation.startFollowerListActivity(getBaseActivity(), null, 0);
                break;
            case FriendListAdapter.ON_NEARBY_ITEM_CLICK:
                Navigation.startNearbyListActivity(getBaseActivity());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        if (mAdapter == null) return;
        switch (event.getId()) {
            case 1102: // friend list synced
                initData();
                break;
            case 1104: // friend deleted
                mAdapter.removeContact(event.getInt("userId"));
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        if (mAdapter == null) return;
        switch (event.getId()) {
            case 301: // new request; a sender not stored yet is fetched, and its 501 fills in the head
                mAdapter.addApply(event.getInt("userId"));
                Cache.getUserRepository().check(event.getInt("userId"));
                break;
            case 303: // requests read
                mAdapter.clearApply();
                break;
            case 304:
            case 305: // friend added
                mAdapter.addContact(event.getInt("userId"));
                break;
            default:
                return;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (mAdapter != null && event.getId() == 501) {
            int uid = event.getInt("userId");
            mAdapter.refreshContact(uid);
            mAdapter.updateApply(uid);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
