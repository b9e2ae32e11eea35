package com.zennono.hula.live.voiceLive;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetVoiceRoomMemberListRespData;
import com.zennono.hula.core.data.GetVoiceRoomSettingRespData;
import com.zennono.hula.core.data.VoiceRoomMemberData;
import com.zennono.hula.core.utils.JsonUtils;

import org.json.JSONArray;

import java.util.List;

/**
 * Room queries of the current room that several screens share.
 */
public class VoiceRoomApi {

    public interface Callback<T> {
        void onResult(boolean success, T data);
    }

    /**
     * The membership fee of the current room, from its settings (-77).
     */
    public static void getRoomFee(Callback<Integer> callback) {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("lrid", VoiceLiveManager.getInstance().getRid());
        API.liveApi((code, resp) -> {
            if (resp.isSuccess()) {
                callback.onResult(true, ((GetVoiceRoomSettingRespData) resp).getSetting().getFee());
            } else {
                callback.onResult(false, 0);
            }
        }, (byte) -77, data);
    }

    /**
     * The members of the current room among the given uids (-64 narrowed by uid).
     */
    public static void getMemberList(Callback<List<VoiceRoomMemberData>> callback, JSONArray uids) {
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("lrid", VoiceLiveManager.getInstance().getRid());
        data.put("uid", uids);
        API.liveApi((code, resp) -> {
            if (resp.isSuccess() && ((GetVoiceRoomMemberListRespData) resp).getList() != null) {
                callback.onResult(true, ((GetVoiceRoomMemberListRespData) resp).getList());
            } else {
                callback.onResult(false, null);
            }
        }, (byte) -64, data);
    }

    /**
     * The role of uid in the current room, 0 when not a member.
     */
    public static void getUserRole(Callback<Integer> callback, int uid) {
        getMemberList((success, list) -> {
            int role = 0;
            if (success) {
                for (VoiceRoomMemberData member : list) {
                    if (member.getUid() == uid) {
                        role = member.getRole();
                    }
                }
            }
            callback.onResult(success, role);
        }, JsonUtils.buildArray(uid));
    }
}
