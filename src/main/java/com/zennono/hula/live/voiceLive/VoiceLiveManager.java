/*
 * Keeps at most one active voice room session in mVoiceRoom and drives it through server requests:
 * each public action sends a live or user API request, usually keyed by the current room id. Each
 * reply updates the local IVoiceLiveRoom and posts a VoiceEvent, or a CacheEvent, on EventBus's
 * default bus. The room object is created only after a successful enter reply and is dropped by
 * exit or switch. The room reports disconnects, reconnects and list changes back through
 * mRoomListener, which leads into exit, restore, ranking and silent-list refreshes. Request
 * methods other than enterLiveRoom and makeFriends send nothing when no room is active, and
 * callbacks recheck mVoiceRoom because it can be cleared while a request is pending.
 */
package com.zennono.hula.live.voiceLive;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.AddVoiceRoomMemberRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.EnterVoiceRoomRespData;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.GetVoiceRoomBlacklistRespData;
import com.zennono.hula.core.data.GetVoiceRoomSettingRespData;
import com.zennono.hula.core.data.GiveItemRespData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class VoiceLiveManager implements IVoiceLiveManager {

    /**
     * Initialization-on-demand holder: INSTANCE is built the first time getInstance touches
     * Holder, and the JVM runs that class initialization only once, even when several first calls
     * happen at the same moment.
     */
    private static class Holder {
        private static final IVoiceLiveManager INSTANCE = new VoiceLiveManager();
    }

    public static IVoiceLiveManager getInstance() {
        return VoiceLiveManager.Holder.INSTANCE;
    }

    /**
     * The single current room, or null when none is active. enterLiveRoom replaces it;
     * exitLiveRoom and a successful switchLiveRoom set it to null.
     */
    private IVoiceLiveRoom mVoiceRoom;

    /**
     * Turns room notifications into manager actions. A failed entry and a disconnect both go to
     * exitLiveRoom, which sends a leave request and drops the room. A reconnect re-requests the
     * full room state through restoreLiveRoom without building a new room object.
     */
    private VoiceRoomListener mRoomListener = new VoiceRoomListener() {
        @Override
        public void onEnterRoomFailed() {
            exitLiveRoom();
        }

        @Override
        public void onRoomReconnected() {
            restoreLiveRoom();
        }

        @Override
        public void onRoomDisconnect() {
            exitLiveRoom();
        }

        @Override
        public void updateRoomRanking() {
            updateRankingList();
        }

        @Override
        public void updateRoomSilent() {
            updateSilentList();
        }
    };

    /**
     * Delegates to the room, so it reports false both when no room exists and when the room itself
     * says it is inactive.
     */
    @Override
    public boolean isActivated() {
        if (mVoiceRoom != null) {
            return mVoiceRoom.isActivated();
        }
        return false;
    }

    @Override
    public IVoiceLiveRoom getLiveRoom() {
        return mVoiceRoom;
    }

    /**
     * Returns 0 with no active room, the same value enterLiveRoom rejects as an invalid id.
     */
    @Override
    public int getRid() {
        if (mVoiceRoom != null) {
            return mVoiceRoom.getRoomId();
        }
        return 0;
    }

    /**
     * Returns 0 when no room is active, so callers comparing owners against a user id get no
     * match.
     */
    @Override
    public int getOwner() {
        if (mVoiceRoom != null) {
            return mVoiceRoom.getOwner();
        }
        return 0;
    }

    /**
     * Returns null when no room is active; it does not fall back to Cache.getRoomRepository.
     */
    @Override
    public VoiceRoomInfo getRoomInfo() {
        if (mVoiceRoom != null) {
            return mVoiceRoom.getRoomInfo();
        }
        return null;
    }

    /**
     * Sends request -51 with lrid and builds the room only from a successful reply. Any existing
     * mVoiceRoom is overwritten without onExitRoom; switchLiveRoom clears the old room before
     * calling here. Listeners learn the outcome through event 2105.
     */
    @Override
    public void enterLiveRoom(int rid) {
        // A non-positive id returns before any request, so no 2105 event is posted for it at all.
        if (rid <= 0) {
            return;
        }
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("lrid", rid);
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                // The cast relies on the reply to request -51 being an EnterVoiceRoomRespData; any
                // other type would throw ClassCastException here.
                EnterVoiceRoomRespData enterResp = (EnterVoiceRoomRespData) resp;
                // The room info is stored in the shared cache first, and event 506 tells cache
                // listeners to reread it before the room object exists.
                Cache.getRoomRepository().put(enterResp.getRoomInfo());

                CacheEvent event = new CacheEvent();
                event.setId(506);
                EventBus.getDefault().post(event);

                // Room info, seats and the silent flag are loaded before onEnterRoom, so the room
                // holds complete state when its entry handling runs; the success event is posted
                // only after that.
                mVoiceRoom = new VoiceLiveRoom(mRoomListener);
                mVoiceRoom.initRoom(enterResp.getRoomInfo());
                mVoiceRoom.initSeats(enterResp.getSeatInfo());
                mVoiceRoom.initSilent(enterResp.isUnwelcome());
                mVoiceRoom.onEnterRoom();

                VoiceEvent event1 = new VoiceEvent();
                event1.setId(2105);
                event1.put("result", true);
                EventBus.getDefault().post(event1);
            } else {
                // The failure event carries result false plus the server's description under
                // "msg"; mVoiceRoom is left as it was.
                VoiceEvent event = new VoiceEvent();
                event.setId(2105);
                event.put("result", false);
                event.put("msg", resp.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) -51, data);
    }

    /**
     * Needs both a valid target id and an active room. It sends the same leave request (-52,
     * anchor true) that exitLiveRoom sends, but waits for its reply. For example, in room 10
     * calling switchLiveRoom(20) leaves lrid 10, and only on success exits locally and calls
     * enterLiveRoom(20). On failure it posts 2142 and stays in the current room.
     */
    @Override
    public void switchLiveRoom(int rid) {
        if (rid <= 0) {
            return;
        }
        if (mVoiceRoom == null) {
            return;
        }
        // leave the current room first, then enter the new one
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("lrid", mVoiceRoom.getRoomId());
        data.put("anchor", true);
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                // The room may already have been dropped while the leave request was pending;
                // entering the new room still goes ahead.
                if (mVoiceRoom != null) {
                    mVoiceRoom.onExitRoom();
                    mVoiceRoom = null;
                }
                enterLiveRoom(rid);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2142);
                EventBus.getDefault().post(event);
            }
        }, (byte) -52, data);
    }

    /**
     * Leaves without waiting: the request goes out with a null callback and the local room is torn
     * down at once. The room id is read into the request before mVoiceRoom is nulled.
     */
    @Override
    public void exitLiveRoom() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putInt("lrid", mVoiceRoom.getRoomId());
            data.put("anchor", true);
            API.liveApi(null, (byte) -52, data);

            mVoiceRoom.onExitRoom();
            mVoiceRoom = null;
        }
    }

    /**
     * The local seat changes only when the server's result flag is true. Event 2122 carries that
     * flag, so a successful reply whose flag is false posts result false without a "msg".
     */
    @Override
    public void onTakeSeat(int index) {
        if (mVoiceRoom == null) {
            return;
        }
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lrid", mVoiceRoom.getRoomId());
        data.put("index", index);
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                ResultRespData result = (ResultRespData) resp;
                if (result.isResult() && mVoiceRoom != null) {
                    mVoiceRoom.onTakeSeat(index);
                }
                VoiceEvent event = new VoiceEvent();
                event.setId(2122);
                event.put("result", result.isResult());
                EventBus.getDefault().post(event);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2122);
                event.put("result", false);
                event.put("msg", resp.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) -61, data);
    }

    /**
     * Any successful reply counts as success here. The request always sends index 0, while the
     * local room is told the caller's index, and event 2123 reports true.
     */
    @Override
    public void onLeftSeat(int index) {
        if (mVoiceRoom == null) {
            return;
        }
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lrid", mVoiceRoom.getRoomId());
        data.put("index", 0);
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                if (mVoiceRoom != null) {
                    mVoiceRoom.onLeftSeat(index);
                }
                VoiceEvent event = new VoiceEvent();
                event.setId(2123);
                event.put("result", true);
                EventBus.getDefault().post(event);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2123);
                event.put("result", false);
                event.put("msg", resp.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) -60, data);
    }

    /**
     * Uses the same request code -60 and index 0 as onLeftSeat, adding the target uid. On a
     * successful reply it removes that user's seat locally and posts 2143 with result true.
     */
    @Override
    public void kickOutSeat(int uid) {
        if (mVoiceRoom == null) {
            return;
        }
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lrid", mVoiceRoom.getRoomId());
        data.put("uid", uid);
        data.put("index", 0);
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                if (mVoiceRoom != null) {
                    mVoiceRoom.kickOutSeat(uid);
                }
                VoiceEvent event = new VoiceEvent();
                event.setId(2143);
                event.put("result", true);
                EventBus.getDefault().post(event);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2143);
                event.put("result", false);
                event.put("msg", resp.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) -60, data);
    }

    /**
     * Request -85; the user is removed locally only when the server's result flag is true, and
     * event 2144 repeats that flag.
     */
    @Override
    public void kickOutRoom(int uid) {
        if (mVoiceRoom == null) {
            return;
        }
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lrid", mVoiceRoom.getRoomId());
        data.put("uid", uid);
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                ResultRespData result = (ResultRespData) resp;
                if (result.isResult() && mVoiceRoom != null) {
                    mVoiceRoom.kickOutRoom(uid);
                }
                VoiceEvent event = new VoiceEvent();
                event.setId(2144);
                event.put("result", result.isResult());
                EventBus.getDefault().post(event);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2144);
                event.put("result", false);
                event.put("msg", resp.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) -85, data);
    }

    @Override
    public void onMinimize() {
    }

    /**
     * Fetches the current setting with -77. On success the setting is applied and 2127 is posted,
     * but only while a room is still active. A failed reply posts nothing, so listeners cannot
     * tell it apart from no reply.
     */
    @Override
    public void updateRoomSetting() {
        if (mVoiceRoom == null) {
            return;
        }
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lrid", mVoiceRoom.getRoomId());
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                VoiceRoomSettingData setting = ((GetVoiceRoomSettingRespData) resp).getSetting();

                if (mVoiceRoom != null) {
                    mVoiceRoom.updateRoomSetting(setting);

                    VoiceEvent event = new VoiceEvent();
                    event.setId(2127);
                    EventBus.getDefault().post(event);
                }
            }
        }, (byte) -77, data);
    }

    /**
     * Needs no active room: it sends the target as fuid with the remark stored in Prefs for that
     * uid, via userApi request 36, and reports through event 2134.
     */
    @Override
    public void makeFriends(int uid) {
        String applyRemark = Prefs.getApplyRemark(uid);

        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("fuid", uid);
        data.putString("remark", applyRemark);
        API.userApi((code, resp) -> {
            if (resp.isSuccess()) {
                ResultRespData result = (ResultRespData) resp;

                VoiceEvent event = new VoiceEvent();
                event.setId(2134);
                event.put("result", result.isResult());
                EventBus.getDefault().post(event);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2134);
                event.put("result", false);
                event.put("msg", resp.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) 36, data);
    }

    /**
     * conType 3 with typeArg set to the room id ties the gift to this room. Only when the server's
     * result is true is the gift recorded on the room and the currency balances replaced with the
     * diamond and gold values from the reply. The currency update still happens if the room was
     * exited meanwhile.
     */
    @Override
    public void sendGift(int uid, int itemId, int count) {
        if (mVoiceRoom != null) {
            CommonGeneralReqData data = new CommonGeneralReqData();
            data.putInt("uid", uid);
            data.putInt("iid", itemId);
            data.putInt("count", count);
            data.putInt("conType", 3);
            data.putInt("typeArg", mVoiceRoom.getRoomId());
            API.userApi((code, resp) -> {
                if (resp.isSuccess()) {
                    GiveItemRespData giveResp = (GiveItemRespData) resp;
                    if (giveResp.isResult()) {
                        if (mVoiceRoom != null) {
                            mVoiceRoom.sendLiveGift(uid, itemId, count);
                        }
                        AppData.updateCurrency(giveResp.getDiamond(), giveResp.getGold());
                    }

                    VoiceEvent event = new VoiceEvent();
                    event.setId(2133);
                    event.put("result", giveResp.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2133);
                    event.put("result", false);
                    event.put("msg", resp.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -22, data);
        }
    }

    /**
     * The state is chosen from local data when the call is made. For example, if uid 7 is
     * currently silent, state -1 is sent, and on a true result the room is updated with
     * setUserSilent(7, -1). Two calls before the reply both send the same state, because the local
     * value changes only in the callback.
     */
    @Override
    public void setUserSilent(final int uid) {
        if (mVoiceRoom != null) {
            // toggles: -1 lifts the silence, 1 applies it
            final int state = mVoiceRoom.isUserSilent(uid) ? -1 : 1;

            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.put("lrid", mVoiceRoom.getRoomId());
            data.put("uid", uid);
            data.put("state", state);
            API.liveApi((code, resp) -> {
                if (resp.isSuccess()) {
                    ResultRespData result = (ResultRespData) resp;
                    if (result.isResult() && mVoiceRoom != null) {
                        mVoiceRoom.setUserSilent(uid, state);
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2138);
                    event.put("result", result.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2138);
                    event.put("result", false);
                    event.put("msg", resp.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -83, data);
        }
    }

    /**
     * The room id goes out as a one-element JSON array under "favorite". The room's follow state
     * is set to the server's result flag, while event 2131 reports true for any successful reply,
     * so listeners must read the follow state from the room.
     */
    @Override
    public void followLiveRoom() {
        if (mVoiceRoom != null) {
            JSONArray array = JsonUtils.buildArray(mVoiceRoom.getRoomId());

            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.put("favorite", array);
            API.liveApi((code, resp) -> {
                if (resp.isSuccess()) {
                    ResultRespData result = (ResultRespData) resp;

                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateFollowState(result.isResult());
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2131);
                    event.put("result", true);
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2131);
                    event.put("result", false);
                    event.put("msg", resp.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -58, data);
        }
    }

    /**
     * Request -62. On a true result the currency balances from the reply are applied before the
     * room is marked as joined, and event 2132 carries the same flag.
     */
    @Override
    public void joinLiveRoom() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.put("lrid", mVoiceRoom.getRoomId());
            API.liveApi((code, resp) -> {
                if (resp.isSuccess()) {
                    AddVoiceRoomMemberRespData addResp = (AddVoiceRoomMemberRespData) resp;
                    if (addResp.isResult()) {
                        AppData.updateCurrency(addResp.getDiamond(), addResp.getGold());

                        if (mVoiceRoom != null) {
                            mVoiceRoom.updateJoinState(true);
                        }
                    }
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2132);
                    event.put("result", addResp.isResult());
                    EventBus.getDefault().post(event);
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2132);
                    event.put("result", false);
                    event.put("msg", resp.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -62, data);
        }
    }

    /**
     * Request -79. Unlike exitLiveRoom it keeps the room object and only marks it as not joined
     * when the server's result is true; event 2121 repeats that flag.
     */
    @Override
    public void quitLiveRoom() {
        if (mVoiceRoom == null) {
            return;
        }
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.put("lrid", mVoiceRoom.getRoomId());
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                ResultRespData result = (ResultRespData) resp;
                if (result.isResult()) {
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateJoinState(false);
                    }
                }
                VoiceEvent event = new VoiceEvent();
                event.setId(2121);
                event.put("result", result.isResult());
                EventBus.getDefault().post(event);
            } else {
                VoiceEvent event = new VoiceEvent();
                event.setId(2121);
                event.put("result", false);
                event.put("msg", resp.getDesc());
                EventBus.getDefault().post(event);
            }
        }, (byte) -79, data);
    }

    /**
     * Issues two separate -54 requests with subclass 4 and 5, each carrying the room id and owner
     * uid. The first fills ranking list 1 and the second fills list 2. Only the second reply posts
     * 2137, and nothing orders the two replies, so when 2137 arrives list 1 may not yet be
     * updated. Failed replies are ignored.
     */
    private void updateRankingList() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putInt("lrid", mVoiceRoom.getRoomId());
            data.putInt("subclass", 4);
            data.putInt("uid", mVoiceRoom.getOwner());
            API.userApi((code, resp) -> {
                if (resp.isSuccess()) {
                    GetRankingListRespData2 rankingList = (GetRankingListRespData2) resp;
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateRankingList1(rankingList);
                    }
                }
            }, (byte) -54, data);

            CommonGeneralReqData data2 = CommonGeneralReqData.newInstance();
            data2.putInt("lrid", mVoiceRoom.getRoomId());
            data2.putInt("subclass", 5);
            data2.putInt("uid", mVoiceRoom.getOwner());
            API.userApi((code, resp) -> {
                if (resp.isSuccess()) {
                    GetRankingListRespData2 rankingList = (GetRankingListRespData2) resp;
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateRankingList2(rankingList);
                    }

                    VoiceEvent event = new VoiceEvent();
                    event.setId(2137);
                    EventBus.getDefault().post(event);
                }
            }, (byte) -54, data2);
        }
    }

    /**
     * Request -82 replaces the room's silent list with the returned list and posts 2140.
     */
    private void updateSilentList() {
        if (mVoiceRoom != null) {
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.put("lrid", mVoiceRoom.getRoomId());
            API.liveApi((code, resp) -> {
                if (resp.isSuccess()) {
                    GetVoiceRoomBlacklistRespData blacklist = (GetVoiceRoomBlacklistRespData) resp;
                    if (mVoiceRoom != null) {
                        mVoiceRoom.updateSilentList(blacklist.getList());
                    }

                    VoiceEvent event = new VoiceEvent();
                    event.setId(2140);
                    EventBus.getDefault().post(event);
                } else {
                    // ask the room to retry the silent list update later
                    if (mVoiceRoom != null) {
                        mVoiceRoom.resendMessage(1004);
                    }
                }
            }, (byte) -82, data);
        }
    }

    /**
     * Runs after a reconnect. It re-sends the enter request -51 with the room id and the current
     * user's seat index, then reloads info, seats and silent flag into the existing room object in
     * the same order as enterLiveRoom before onRestoreRoom. There is no cache update and no event
     * 506 here. On failure it posts 2109 and leaves the room object in place.
     */
    private void restoreLiveRoom() {
        if (mVoiceRoom != null) {
            // The seat is read before the request, so the server receives the position the user
            // held when the connection dropped.
            int userSeat = mVoiceRoom.getUserSeat(AppData.getUid());
            CommonGeneralReqData data = CommonGeneralReqData.newInstance();
            data.putInt("lrid", mVoiceRoom.getRoomId());
            data.putInt("index", userSeat);
            API.liveApi((code, resp) -> {
                if (resp.isSuccess()) {
                    EnterVoiceRoomRespData enterResp = (EnterVoiceRoomRespData) resp;

                    if (mVoiceRoom != null) {
                        mVoiceRoom.initRoom(enterResp.getRoomInfo());
                        mVoiceRoom.initSeats(enterResp.getSeatInfo());
                        mVoiceRoom.initSilent(enterResp.isUnwelcome());
                        mVoiceRoom.onRestoreRoom();
                    }
                } else {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2109);
                    event.put("result", false);
                    event.put("msg", resp.getDesc());
                    EventBus.getDefault().post(event);
                }
            }, (byte) -51, data);
        }
    }
}
