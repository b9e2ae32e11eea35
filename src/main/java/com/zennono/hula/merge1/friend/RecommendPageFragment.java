package com.zennono.hula.merge1.friend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetNearbyPeopleRespData;
import com.zennono.hula.core.data.NearbyUserData;
import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.EmptyTipView;
import com.zennono.hula.merge1.R;

/**
 * Recommended users: the players near the user (location op 96); a row opens the home page.
 */
public class RecommendPageFragment extends BaseFragment {

    private RecommendListAdapter mAdapter;
    private EmptyTipView mEmptyTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater, R.layout.fragment_recommend_page_layout, container);
        mEmptyTipView = findView(R.id.common_empty_tip_view);
        mEmptyTipView.setEmptyText(R.string.recommend_list_empty_tip);
        RecyclerView listView = findView(R.id.recommend_user_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new RecommendListAdapter(position -> {
            if (position >= 0) {
                Navigation.startHomePageActivity(getBaseActivity(), 118, mAdapter.getItem(position).getUid());
            }
        });
        listView.setAdapter(mAdapter);
        return getContentView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getPlayerList();
    }

    @Override
    public void refreshFragment(Event event) {
        if (isViewCreated()) {
            getPlayerList();
        }
    }

    private void getPlayerList() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.put("lat", AppData.getLatitude());
        data.put("lon", AppData.getLongitude());
        data.put("coo", "GCJ02");
        API.locationApi((code, resp) -> {
            if (mAdapter == null) return;
            if (!resp.isSuccess()) {
                showToast(resp.getDesc());
            } else {
                mAdapter.updateList(((GetNearbyPeopleRespData) resp).getList());
                mAdapter.notifyDataSetChanged();
                // names and avatars come once the users are cached
                Cache.getUserRepository().checkList(result -> {
                    if (result && mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }, mAdapter.getList(), NearbyUserData::getUid);
            }
            mEmptyTipView.setEmpty(mAdapter.getItemCount() == 0);
        }, (byte) 96, data);
    }

    @Override
    public void onDestroyView() {
        mAdapter = null;
        super.onDestroyView();
    }
}
