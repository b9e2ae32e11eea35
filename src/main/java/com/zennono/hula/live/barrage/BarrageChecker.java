/*
 * Checks asynchronously that the data a barrage needs is cached before it is shown: VIP items need
 * their user, and gift items need both users and then the room. The callback gets the item when
 * every lookup succeeds and null when one fails.
 */
package com.zennono.hula.live.barrage;

import com.zennono.hula.core.cache.Cache;

public class BarrageChecker {

    public void check(BarrageItem item, Callback callback) {
        if (item != null) {
            switch (item.getType()) {
                case 1:
                    checkVipItem(item, callback);
                    break;
                case 2:
                    checkGiftItem(item, callback);
                    break;
            }
        }
    }

    /**
     * Items without a positive uid and VIP level get no callback at all, so the emitter never
     * queues them.
     */
    private void checkVipItem(BarrageItem item, Callback callback) {
        if (item.getUid() > 0 && item.getVip() > 0) {
            Cache.getUserRepository().check(object -> {
                if (object != null) {
                    if (callback != null) {
                        callback.onCallback(item);
                    }
                } else {
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            }, item.getUid());
        }
    }

    /**
     * Both users are checked in one call, and the room lookup follows only on success.
     */
    private void checkGiftItem(BarrageItem item, Callback callback) {
        if (item.getUid() > 0 && item.getTarget() > 0) {
            Cache.getUserRepository().checkList(success -> {
                if (success) {
                    checkRoom(item, callback);
                } else {
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            }, item.getUid(), item.getTarget());
        }
    }

    /**
     * A room id that is not positive ends the check with no callback.
     */
    private void checkRoom(BarrageItem item, Callback callback) {
        if (item.getRid() > 0) {
            Cache.getRoomRepository().check(object -> {
                if (object != null) {
                    if (callback != null) {
                        callback.onCallback(item);
                    }
                } else {
                    if (callback != null) {
                        callback.onCallback(null);
                    }
                }
            }, item.getRid());
        }
    }

    public interface Callback {
        void onCallback(BarrageItem item);
    }
}
