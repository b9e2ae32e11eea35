/*
 * Handles requests from the dynamic list screen and tracks paging state, sending work to the
 * repository with itself as the HTTP receiver. The view model and repository are injected through
 * setters and must be set before onStart, onRefresh or onLoadMore run. The mLoading flag lets only
 * one list request run at a time: start and refresh ask from time 0, while load-more asks from the
 * stored mStartTime and stops once mLastFlag is set. Numbered events from the view model are
 * mapped here to navigation, repository calls or a clipboard copy.
 */
package com.zennono.hula.discover.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.discover.R;

/**
 * 动态列表
 */
public class DynamicListPresenter implements IDynamicListPresenter, HttpReceiver {

    protected BaseActivity mActivity;
    protected BaseFragment mFragment;
    protected IDynamicListViewModel mViewModel;
    protected IDynamicListRepository mRepository;
    /**
     * These fields are package-private, so other classes in this package can read and set the
     * paging state directly.
     */
    boolean mHideLabel;
    boolean mLoading;
    boolean mFromStart;
    boolean mLastFlag;
    /**
     * This is the paging cursor passed to getDynamicList on load-more. It is set only through
     * setStartTime.
     */
    private double mStartTime;

    DynamicListPresenter(BaseActivity activity, BaseFragment fragment) {
        this.mActivity = activity;
        this.mFragment = fragment;
    }

    @Override
    public void setViewModel(IDynamicListViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    @Override
    public void setRepository(IDynamicListRepository repository) {
        this.mRepository = repository;
    }

    @Override
    public void setHideLabel(boolean hideLabel) {
        this.mHideLabel = hideLabel;
    }

    @Override
    public void onStart() {
        // When a request is already running the call is ignored, so repeated starts do not send
        // duplicate requests. This method never sets mLoading back to false.
        if (!mLoading) {
            mLoading = true;
            mFromStart = true;
            mFragment.startTasking();
            mRepository.getDynamicList(this, 0);
        }
    }

    @Override
    public boolean onRefresh() {
        if (!mLoading) {
            mLoading = true;
            //刷新
            mFromStart = true;
            // Passing 0 asks for the list from the beginning, and mFromStart records that a reply
            // should be treated as a fresh page.
            mRepository.getDynamicList(this, 0);
            return true;
        }
        // When a refresh is refused, the swipe indicator is still stopped so it does not keep
        // spinning.
        mViewModel.swipeFinish();
        return false;
    }

    @Override
    public boolean onLoadMore() {
        // Load-more is refused both while a request is running and once mLastFlag marks the last
        // page.
        if (!mLoading && !mLastFlag) {
            mLoading = true;
            //加载更多
            mFromStart = false;
            mRepository.getDynamicList(this, mStartTime);
            return true;
        }
        mViewModel.swipeFinish();
        return false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onEvent(int id, Object... values) {
        // Each case casts values by position, so a caller must pass exactly the types and order
        // read here, or the cast throws. For example, 104 expects String, String, String, Integer,
        // String.
        switch (id) {
            case 105:
                int number = (Integer) values[0];
                // A value of 0 opens the task list; any other value opens the store.
                if (number == 0) {
                    //跳转任务中心
                    Navigation.startTaskListActivity(mActivity, 0);
                } else {
                    //跳转商城界面
                    Navigation.startStoreActivity(mActivity);
                }
                break;
            case 104:
                mRepository.addComment(this, (String) values[0], (String) values[1], (String) values[2], (Integer) values[3], (String) values[4]);
                break;
            case 103:
                mRepository.deleteDynamic(this, (String) values[0]);
                break;
            case 102:
                mRepository.deleteComment(this, (String) values[0], (String) values[1]);
                break;
            case 101:
                copyContent((String) values[0]);
                break;
        }
    }

    @Override
    public void onReceiveResult(int requestTag, BaseRespData data) {

    }

    @Override
    public void onPermissionsResult(int requestTag, int[] grantResults) {

    }

    @Override
    public void onDestroy() {
        // After this, the helpers below that check for null do nothing, while methods that use the
        // repository or view model directly must not be called.
        mActivity = null;
        mFragment = null;
        mViewModel = null;
        mRepository = null;
    }

    void copyContent(String value) {
        // The clipboard label comes from a string resource, and the toast is shown only when the
        // clipboard service is available.
        ClipboardManager clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(mActivity.getString(R.string.hula_label), value);
            clipboardManager.setPrimaryClip(clipData);
            showToast(R.string.copy_ok);
        }
    }


    void getComments(HttpReceiver receiver, String dynamicId, double time, double last) {
        // The repository takes its arguments in a different order than this method: time and last
        // come first, then the dynamic id.
        mRepository.getCommentList(receiver, time, last, dynamicId);
    }

    void stopRunning() {
        if (mFragment != null) {
            mFragment.stopTasking();
        }
    }

    void completeTask() {
        if (mFragment != null) {
            mFragment.completeTask();
        }
    }

    void setStartTime(double value) {
        this.mStartTime = value;
    }

    void showToast(int resId) {
        if (mActivity != null) {
            mActivity.showToast(resId);
        }
    }

    void showToast(String content) {
        if (mActivity != null) {
            mActivity.showToast(content);
        }
    }

    void showLoading(int resId) {
        if (mActivity != null) {
            mActivity.showLoadingDialog(resId);
        }
    }

    void showLoading(String content) {
        if (mActivity != null) {
            mActivity.showLoadingDialog(true, content);
        }
    }

    void dismissLoading() {
        if(mActivity!=null){
            mActivity.dismissLoadingDialog();
        }
    }
}
