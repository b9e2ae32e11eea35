package com.zennono.hula.merge1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.merge1.friend.FriendPageFragment;
import com.zennono.hula.merge1.friend.RecommendPageFragment;

/**
 * The message tab: chats (0), recommended users (1) and contacts (2), as child fragments tagged
 * by their index. Event 803 picks the page by its "index".
 */
public class Merge1PageFragment extends BaseFragment implements View.OnClickListener {

    private static final int FRAGMENT_CHAT = 0;
    private static final int FRAGMENT_RECOMMEND = 1;
    private static final int FRAGMENT_CONTACT = 2;

    private int mPosition = FRAGMENT_CHAT;
    private TextView[] mTabViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_merge1_page_layout, container);
        mTabViews = new TextView[]{
                findView(R.id.merge1_tab_chat_tv),
                findView(R.id.merge1_tab_recommend_tv),
                findView(R.id.merge1_tab_contact_tv)
        };
        for (TextView tabView : mTabViews) {
            tabView.setOnClickListener(this);
        }
        switchFragment(mPosition);
        return getContentView();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabViews.length; i++) {
            if (v == mTabViews[i]) {
                switchFragment(i);
            }
        }
    }

    @Override
    public void refreshFragment(Event event) {
        int index = event.getInt("index");
        if (index >= FRAGMENT_CHAT && index <= FRAGMENT_CONTACT && isViewCreated()) {
            switchFragment(index);
        }
        BaseFragment current = getCurrentFragment();
        if (current != null) {
            current.refreshFragment(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment current = getCurrentFragment();
        return current == null || current.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentChanged(boolean changing) {
        BaseFragment current = getCurrentFragment();
        if (current != null) {
            current.onFragmentChanged(changing);
        }
    }

    private BaseFragment getCurrentFragment() {
        return isAdded() ? (BaseFragment) getChildFragmentManager().findFragmentByTag(String.valueOf(mPosition)) : null;
    }

    private void switchFragment(int position) {
        mPosition = position;
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setTextColor(ContextCompat.getColor(getBaseActivity(),
                    i == position ? R.color.colorMerge1TabChecked : R.color.colorMerge1TabNormal));
        }
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag(String.valueOf(position));
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment added : manager.getFragments()) {
            transaction.hide(added);
        }
        if (fragment == null) {
            fragment = position == FRAGMENT_CHAT ? new MessagePageFragment()
                    : position == FRAGMENT_RECOMMEND ? new RecommendPageFragment() : new FriendPageFragment();
            transaction.add(R.id.merge1_fragment_container, fragment, String.valueOf(position));
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
    }
}
