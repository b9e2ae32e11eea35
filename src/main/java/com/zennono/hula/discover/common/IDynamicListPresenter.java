package com.zennono.hula.discover.common;

/**
 * 动态列表: loads a list of dynamics through its repository and answers the view model's events.
 */
public interface IDynamicListPresenter {

    void setViewModel(IDynamicListViewModel viewModel);

    void setRepository(IDynamicListRepository repository);

    /** Hides the subject label of topic rows (lists of one subject). */
    void setHideLabel(boolean hideLabel);

    void onCreate();

    /** Loads the list from the start. */
    void onStart();

    /** False when a load is running already. */
    boolean onRefresh();

    /** False when a load is running or the last page is in. */
    boolean onLoadMore();

    /**
     * Events of the view model: 101 copy, 102 delete comment, 103 delete dynamic, 104 add comment,
     * 105 prompt option, 120 send flower.
     */
    void onEvent(int id, Object... values);

    void onPermissionsResult(int requestCode, int[] grantResults);

    void onDestroy();
}
