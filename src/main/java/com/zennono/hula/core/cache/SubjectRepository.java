/*
 * Stores subjects through SubjectDBManager keyed only by tid, with no per-user scope unlike the
 * group and official repositories. A refresh locks the tid, calls dynamicApi, and in the callback
 * unlocks it, saves the returned subject, notifies the listener and posts a CacheEvent.
 */
package com.zennono.hula.core.cache;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetSubjectRespData;
import com.zennono.hula.core.db.mgt.SubjectDBManager;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.event.CacheEvent;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public class SubjectRepository extends BaseRepository<String, Subject> {

    private String mType;

    public SubjectRepository(String type) {
        mType = type;
    }

    @Override
    public boolean exists(String tid) {
        return SubjectDBManager.getInstance().exists(tid);
    }

    @Override
    public Subject get(String tid) {
        return SubjectDBManager.getInstance().getItem(tid);
    }

    @Override
    public void put(Subject item) {
        SubjectDBManager.getInstance().replaceInfo(item);
    }

    /**
     * A request goes out whenever a listener is given; without one it is skipped while isLocked
     * reports the tid.
     */
    @Override
    public void update(CacheItemListener<Subject> listener, String items) {
        if (listener != null || !isLocked(items)) {
            lock(items);
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putString("tid", items);
            API.dynamicApi((code, respData) -> {
                // Unlocking comes first, so a failed reply also frees the tid.
                unLock(items);
                if (respData.isSuccess()) {
                    Subject subject = ((GetSubjectRespData) respData).getSubject();
                    // A successful reply with no subject produces no listener call and no event.
                    if (subject != null) {
                        put(subject);
                        if (listener != null) {
                            listener.onItemUpdated(subject);
                        }
                        // Event 505 carries the tid and follows the listener call.
                        CacheEvent event = new CacheEvent();
                        event.setId(505);
                        event.put("tid", subject.getTid());
                        EventBus.getDefault().post(event);
                    }
                } else if (listener != null) {
                    listener.onItemUpdated(null);
                }
            }, (byte) -24, reqData);
        }
    }

    /**
     * No batch refresh; the listener is never called.
     */
    @Override
    public void update(CacheListListener listener, Collection<String> items) {
    }
}
