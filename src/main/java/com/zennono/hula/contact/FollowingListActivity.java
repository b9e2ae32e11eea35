/*
 * Shows a paged list of the users followed by the user in the "uid" extra, with a search box whose
 * results fill a second RecyclerView. onCreate reads the id, builds the views and adapters and
 * asks for the first page. Refresh, load-more and a follow-change event from the bus all go
 * through getData, and onReceiveResult handles list replies (id 35) and search replies (id 75).
 * mFromStart decides between replacing and appending rows. mRequesting keeps a follow-change event
 * from starting a reload while a refresh is pending.
 */
package com.zennono.hula.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zennono.hula.contact.adapter.FollowingListAdapter;
import com.zennono.hula.contact.adapter.FollowingResultAdapter;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetFollowListRespData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.KeyboardTools;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLoadMoreListener;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowingListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener {

    /**
     * Comes from the "uid" intent extra or saved state, and stays 0 when neither has it.
     */
    private int mUserId;

    /**
     * Recomputed from held rows against the server total after each successful list reply; false
     * makes load-more stop at once with a toast.
     */
    private boolean mHaveMore = true;

    /**
     * True makes the next request start at offset 0 and its reply replace the rows; it is cleared
     * when that reply is applied, or by load-more.
     */
    private boolean mFromStart = true;

    /**
     * Set only by refresh and cleared by any list reply, so onUserEvent skips a reload while a
     * refresh is pending; load-more and event-started reloads do not set it.
     */
    private boolean mRequesting = false;

    private EmptyTipView mEmptyTipView;
    private FollowingListAdapter mListAdapter;
    private FollowingResultAdapter mSearchAdapter;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mListView;
    private RecyclerView mResultView;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so both subscriber methods can receive events; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_following_list_layout);
        // Has to run before getData, because the request sends mUserId.
        getBundle(savedInstanceState);
        initView();
        // Comes after initView, which looks up the RecyclerViews these adapters attach to.
        initAdapter();
        // The title count reads 0 until a list reply brings the total.
        initTitle(true, 0);
        getData();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mSwipeLayout = ((XSwipeLayout) findView(R.id.swipe_layout));
        mListView = ((RecyclerView) findView(R.id.swipe_content_view));
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mResultView = ((RecyclerView) findView(R.id.following_search_result_rv));
        mResultView.setHasFixedSize(true);
        mResultView.setLayoutManager(new LinearLayoutManager(this));
        mResultView.setItemAnimator(new DefaultItemAnimator());
        mEditText = ((EditText) findView(R.id.common_search_bar_et));
        mEmptyTipView = (EmptyTipView) findView(R.id.common_empty_tip_view);
        mEmptyTipView.setEmptyText(R.string.empty_following_list_tip);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        // Reacts only to the IME search action; a blank trimmed keyword sends no search, but the
        // keyboard still hides and focus is dropped. Returning false keeps the default action
        // handling.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = mEditText.getText().toString().trim();
                if (!StringUtils.isEmpty(keyword)) {
                    searchList(keyword);
                }
                KeyboardTools.hideKeyboard(mEditText);
                mEditText.clearFocus();
            }
            return false;
        });
        // When the box becomes empty or only spaces, the search results are cleared and hidden and
        // the empty tip is rechecked against the main list; non-empty text does nothing until the
        // search action.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = mEditText.getText().toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    mSearchAdapter.clearData();
                    mSearchAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.GONE);
                    mEmptyTipView.checkEmpty(mListAdapter.getItemCount());
                }
            }
        });
    }

    /**
     * A first launch reads the intent and a recreation reads the saved bundle, with the current
     * mUserId (0) as the fallback.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mUserId = intent.getIntExtra("uid", mUserId);
        } else {
            mUserId = savedInstanceState.getInt("uid", mUserId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that the recreated activity loads the same user's list.
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mListAdapter = new FollowingListAdapter(this);
        mListView.setAdapter(mListAdapter);
        mSearchAdapter = new FollowingResultAdapter(this);
        mResultView.setAdapter(mSearchAdapter);
    }

    /**
     * On the first call the action bar is created, later only its text changes; a total of 7 gives
     * the title followed by "（7）".
     */
    private void initTitle(boolean first, int total) {
        String title = getString(R.string.my_follow);
        if (first) {
            initActionBar(true, title + "（" + total + "）");
        } else {
            setActionbarTitle(title + "（" + total + "）");
        }
    }

    private void getData() {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        // The list of the user given (0, left out, is the own list).
        reqData.putInt("uid", mUserId);
        // Offset 0 on refresh, otherwise the rows already held; with 30 rows the next page starts
        // at 30.
        reqData.setStart(mFromStart ? 0 : mListAdapter.getItemCount());
        // 35: follow list request
        API.userApi(this, (byte) 35, reqData);
    }

    /**
     * Passes the ids to the user repository and redraws both lists only if the callback reports
     * true.
     */
    private void checkList(List<Integer> removeList) {
        Cache.getUserRepository().checkList(result -> {
            if (result) {
                mListAdapter.notifyDataSetChanged();
                mSearchAdapter.notifyDataSetChanged();
            }
        }, removeList);
    }

    /**
     * Sends search type 1 with the keyword; the reply is handled as id 75.
     */
    private void searchList(String keyword) {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("type", 1);
        reqData.putString("keyword", keyword);
        // 75: search request
        API.searchApi(this, (byte) 75, reqData);
    }

    @Override
    public void onSwipeRefresh() {
        // Marks a refresh as pending so a follow-change event arriving now does not send a second
        // reload.
        mRequesting = true;
        mFromStart = true;
        mHaveMore = true;
        getData();
    }

    @Override
    public void onSwipeLoadMore() {
        // With nothing more to fetch, the spinner is stopped and the no-next-page toast is shown.
        if (!mHaveMore) {
            mSwipeLayout.stopLoadMore();
            showToast(R.string.no_next_page);
        } else {
            mFromStart = false;
            getData();
        }
    }

    @Override
    public void onReceiveResult(int id, BaseRespData respData) {
        switch (id) {
            case 35:
                // Cleared on every list reply, successful or not, so follow-change reloads work
                // again.
                mRequesting = false;
                if (respData.isSuccess()) {
                    GetFollowListRespData result = (GetFollowListRespData) respData;
                    initTitle(false, result.getCount());
                    if (result.getList() != null) {
                        // The repository check sees this page's ids before they are stored.
                        checkList(result.getList());
                        if (mFromStart) {
                            mFromStart = false;
                            mListAdapter.updateData(result.getList());
                        } else {
                            mListAdapter.addData(result.getList());
                        }
                    }
                    // Also runs when the reply list is null, so the empty tip still reflects the
                    // rows held.
                    mListAdapter.notifyDataSetChanged();
                    mEmptyTipView.checkEmpty(mListAdapter.getItemCount());
                    // With a total of 50, holding 40 keeps load-more on, while holding 50 turns it
                    // off.
                    if (mListAdapter.getItemCount() < result.getCount()) {
                        mSwipeLayout.setLoadMoreEnabled(true);
                        mHaveMore = true;
                    } else {
                        mHaveMore = false;
                        mSwipeLayout.setLoadMoreEnabled(false);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                // Both spinners are stopped whatever the outcome, ending whichever gesture started
                // the request.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;
            // A successful search replaces the old results and shows the result view; on failure
            // the old results are kept.
            case 75:
                if (respData.isSuccess()) {
                    SearchRespData result = (SearchRespData) respData;
                    mSearchAdapter.updateData(result.getList());
                    mSearchAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.VISIBLE);
                    checkSearchResult();
                } else {
                    showToast(respData.getDesc());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives the result count and the trimmed keyword to the empty tip, with the no-result text.
     */
    private void checkSearchResult() {
        int count = mSearchAdapter.getItemCount();
        String msg = mEditText.getText().toString().trim();
        mEmptyTipView.checkResult(count, R.string.search_text_result_empty, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a screen started with request code 118 redraws both lists; the result
        // code is not checked.
        if (requestCode == 118) {
            mListAdapter.notifyDataSetChanged();
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread; id 501 redraws both lists only when its userId is positive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501:
                int userId = event.getInt("userId");
                if (userId <= 0)
                    return;
                mListAdapter.notifyDataSetChanged();
                mSearchAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. Only id 2006 is handled, and it is dropped while a refresh is
     * pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2006:
                // A follow change reloads the list from offset 0.
                if (!mRequesting) {
                    // Setting this makes the reply replace the rows instead of appending them.
                    mFromStart = true;
                    getData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so neither subscriber method runs after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
