/*
 * Hosts the moments feed by wiring a DynamicListViewModel to a MomentsListPresenter backed by a
 * MomentsListRepository, then passing lifecycle, visibility, back-key, permission and
 * activity-result events to them. Both objects are created and linked to each other only in
 * onCreateView, so both fields stay null until the view exists. When the fragment is shown again,
 * it restarts loading only if no task is running and either the last task did not complete or
 * Prefs reports new dynamic content.
 */
package com.zennono.hula.discover.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.common.DynamicListViewModel;
import com.zennono.hula.discover.common.IDynamicListPresenter;
import com.zennono.hula.discover.common.IDynamicListViewModel;
import com.zennono.hula.discover.common.MomentsListPresenter;
import com.zennono.hula.discover.common.MomentsListRepository;
import com.zennono.hula.game.GameManager;

public class MomentsPageFragment extends BaseFragment {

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
        mPresenter = new MomentsListPresenter(getBaseActivity(), this);
        mPresenter.setRepository(new MomentsListRepository());
        // The two-way link is set before either onCreate call, and the presenter's onStart, which
        // starts the first load, runs last.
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
        } else {
            // isTaskRunning and isTaskComplete are inherited, so this skips a reload while one is
            // in flight and also skips it when the list is complete with no new dynamic content.
            if (!isTaskRunning() && (!isTaskComplete() || Prefs.hasNewDynamic())) {
                if (mPresenter != null) {
                    mPresenter.onStart();
                }
            }
        }
    }

    @Override
    public void onFragmentChanged(boolean hidden) {
        if (hidden) {
            // Unlike onHiddenChanged there is no null check, so this relies on onCreateView having
            // already created the view model.
            mViewModel.hideCommentPanel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If hideCommentPanel returns true, the method returns false at once and the key never
            // reaches the base class; otherwise the base class handles the key.
            if (mViewModel.hideCommentPanel()) return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to GameManager.exitGame with its request code, whatever the
        // result code is.
        GameManager.exitGame(getBaseActivity(), requestCode);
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
        // The presenter is torn down before the view model, and both before the base class; the
        // null checks cover a fragment destroyed before onCreateView ran.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
        }
        super.onDestroy();
    }
}
