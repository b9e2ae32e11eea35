/*
 * Shows a hot-topic list filtered by an id read from the fragment's arguments, using a
 * TopicListPresenter built with 2 and a MoreHotTopicListRepository with the label hidden.
 * reloadFragment lets the host switch to another id later. It swaps in a new repository and calls
 * onStart again, reusing the same view model and presenter. The view model gets false as its third
 * argument. Hiding the fragment or pressing back first tries to close the comment panel.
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
import com.zennono.hula.discover.common.MoreHotTopicListRepository;
import com.zennono.hula.discover.common.TopicListPresenter;

public class HotTopicListFragment extends BaseFragment {

    /**
     * The bundle should carry the topic id under the key "id"; onCreateView reads it back from the
     * arguments.
     */
    public static HotTopicListFragment newInstance(Bundle data) {
        HotTopicListFragment fragment = new HotTopicListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    private IDynamicListViewModel mViewModel;
    private IDynamicListPresenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_topic_list_layout, container);
        // Arguments take priority over saved state, so a recreated fragment still uses the id it
        // was created with.
        if (getArguments() != null) savedInstanceState = getArguments();
        // With neither bundle the id is an empty string; a bundle without the "id" key yields null
        // from getString.
        String id = savedInstanceState == null ? "" : savedInstanceState.getString("id");
        mViewModel = new DynamicListViewModel(getBaseActivity(), this, false);
        mPresenter = new TopicListPresenter(getBaseActivity(), this, 2);
        mPresenter.setRepository(new MoreHotTopicListRepository(id));
        // The label flag is set before the view model is linked and before onCreate and onStart
        // run.
        mPresenter.setHideLabel(true);
        mViewModel.setPresenter(mPresenter);
        mPresenter.setViewModel(mViewModel);
        mViewModel.onCreate();
        mPresenter.onCreate();
        mPresenter.onStart();
        return getContentView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mViewModel != null) {
                mViewModel.hideCommentPanel();
            }
        }
    }

    @Override
    public void reloadFragment(Bundle data) {
        super.reloadFragment(data);
        // Nothing is reloaded before onCreateView has created the presenter, although the base
        // reloadFragment still runs; a null bundle gives an empty id.
        if (mPresenter != null) {
            String id = data == null ? "" : data.getString("id");
            mPresenter.setRepository(new MoreHotTopicListRepository(id));
            // onStart is the same call that starts the first load, so it now loads from the new
            // repository.
            mPresenter.onStart();
        }
    }


    @Override
    public void onFragmentChanged(boolean hidden) {
        if (hidden) {
            // No null check, so this assumes the view has been created.
            mViewModel.hideCommentPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If hideCommentPanel returns true, the method returns false and the key never reaches
            // the base class.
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
        // Teardown order is presenter, then view model, then base class.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }
        super.onDestroy();
    }
}
