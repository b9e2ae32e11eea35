/*
 * Stores chat groups in the database through IMGroupDBManager, scoped to the uid from
 * AppData.getUid(), and refreshes one group at a time from the server. A refresh marks the id with
 * lock, sends a msgApi request, and in the callback releases the id, stores the returned group,
 * notifies the listener and posts a CacheEvent on the EventBus.
 */
package com.zennono.hula.core.cache;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetGroupBasicRespData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.event.CacheEvent;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public class GroupRepository extends BaseRepository<String, ChatGroup> {

    private String mType;

    public GroupRepository(String type) {
        mType = type;
    }

    @Override
    public boolean exists(String gid) {
        return IMGroupDBManager.getInstance().exists(AppData.getUid(), gid);
    }

    @Override
    public ChatGroup get(String gid) {
        return IMGroupDBManager.getInstance().getGroup(AppData.getUid(), gid);
    }

    @Override
    public void put(ChatGroup group) {
        IMGroupDBManager.getInstance().replaceInfo(AppData.getUid(), group);
    }

    /**
     * The request is sent whenever a listener is given, even if isLocked reports the id; without a
     * listener it is skipped while the id is locked, which avoids duplicate background refreshes.
     */
    @Override
    public void update(CacheItemListener<ChatGroup> listener, String items) {
        if (listener != null || !isLocked(items)) {
            lock(items);
            CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
            reqData.putString("gid", items);
            API.msgApi((code, respData) -> {
                // Released before the result is checked, so a failed request also frees the id for
                // another attempt.
                unLock(items);
                if (respData.isSuccess()) {
                    ChatGroup group = ((GetGroupBasicRespData) respData).getGroup();
                    if (group != null) {
                        // The state is set to 0 before the group is written to the database.
                        group.setState(0);
                        put(group);
                        if (listener != null) {
                            listener.onItemUpdated(group);
                        }
                        // Event 503 carries the group id and is posted after the listener has been
                        // called.
                        CacheEvent event = new CacheEvent();
                        event.setId(503);
                        event.put("groupId", group.getGid());
                        EventBus.getDefault().post(event);
                    }
                } else if (listener != null) {
                    listener.onItemUpdated(null);
                }
            }, (byte) 55, reqData);
        }
    }

    /**
     * The batch variant does nothing, so a list listener given here is never called.
     */
    @Override
    public void update(CacheListListener listener, Collection<String> items) {
    }
}
