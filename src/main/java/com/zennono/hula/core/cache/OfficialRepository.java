/*
 * Stores official entries in the database through OfficialDBManager, scoped to the current uid,
 * and refreshes them one at a time from the server. A refresh locks the oid, sends a msgApi
 * request, and in the callback unlocks it, saves the returned item, notifies the listener and
 * posts a CacheEvent.
 */
package com.zennono.hula.core.cache;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetOfficialRespData;
import com.zennono.hula.core.db.mgt.OfficialDBManager;
import com.zennono.hula.core.db.model.Official;
import com.zennono.hula.core.event.CacheEvent;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public class OfficialRepository extends BaseRepository<String, Official> {

    private String mType;

    public OfficialRepository(String type) {
        mType = type;
    }

    @Override
    public boolean exists(String oid) {
        return OfficialDBManager.getInstance().exists(AppData.getUid(), oid);
    }

    @Override
    public Official get(String oid) {
        return OfficialDBManager.getInstance().getItem(AppData.getUid(), oid);
    }

    @Override
    public void put(Official item) {
        OfficialDBManager.getInstance().replaceInfo(AppData.getUid(), item);
    }

    /**
     * A call with a listener always sends a request; a call without one is skipped while isLocked
     * reports the oid.
     */
    @Override
    public void update(CacheItemListener<Official> listener, String items) {
        if (listener != null || !isLocked(items)) {
            lock(items);
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putString("oid", items);
            API.msgApi((code, respData) -> {
                // Unlocked first, so success and failure both free the oid.
                unLock(items);
                if (respData.isSuccess()) {
                    Official official = ((GetOfficialRespData) respData).getOfficial();
                    // A successful response without an item triggers neither a listener call nor
                    // an event.
                    if (official != null) {
                        put(official);
                        if (listener != null) {
                            listener.onItemUpdated(official);
                        }
                        // Event 504 carries the oid and follows the listener call.
                        CacheEvent event = new CacheEvent();
                        event.setId(504);
                        event.put("oid", official.getOid());
                        EventBus.getDefault().post(event);
                    }
                } else if (listener != null) {
                    listener.onItemUpdated(null);
                }
            }, (byte) 107, reqData);
        }
    }

    /**
     * No batch refresh; the listener is never called.
     */
    @Override
    public void update(CacheListListener listener, Collection<String> items) {
    }
}
