/*
 * Keeps rooms as JSON text in DiskManager under keys built from the repository type and the room
 * id, and refreshes them from the server through liveApi. Both the single and the batch refresh
 * send the ids as a list under "rid" with the same request code and read a
 * GetRoomBasicListRespData. The single refresh uses lock and unLock around the request; the batch
 * refresh does not.
 */
package com.zennono.hula.core.cache;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetRoomBasicListRespData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.utils.JsonUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RoomRepository extends BaseRepository<Integer, RoomObject> {

    private String mType;

    public RoomRepository(String type) {
        mType = type;
    }

    @Override
    public boolean exists(Integer rid) {
        // With the type "room" given by Cache, rid 12 becomes the key "room12".
        return DiskManager.contains(mType + rid);
    }

    @Override
    public RoomObject get(Integer rid) {
        // Each call parses the disk text again and builds a new RoomObject; nothing is kept in
        // memory.
        String value = DiskManager.get(mType + rid);
        JSONObject object = JsonUtils.toJsonObj(value);
        return new RoomObject(object);
    }

    @Override
    public void put(RoomObject object) {
        DiskManager.put(mType + object.getRid(), object.toString());
    }

    @Override
    public void update(CacheItemListener<RoomObject> listener, Integer rid) {
        if (listener != null || !isLocked(rid)) {
            lock(rid);
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            // The single id is sent as a one-element list, and the first room in the reply is
            // taken as the result.
            reqData.put("rid", Collections.singletonList(rid));
            API.liveApi((code, respData) -> {
                unLock(rid);
                if (respData.isSuccess()) {
                    List<RoomObject> roomList = ((GetRoomBasicListRespData) respData).getRoomList();
                    if (roomList != null && !roomList.isEmpty()) {
                        RoomObject object = roomList.get(0);
                        put(object);
                        // Event 506 carries no id and is posted before the listener is called, the
                        // reverse of the other repositories' single refresh.
                        CacheEvent event = new CacheEvent();
                        event.setId(506);
                        EventBus.getDefault().post(event);
                        if (listener != null) {
                            listener.onItemUpdated(object);
                        }
                    } else if (listener != null) {
                        listener.onItemUpdated(null);
                    }
                } else if (listener != null) {
                    listener.onItemUpdated(null);
                }
            }, (byte) -86, reqData);
        }
    }

    @Override
    public void update(CacheListListener listener, Collection<Integer> items) {
        // An empty collection sends nothing, and the listener is never called.
        if (!items.isEmpty()) {
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.put("rid", items);
            API.liveApi((code, respData) -> {
                if (respData.isSuccess()) {
                    List<RoomObject> list = ((GetRoomBasicListRespData) respData).getRoomList();
                    // Every returned room is written to disk; the event and onListUpdated(true)
                    // follow even when the list is null.
                    if (list != null) {
                        for (RoomObject object : list) {
                            put(object);
                        }
                    }
                    CacheEvent event = new CacheEvent();
                    event.setId(507);
                    EventBus.getDefault().post(event);
                    if (listener != null) {
                        listener.onListUpdated(true);
                    }
                } else if (listener != null) {
                    listener.onListUpdated(false);
                }
            }, (byte) -86, reqData);
        }
    }
}
