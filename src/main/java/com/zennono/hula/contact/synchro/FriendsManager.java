package com.zennono.hula.contact.synchro;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.FriendData;
import com.zennono.hula.core.data.GeneralReqData;
import com.zennono.hula.core.data.GetBlackListRespData;
import com.zennono.hula.core.data.GetFriendListRespData;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.event.FriendEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Pages the friend list, then the blacklist, then reconciles the local friend table for the
 * current uid.
 */
public class FriendsManager {

    private static FriendsManager mInstance;

    /**
     * Lazy and unsynchronized. release() nulls the instance, so the next call creates a fresh one.
     */
    public static FriendsManager getInstance() {
        if (mInstance == null) {
            mInstance = new FriendsManager();
        }
        return mInstance;
    }

    private List<FriendData> mFriendList;
    private List<Integer> mBlacklist;
    private boolean mRunning;

    private FriendsManager() {
        mFriendList = new ArrayList<>();
        mBlacklist = new ArrayList<>();
    }

    public void sync() {
        // Skips when AppData reports no sync is needed, or when a sync is already in flight.
        if (!AppData.needSync(1, "friend_list") || mRunning) {
            return;
        }
        mRunning = true;
        mFriendList.clear();
        mBlacklist.clear();
        // 获取好友列表
        getFriendList();
        // 1101 is posted right after the first page request is issued.
        FriendEvent event = new FriendEvent();
        event.setId(1101);
        EventBus.getDefault().post(event);
    }

    private void getFriendList() {
        GeneralReqData reqData = GeneralReqData.newInstance();
        // The offset equals the number of friends already collected, so each request continues
        // after the previous page.
        reqData.setStart(mFriendList.size());
        API.userApi(mHttpReceiver, (byte) 31, reqData);
    }

    private void getBlackList() {
        GeneralReqData reqData = GeneralReqData.newInstance();
        reqData.setStart(mBlacklist.size());
        API.userApi(mHttpReceiver, (byte) 37, reqData);
    }

    private void modifyData() {
        List<Integer> delList = new ArrayList<>();
        Map<Integer, FriendData> friendMap = new HashMap<>();
        for (FriendData friend : mFriendList) {
            friendMap.put(friend.getUid(), friend);
        }
        // Blacklisted uids are dropped even if the friend list returned them.
        for (int friend : mBlacklist) {
            friendMap.remove(friend);
        }
        // 数据库好友列表
        List<Integer> localList = FriendDBManager.getInstance().getList(AppData.getUid());
        // Local friends that are not in the filtered map are deleted; the remaining friends are
        // then inserted.
        for (int friend : localList) {
            if (!friendMap.containsKey(friend)) {
                delList.add(friend);
            }
        }
        // 删除不是好友的用户
        FriendDBManager.getInstance().deleteList(AppData.getUid(), delList);
        // 同步本地
        FriendDBManager.getInstance().insertList(AppData.getUid(), friendMap.values());
    }

    /**
     * Operation 31 answers getFriendList and 37 answers getBlackList.
     */
    private HttpReceiver mHttpReceiver = (operation, respData) -> {
        switch (operation) {
            case 31: {
                if (respData.isSuccess()) {
                    GetFriendListRespData rd = (GetFriendListRespData) respData;
                    if (rd.getList() != null) {
                        mFriendList.addAll(rd.getList());
                    }
                    // Paging continues while fewer friends are collected than the count the server
                    // reports.
                    if (mFriendList.size() < rd.getCount()) {
                        // 还有好友数据
                        getFriendList();
                        return;
                    }
                    // 获取黑名单
                    getBlackList();
                } else {
                    mRunning = false;
                    FriendEvent event = new FriendEvent();
                    event.setId(1103);
                    EventBus.getDefault().post(event);
                }
                break;
            }
            case 37: {
                if (respData.isSuccess()) {
                    GetBlackListRespData rd = (GetBlackListRespData) respData;
                    List<Integer> list;
                    list = rd.getList();
                    if (list != null) {
                        mBlacklist.addAll(list);
                    }
                    // Blacklist pages are fetched until the server sets the last flag.
                    if (!rd.isLastFlag()) {
                        // 黑名单未同步完
                        getBlackList();
                        return;
                    }
                    // 修正数据
                    modifyData();
                    // 同步成功
                    AppData.setSyncOK(1, "friend_list");
                    release();
                    mRunning = false;
                    FriendEvent event = new FriendEvent();
                    event.setId(1102);
                    EventBus.getDefault().post(event);
                } else {
                    mRunning = false;
                    // 更新本地数据
                    FriendDBManager.getInstance().updateRemark(AppData.getUid(), mFriendList);
                    FriendEvent event = new FriendEvent();
                    event.setId(1103);
                    EventBus.getDefault().post(event);
                }
                break;
            }
        }
    };

    private void release() {
        mRunning = false;
        mBlacklist.clear();
        mFriendList.clear();
        mInstance = null;
    }
}
