package com.zennono.hula.core.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.R;
import com.zennono.hula.core.event.Event;

/**
 * Base of the page fragments. Holds the content view and a small load-task state: a page has a
 * task to do until it completes; a stopped (failed) task can run again.
 */
public class BaseFragment extends Fragment {

    private static final int TASK_IDLE = 0;
    private static final int TASK_RUNNING = 1;
    private static final int TASK_COMPLETE = 2;

    private View mContentView;
    private boolean mViewCreated;
    private int mTaskState = TASK_IDLE;

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public View setContentView(LayoutInflater inflater, int layoutId, ViewGroup container) {
        mContentView = inflater.inflate(layoutId, container, false);
        return mContentView;
    }

    public View getContentView() {
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) mContentView.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
    }

    @Override
    public void onDestroyView() {
        mViewCreated = false;
        super.onDestroyView();
    }

    public boolean isViewCreated() {
        return mViewCreated;
    }

    // ------------------------------ Task state -------------------------------

    public void startTasking() {
        mTaskState = TASK_RUNNING;
    }

    public void stopTasking() {
        mTaskState = TASK_IDLE;
    }

    public void completeTask() {
        mTaskState = TASK_COMPLETE;
    }

    /**
     * True while the task has neither started nor completed.
     */
    public boolean haveTasking() {
        return mTaskState == TASK_IDLE;
    }

    public boolean isTaskRunning() {
        return mTaskState == TASK_RUNNING;
    }

    public boolean isTaskComplete() {
        return mTaskState == TASK_COMPLETE;
    }

    // ------------------------------ Hooks of the host -------------------------------

    /**
     * The host's pager started (true) or stopped moving between pages.
     */
    public void onFragmentChanged(boolean changing) {
    }

    /**
     * The host passes on an event meant for the page shown.
     */
    public void refreshFragment(Event event) {
    }

    /**
     * The host hands the page new arguments.
     */
    public void reloadFragment(Bundle data) {
    }

    /**
     * @return true to let the host handle the key, false when the page consumed it
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Shows or hides the main screen's bottom navigation bar.
     */
    public void setNavigationBarVisible(boolean visible) {
        getActivity().findViewById(R.id.main_navigation_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // ------------------------------ Toast and dialogs -------------------------------

    public void showToast(int textId) {
        getBaseActivity().showToast(textId);
    }

    public void showToast(String text) {
        getBaseActivity().showToast(text);
    }

    public void showLoadingDialog(int textId) {
        getBaseActivity().showLoadingDialog(textId);
    }

    public void dismissLoadingDialog() {
        getBaseActivity().dismissLoadingDialog();
    }
}
