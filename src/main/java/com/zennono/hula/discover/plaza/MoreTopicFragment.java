/*
 * Shows subjects in a pull-to-refresh RecyclerView and fetches them page by page through
 * API.dynamicApi with request code 111, sending the current language and a start time. Each
 * successful page is stored through SubjectDBManager. The first page replaces the adapter list and
 * later pages are appended, and the list is sorted after each page. The last item's time becomes
 * the start for the next request. Paging goes on by itself until the response sets its last flag,
 * so one refresh can chain several requests. Tapping an item opens the topic list for that
 * subject's tid.
 */
package com.zennono.hula.discover.plaza;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetSubjectListRespData;
import com.zennono.hula.core.db.mgt.SubjectDBManager;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeLayout;
import com.zennono.hula.core.ui.widgets.swipe2.XSwipeRefreshListener;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.SubjectListAdapter;

import java.util.List;

public class MoreTopicFragment extends BaseFragment implements HttpReceiver, SimpleOnItemClickListener, XSwipeRefreshListener {

    private XSwipeLayout swipe_layout;
    private RecyclerView swipe_content_view;
    private SubjectListAdapter mAdapter;

    /**
     * True from when a request is sent until its response arrives; onSwipeRefresh checks it so it
     * does not start a second chain.
     */
    private boolean mRequesting;
    /**
     * Start time sent with each request: 0 means the first page, and after each page it holds the
     * time of that page's last item.
     */
    private long mLastTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_subject_list_layout, container);
        initView();
        initAdapter();
        getSubjectList();
        return getContentView();
    }

    private void initView() {
        swipe_layout = (XSwipeLayout) findView(R.id.swipe_layout);
        swipe_layout.setRefreshEnabled(true);
        // Load-more is off because later pages are requested from onReceiveResult, not by
        // scrolling.
        swipe_layout.setLoadMoreEnabled(false);
        swipe_layout.setRefreshListener(this);
        swipe_layout.setAutoLoadMoreEnabled(false);
        swipe_layout.setOverScrollDragEnabled(true);
        swipe_layout.setOverScrollEnabled(true);

        swipe_content_view = (RecyclerView) findView(R.id.swipe_content_view);
        swipe_content_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipe_content_view.setHasFixedSize(true);
        swipe_content_view.setItemAnimator(new DefaultItemAnimator());
    }

    private void initAdapter() {
        mAdapter = new SubjectListAdapter(getActivity(), this);
        mAdapter.initData();
        swipe_content_view.setAdapter(mAdapter);
    }

    private void getSubjectList() {
        mRequesting = true;
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        // On the first call mLastTime is 0, which onReceiveResult treats as a fresh list.
        reqData.setStart(mLastTime);
        reqData.putString("code", Language.getLanguage());
        API.dynamicApi(this, (byte) 111, reqData);
    }

    private void setStartTime(List<Subject> list) {
        if (list != null && !list.isEmpty()) {
            // Takes the last element of the page as passed in; a null or empty page leaves
            // mLastTime unchanged.
            mLastTime = list.get(list.size() - 1).getTime();
        }
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData response) {
        if (requestCode == 111) {
            // Stopped on both success and failure so the refresh indicator ends whenever a reply
            // arrives.
            swipe_layout.stopRefresh();
            mRequesting = false;
            if (response.isSuccess()) {
                GetSubjectListRespData respData = (GetSubjectListRespData) response;
                SubjectDBManager.getInstance().insertList(respData.getList());
                // mLastTime still holds this request's start here because setStartTime runs later:
                // 0 replaces the adapter contents, and any other value appends to them.
                if (mLastTime == 0) {
                    mAdapter.updateList(respData.getList());
                } else {
                    mAdapter.addList(respData.getList());
                }
                mAdapter.sortList();
                mAdapter.notifyDataSetChanged();
                // Example: if this page's last subject has time 1500, the next request sends start
                // 1500.
                setStartTime(respData.getList());
                if (!respData.isLastFlag()) {
                    // getSubjectList sets mRequesting back to true, so a pull-to-refresh during
                    // the chain is ignored until the last page arrives.
                    getSubjectList();
                }
            } else {
                // On failure mLastTime keeps its value and no further page is requested.
                showToast(response.getDesc());
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        Subject subject = mAdapter.getItem(position);
        // The position indexes the adapter's list as it was after its last sort.
        Navigation.startTopicListActivity(getBaseActivity(), subject.getTid());
    }

    @Override
    public void onSwipeRefresh() {
        if (!mRequesting) {
            // Resetting to 0 makes the next response replace the adapter contents instead of
            // appending to them.
            mLastTime = 0;
            getSubjectList();
        } else {
            // A pull while a request is in flight only dismisses the indicator, and the running
            // chain goes on.
            swipe_layout.stopRefresh();
        }
    }
}
