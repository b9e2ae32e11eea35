/*
 * Shows a centred dialog listing subjects to choose from in a RecyclerView inside a StateLayout
 * that can show loading or retry states. The caller sets a listener, calls showLoading, then
 * update with the loaded subjects and showRefresh or clearState as the load ends. update sorts the
 * given list by index and redraws. Tapping a row reports its subject through onSubjectOptionClick
 * and then closes the dialog. The StateLayout's retry action comes back through onStateRefresh as
 * onSubjectRefresh, which the caller answers by loading again.
 */
package com.zennono.hula.discover.plaza;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.ui.widgets.StateLayout;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.discover.R;

import java.util.Collections;
import java.util.List;

/**
 * 专题选择列表
 */
public class SubjectListDialog extends Dialog implements StateLayout.OnRefreshListener {

    private RecyclerView subject_option_list_rv;
    private StateLayout subject_state_view;

    private SubjectOptionAdapter mAdapter;
    private OnSubjectListListener mListener;

    /**
     * Order matters: the content view must be set before initView looks up its views, the adapter
     * needs the RecyclerView, and the window is sized last.
     */
    SubjectListDialog(Context context) {
        super(context, R.style.CommonDialog);
        // Window features have to be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_subject_list_layout);
        initView();
        initAdapter();
        initWindowSize();
    }

    private void initView() {
        setCanceledOnTouchOutside(true);
        subject_option_list_rv = (RecyclerView) findViewById(R.id.subject_option_list_rv);
        subject_state_view = (StateLayout) findViewById(R.id.subject_state_view);
        subject_option_list_rv.setHasFixedSize(true);
        subject_option_list_rv.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        subject_option_list_rv.setLayoutManager(layoutManager);
        subject_state_view.setRefreshListener(this);
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams param = window.getAttributes();
            // Width is the screen width less 56dp; height is four fifths of the screen height with
            // integer division done first, so a 1922px screen gives 1922 / 5 = 384, times 4 =
            // 1536px.
            param.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 56);
            param.height = ScreenUtils.getScreenHeight(getContext()) / 5 * 4;
            window.setAttributes(param);
        }
    }

    private void initAdapter() {
        mAdapter = new SubjectOptionAdapter();
        subject_option_list_rv.setAdapter(mAdapter);
    }

    public void setListener(OnSubjectListListener listener) {
        this.mListener = listener;
    }

    public void showLoading() {
        subject_state_view.startLoading();
    }

    /**
     * With no items the retry state is shown; when a list is already present the state overlay is
     * cleared, so a failed reload leaves the old list visible.
     */
    public void showRefresh() {
        if (mAdapter.getItemCount() == 0) {
            subject_state_view.setRefresh(R.string.retry);
        } else {
            subject_state_view.clearState();
        }
    }

    public void clearState() {
        subject_state_view.clearState();
    }

    /**
     * A null list keeps the previous data, but the whole list is redrawn either way.
     */
    public void update(List<Subject> list) {
        mAdapter.updateList(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStateRefresh() {
        if (mListener != null) {
            mListener.onSubjectRefresh();
        }
    }


    private class SubjectOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView subject_option_text_tv;

        SubjectOptionViewHolder(View view) {
            super(view);
            subject_option_text_tv = (TextView) view.findViewById(R.id.subject_option_text_tv);
            view.setOnClickListener(this);
        }

        public void bind(Subject subject) {
            subject_option_text_tv.setText(subject.getTitle());
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the row is no longer bound to an item, as during a data change, so
            // the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (mListener != null) {
                Subject subject = mAdapter.getItem(position);
                mListener.onSubjectOptionClick(subject);
            }
            // The dialog closes after every valid tap, whether or not a listener is set.
            SubjectListDialog.this.dismiss();
        }

    }

    private class SubjectOptionAdapter extends RecyclerView.Adapter<SubjectOptionViewHolder> {

        private List<Subject> mDataList;

        /**
         * Keeps the caller's list and sorts it in place by ascending index, so indexes 3, 1, 2
         * become 1, 2, 3 in the caller's list too; Integer.compare avoids the overflow that
         * subtracting large indexes could cause.
         */
        void updateList(List<Subject> list) {
            if (list != null) {
                mDataList = list;
                Collections.sort(mDataList, (o1, o2) -> Integer.compare(o1.getIndex(), o2.getIndex()));
            }
        }

        Subject getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public SubjectOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_subject_option_layout, parent, false);
            return new SubjectOptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubjectOptionViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public int getItemCount() {
            // Before the first non-null update there is no list, so the count is 0 and showRefresh
            // shows the retry state.
            return mDataList == null ? 0 : mDataList.size();
        }

    }

    public interface OnSubjectListListener {
        void onSubjectRefresh();

        void onSubjectOptionClick(Subject subject);
    }

}
