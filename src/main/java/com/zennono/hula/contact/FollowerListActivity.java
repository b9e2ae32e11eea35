/*
 * Shows a paged list of the followers of the user in the "uid" extra, with a search box whose
 * results appear in a second RecyclerView. onCreate reads the user id, builds the views and
 * adapters, then requests the first page. Pull-to-refresh requests from offset 0 and load-more
 * requests from the current item count. Replies come back through onReceiveResult, keyed by
 * request id 40 for the list and 75 for search. A list reply replaces or appends rows depending on
 * mFromStart, updates the title count and keeps load-more on only while fewer rows are held than
 * the server total.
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

import com.zennono.hula.contact.adapter.FollowerListAdapter;
import com.zennono.hula.contact.adapter.FollowerResultAdapter;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpConst;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetFansListRespData;
import com.zennono.hula.core.data.SearchRespData;
import com.zennono.hula.core.event.CacheEvent;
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

public class FollowerListActivity extends BaseActivity implements HttpReceiver, XSwipeRefreshListener, XSwipeLoadMoreListener {

    /**
     * Comes from the "uid" intent extra or saved state, and stays 0 when neither has it.
     */
    private int mUserId;

    /**
     * Recomputed after each successful list reply; when false, load-more stops without sending a
     * request.
     */
    private boolean mHaveMore = true;

    /**
     * True means the next list request starts at offset 0 and its reply replaces the adapter data
     * instead of appending; it is cleared once that reply is applied, or by load-more.
     */
    private boolean mFromStart = true;

    private EmptyTipView mEmptyView;
    private FollowerListAdapter mListAdapter;
    private FollowerResultAdapter mSearchAdapter;
    private XSwipeLayout mSwipeLayout;
    private RecyclerView mListView;
    private RecyclerView mResultView;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything can post to the bus; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_follower_list_layout);
        // Must run before getData, whose request carries mUserId.
        getBundle(savedInstanceState);
        initView();
        // Runs after initView because it attaches adapters to the RecyclerViews that initView
        // looks up.
        initAdapter();
        // The count shows 0 until the first list reply supplies the real total.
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
        mResultView = ((RecyclerView) findView(R.id.follower_search_result_rv));
        mResultView.setHasFixedSize(true);
        mResultView.setLayoutManager(new LinearLayoutManager(this));
        mResultView.setItemAnimator(new DefaultItemAnimator());
        mEditText = ((EditText) findView(R.id.common_search_bar_et));
        mEmptyView = ((EmptyTipView) findView(R.id.common_empty_tip_view));
        mEmptyView.setEmptyText(R.string.empty_follower_list_tip);
        mSwipeLayout.setRefreshEnabled(true);
        mSwipeLayout.setLoadMoreEnabled(true);
        mSwipeLayout.setRefreshListener(this);
        mSwipeLayout.setLoadMoreListener(this);
        mSwipeLayout.setAutoLoadMoreEnabled(true);
        mSwipeLayout.setOverScrollDragEnabled(true);
        mSwipeLayout.setOverScrollEnabled(true);
        // Only the IME search action counts; a keyword that is blank after trimming sends nothing,
        // but the keyboard still closes. Returning false leaves the action to the default handling
        // too.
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
        // Emptying the box, or leaving only spaces, clears and hides the search results and
        // rechecks the empty tip against the main list; typing text starts no search by itself.
        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = mEditText.getText().toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    mSearchAdapter.clearData();
                    mSearchAdapter.notifyDataSetChanged();
                    mResultView.setVisibility(View.GONE);
                    mEmptyView.checkEmpty(mListAdapter.getItemCount());
                }
            }
        });
    }

    /**
     * A fresh launch reads the intent, a recreated one reads the saved bundle; both fall back to
     * the current mUserId, which is 0.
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
        // Saved so that a recreated activity asks for the same user's list.
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mListAdapter = new FollowerListAdapter(this);
        mListView.setAdapter(mListAdapter);
        mSearchAdapter = new FollowerResultAdapter(this);
        mResultView.setAdapter(mSearchAdapter);
    }

    /**
     * The first call sets up the action bar, later calls only change its text; a total of 12 gives
     * the title followed by "（12）".
     */
    private void initTitle(boolean first, int total) {
        String title = getString(R.string.my_fans);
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
        // Refresh asks from 0; load-more asks from the number already held, so with 20 rows the
        // next page starts at 20.
        reqData.setStart(mFromStart ? 0 : mListAdapter.getItemCount());
        // 40: fans list request
        API.userApi(this, (byte) 40, reqData);
    }

    /**
     * Hands the ids to the user repository; only when its callback reports true are both lists
     * redrawn.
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
     * Sends search type 2 with the keyword; the reply arrives in onReceiveResult as id 75.
     */
    public void searchList(String keyword) {
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("type", 2);
        reqData.putString("keyword", keyword);
        // 75: search request
        API.searchApi(this, (byte) 75, reqData);
    }

    @Override
    public void onSwipeRefresh() {
        // Setting both flags again lets load-more work after an earlier reply turned it off.
        mFromStart = true;
        mHaveMore = true;
        getData();
    }

    @Override
    public void onSwipeLoadMore() {
        // With nothing left, only the load-more spinner is stopped.
        if (!mHaveMore) {
            mSwipeLayout.stopLoadMore();
        } else {
            mFromStart = false;
            getData();
        }
    }

    @Override
    public void onReceiveResult(int id, BaseRespData respData) {
        switch (id) {
            case 40:
                if (respData.getCode() == HttpConst.Code.SUCCESS) {
                    GetFansListRespData result = (GetFansListRespData) respData;
                    initTitle(false, result.getCount());
                    if (result.getList() != null) {
                        // The repository check gets the ids from this reply before they go into
                        // the adapter.
                        checkList(result.getList());
                        if (mFromStart) {
                            mFromStart = false;
                            mListAdapter.updateData(result.getList());
                        } else {
                            mListAdapter.addData(result.getList());
                        }
                    }
                    // Runs even when the reply list is null, so the empty tip is still rechecked
                    // against what is held.
                    mListAdapter.notifyDataSetChanged();
                    mEmptyView.checkEmpty(mListAdapter.getItemCount());
                    // With a total of 45, holding 40 keeps load-more on, while holding 45 turns it
                    // off.
                    if (mListAdapter.getItemCount() < result.getCount()) {
                        mHaveMore = true;
                        mSwipeLayout.setLoadMoreEnabled(true);
                    } else {
                        mHaveMore = false;
                        mSwipeLayout.setLoadMoreEnabled(false);
                    }
                } else {
                    showToast(respData.getDesc());
                }
                // Both spinners are stopped on success and on failure, so whichever gesture
                // started the request ends.
                mSwipeLayout.stopRefresh();
                mSwipeLayout.stopLoadMore();
                break;
            // A successful search replaces the previous results and shows the result view; on
            // failure the old results stay.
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
     * Gives the result count and the trimmed keyword to the empty tip, along with the no-result
     * text.
     */
    private void checkSearchResult() {
        int count = mSearchAdapter.getItemCount();
        String msg = mEditText.getText().toString().trim();
        mEmptyView.checkResult(count, R.string.search_text_result_empty, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from a screen started with request code 118 redraws both lists, whatever the
        // result code.
        if (requestCode == 118) {
            mListAdapter.notifyDataSetChanged();
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delivered on the main thread. Id 501 with a positive userId redraws both lists; a userId of
     * 0 or less is ignored.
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

    @Override
    protected void onDestroy() {
        // Unregisters so the bus no longer delivers events to the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
