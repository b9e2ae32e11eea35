/*
 * Shows a new-topic list by pairing a DynamicListViewModel with a TopicListPresenter built with 1
 * and a NewTopicListRepository. It then passes hiding, back-key, permission and destroy events to
 * them. Both objects are created and cross-linked in onCreateView, which also starts the first
 * load through the presenter's onStart. Becoming hidden only closes the comment panel, and showing
 * the fragment again does not reload the list.
 */
package com.zennono.hula.discover.plaza;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.common.DynamicListViewModel;
import com.zennono.hula.discover.common.IDynamicListPresenter;
import com.zennono.hula.discover.common.IDynamicListViewModel;
import com.zennono.hula.discover.common.NewTopicListRepository;
import com.zennono.hula.discover.common.TopicListPresenter;

public class NewTopicFragment extends BaseFragment {

    private IDynamicListViewModel mViewModel;
    private IDynamicListPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_discover_child_layout, container);
        mViewModel = new DynamicListViewModel(getBaseActivity(), this, true);
        mPresenter = new TopicListPresenter(getBaseActivity(), this, 1);
        mPresenter.setRepository(new NewTopicListRepository());
        mViewModel.setPresenter(mPresenter);
        mPresenter.setViewModel(mViewModel);
        mViewModel.onCreate();
        mPresenter.onCreate();
        // Both onCreate calls run before onStart, and this is the only place in this fragment that
        // starts a load.
        mPresenter.onStart();
        return getContentView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mViewModel != null) {
                // Only the hidden case is handled, so the list is not refreshed when the fragment
                // becomes visible again.
                mViewModel.hideCommentPanel();
            }
        }
    }

    @Override
    public void onFragmentChanged(boolean hidden) {
        if (hidden) {
            // No null check here, so this assumes onCreateView has already run.
            mViewModel.hideCommentPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If hideCommentPanel returns true, the method returns false early and the base class
            // never sees the back key.
            if (mViewModel.hideCommentPanel()) return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPresenter != null) {
            mPresenter.onPermissionsResult(requestCode, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order is presenter, then view model, then base class; the null checks cover
        // destruction before the view was created.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }
        super.onDestroy();
    }
}
