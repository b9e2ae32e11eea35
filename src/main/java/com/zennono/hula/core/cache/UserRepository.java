/*
 * Keeps users in two layers: an in-memory LruCache in front of JSON text stored through
 * DiskManager under the type plus the uid. get reads memory and, on a miss, loads from disk
 * through the cache's create hook, and put writes to both layers so they agree. Single and batch
 * refreshes fetch users through userApi, store every returned user with put and post a CacheEvent;
 * only the single refresh uses lock and unLock.
 */
package com.zennono.hula.core.cache;

import android.util.LruCache;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetUserBasicRespData;
import com.zennono.hula.core.data.GetUserListRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UserRepository extends BaseRepository<Integer, UserObject> {

    /**
     * Since sizeOf is not overridden, each entry counts as 1, so up to 1024 users stay in memory
     * before the least recently used is evicted.
     */
    private static final int MAX_CACHE = 1024;

    private String mType;
    private LruCache<Integer, UserObject> mCache;

    public UserRepository(String type) {
        mType = type;

        mCache = new LruCache<Integer, UserObject>(MAX_CACHE) {

            // Called by LruCache.get on a miss; with type "user", uid 7 reads the key "user7". A
            // non-null result is added to memory, while null makes get return null and caches
            // nothing.
            @Override
            protected UserObject create(Integer key) {
                String value = DiskManager.get(mType + key);
                if (!StringUtils.isEmpty(value)) {
                    final JSONObject object = JsonUtils.toJsonObj(value);
                    return new UserObject(object);
                }
                return null;
            }
        };
    }

    @Override
    public boolean exists(Integer uid) {
        // Checks only the disk layer; put always writes disk as well, so stored users are found
        // here.
        return DiskManager.contains(mType + uid);
    }

    @Override
    public UserObject get(Integer uid) {
        return mCache.get(uid);
    }

    @Override
    public void put(UserObject object) {
        // Memory is updated first, then the disk copy, so the next get is served from memory.
        mCache.put(object.getUid(), object);
        DiskManager.put(mType + object.getUid(), object.toString());
    }

    @Override
    public void update(CacheItemListener<UserObject> listener, Integer uid) {
        // A call with a listener always sends a request; one without a listener is skipped while
        // isLocked reports the uid.
        if (listener != null || !isLocked(uid)) {
            lock(uid);
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putInt("uid", uid);
            API.userApi((code, respData) -> {
                // Unlocked before checking the result, so a failed reply frees the uid too.
                unLock(uid);
                if (respData.isSuccess()) {
                    GetUserBasicRespData data = ((GetUserBasicRespData) respData);
                    put(data.getUser());
                    if (listener != null) {
                        listener.onItemUpdated(data.getUser());
                    }
                    // Event 501 carries the requested uid and is posted after the listener call.
                    CacheEvent event = new CacheEvent();
                    event.setId(501);
                    event.put("userId", uid.intValue());
                    EventBus.getDefault().post(event);
                } else if (listener != null) {
                    listener.onItemUpdated(null);
                }
            }, (byte) 16, reqData);
        }
    }

    @Override
    public void update(CacheListListener listener, Collection<Integer> uids) {
        // An empty collection sends nothing, and the listener is never called.
        if (!uids.isEmpty()) {
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.put("uid", uids);
            API.userApi((code, respData) -> {
                if (respData.isSuccess()) {
                    List<UserObject> list = ((GetUserListRespData) respData).getUserList();
                    if (list != null) {
                        for (UserObject object : list) {
                            put(object);
                        }
                    }
                    // Here the listener runs before event 502 is posted, the opposite of
                    // RoomRepository's batch refresh; both happen even when the list is null.
                    if (listener != null) {
                        listener.onListUpdated(true);
                    }
                    CacheEvent event = new CacheEvent();
                    event.setId(502);
                    EventBus.getDefault().post(event);
                } else if (listener != null) {
                    listener.onListUpdated(false);
                }
            }, (byte) 15, reqData);
        }
    }
}
