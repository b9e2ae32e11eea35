package com.zennono.hula.discover.moments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.AlbumListAdapter;
import com.zennono.hula.discover.core.data.DataImporter;
import com.zennono.hula.discover.core.data.MomentListImporter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/* 用户相册: the moments of one user ("uid"), newest first, all pages */
public class DynamicAlbumActivity extends BaseActivity implements HttpReceiver, SimpleViewListener {

    private int mUid;
    private double mLastTime;
    private AlbumListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_album_layout);
        initActionBar(true, R.string.dynamic_album_title);
        mUid = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getInt("uid");
        RecyclerView listView = findView(R.id.dynamic_album_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AlbumListAdapter(this, this);
        listView.setAdapter(mAdapter);
        showLoadingDialog(R.string.loading_now);
        getAlbumList();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUid);
        super.onSaveInstanceState(outState);
    }

    private void getAlbumList() {
        CommonGeneralReqData req = new CommonGeneralReqData();
        req.setStart(mLastTime);
        req.putInt("type", Dynamic.TYPE_DYNAMIC);
        req.putInt("uid", mUid);
        API.dynamicApi(this, (byte) -37, req);
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData resp) {
        if (requestCode != -37) return;
        if (!resp.isSuccess()) {
            dismissLoadingDialog();
            showToast(resp.getDesc());
            return;
        }
        DataImporter importer = new MomentListImporter();
        importer.parse(resp.getParams());
        List<Dynamic> list = new ArrayList<>();
        for (ViewData row : importer.getResultList()) {
            if (row.getType() == 11) list.add((Dynamic) row.getData());
        }
        if (mLastTime == 0) {
            mAdapter.clearList();
            mAdapter.addItem(new ViewData(mUid, 1));
            if (mUid == AppData.getUid()) mAdapter.addItem(new ViewData(null, 2));
        }
        mAdapter.addAlbum(list);
        mLastTime = importer.getLastTime();
        if (!importer.isLastFlag() && !list.isEmpty()) {
            getAlbumList();
        } else {
            dismissLoadingDialog();
            checkEmpty();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void checkEmpty() {
        mAdapter.clearList(4);
        if (!mAdapter.contains(10)) mAdapter.addItem(new ViewData(null, 4));
    }

    @Override
    public void onAction(int action, int position, View view, Object... params) {
        switch (action) {
            case 116:
                Navigation.startMomentActivity(this, (String) params[0], null);
                break;
            case 106: {
                ArrayList<Dynamic> list = new ArrayList<>();
                int index = mAdapter.getImageList(list, position, (Integer) params[0]);
                startActivity(new Intent(this, AlbumPictureActivity.class).putExtra("data", list)
                        .putExtra("index", index).putExtra("uid", mUid));
                break;
            }
            case 102:
                Navigation.startHomePageActivity(this, 118, (Integer) params[0]);
                break;
            case 117:
                Navigation.startDynamicPostActivity(this, new ArrayList<>());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        if (event.getId() == 1005 && event.getBoolean("result") && event.getInt("type") == Dynamic.TYPE_DYNAMIC
                && mUid == AppData.getUid()) {
            String json = event.getString("dynamic");
            if (!StringUtils.isEmpty(json)) {
                mAdapter.addAlbum(new Dynamic(json).parseJson());
            }
        } else if (event.getId() == 1006) {
            mAdapter.deleteAlbum(event.getString("dynamicId"));
        } else {
            return;
        }
        checkEmpty();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
