/*
 * Lets the user choose recommended voice rooms and submit the chosen ones. On create, a loading
 * dialog is shown and a live API request (-57) fetches the room list. onReceiveResult fills the
 * adapter from the response and asks the user repository to check each room owner. Tapping rows
 * changes the adapter's selection, and the confirm button is enabled only while at least one room
 * is selected. Confirming sends the selected room ids under "favorite" as a second request (-58);
 * on success a VoiceEvent with id 2102 is posted on EventBus and the screen closes. Cache events
 * 501 and 502 redraw the list, and the EventBus subscription lasts from onCreate to onDestroy.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserVoiceRoomListRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomRecommendListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class VoiceRoomRecommendListActivity
        extends BaseActivity
        implements HttpReceiver, SimpleOnItemClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private VoiceRoomRecommendListAdapter mAdapter;

    /*控件*/
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_recommend_list_layout);
        initView();
        initAdapter();
        getRoomList();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        findView(R.id.voice_room_recommend_close_btn).setOnClickListener(this);

        mButton = findView(R.id.voice_room_recommend_confirm_btn);
        mButton.setOnClickListener(this);
        mRecyclerView = findView(R.id.voice_room_recommend_list_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        int spacing = ScreenUtils.dipToPx(this, 6);
        mRecyclerView.addItemDecoration(new SpacingDecoration(spacing, 1));
    }

    private void initAdapter() {
        mAdapter = new VoiceRoomRecommendListAdapter(this, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getRoomList() {
        showLoadingDialog(R.string.get_data_now);
        // The byte code -57 comes back as the requestCode in onReceiveResult, which uses it to
        // tell the list response apart.
        API.liveApi(this, (byte) -57, CommonGeneralReqData.newInstance());
    }

    private void addRoomList() {
        showLoadingDialog(R.string.dispose_now);
        // Only the keys of the selection array are sent, as room ids; the int values are not read.
        SparseIntArray array = mAdapter.getSelectedArray();
        JSONArray jsonArray = new JSONArray();
        int size = array.size();
        for (int i = 0; i < size; i++) {
            int rid = array.keyAt(i);
            jsonArray.put(rid);
        }

        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.put("favorite", jsonArray);
        // Answered in onReceiveResult under requestCode -58.
        API.liveApi(this, (byte) -58, reqData);
    }

    @Override
    public void onItemClick(int position) {
        if (position >= 0) {
            RoomObject room = mAdapter.getItem(position);
            // The selection is keyed by the room's rid, not by row position.
            mAdapter.setSelected(room.getRid());
            mAdapter.notifyDataSetChanged();
            setButtonState();
        }
    }

    private void setButtonState() {
        // For example, a selected count of 0 disables the button and a count of 1 or more enables
        // it.
        if (mAdapter.getSelectedCount() > 0) {
            mButton.setEnabled(true);
        } else {
            mButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_room_recommend_close_btn) {
            smoothFinish();

        } else if (id == R.id.voice_room_recommend_confirm_btn) {
            addRoomList();
        }
    }

    @Override
    public void onReceiveResult(int requestCode, BaseRespData respData) {
        switch (requestCode) {

            case -57:
                // The loading dialog is dismissed whether the request succeeds or fails; a failure
                // shows the response's description.
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    // A successful -57 response is assumed to be this list type.
                    GetUserVoiceRoomListRespData roomListRespData = (GetUserVoiceRoomListRespData) respData;
                    mAdapter.updateList(roomListRespData.getList());
                    mAdapter.notifyDataSetChanged();
                    // The owner of each room is passed to the user cache check; list redraws then
                    // come through the cache events handled below.
                    Cache.getUserRepository().checkList(roomListRespData.getList(), RoomObject::getOwner);
                    setButtonState();

                } else {
                    showToast(respData.getDesc());
                }
                break;

            case -58:
                dismissLoadingDialog();
                if (respData.isSuccess()) {
                    // Other screens learn of the change through EventBus before this one closes.
                    VoiceEvent voiceEvent = new VoiceEvent();
                    voiceEvent.setId(2102);
                    EventBus.getDefault().post(voiceEvent);
                    smoothFinish();

                } else {
                    showToast(respData.getDesc());
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        int eventId = event.getId();
        // Only these two cache ids redraw the list; all other ids are ignored.
        if (eventId == 501 || eventId == 502) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate so no events are delivered to this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
