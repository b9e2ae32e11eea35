package com.zennono.hula.core.api2;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.data.*;
import com.zennono.hula.core.protobuf.Packet;
import com.zennono.hula.core.protobuf.general.General;

/**
 * One entry per service: each posts to that service's URL from server_config.json. Headers are
 * unique across all services, so the header alone picks the response class.
 */
public class API extends APIBase {

    // 分配长连接地址
    public static void allocApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getAllocUrl(), header, data);
    }

    // 版本、验证码、注册、登录、用户日志，由用户服务处理
    public static void authApi(HttpReceiver receiver, byte header, AuthReqData data) {
        auth(receiver, Server.getUserUrl(), header, data);
    }

    public static void userApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getUserUrl(), header, data);
    }

    public static void msgApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getMsgUrl(), header, data);
    }

    public static void dynamicApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getDynamicUrl(), header, data);
    }

    public static void gameApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getGameUrl(), header, data);
    }

    public static void liveApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getLiveUrl(), header, data);
    }

    public static void locationApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getLocationUrl(), header, data);
    }

    public static void mailApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getMailUrl(), header, data);
    }

    public static void paymentApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getPaymentUrl(), header, data);
    }

    public static void searchApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getSearchUrl(), header, data);
    }

    // 错误报告，由用户服务接收
    public static void errorApi(HttpReceiver receiver, byte header, GeneralReqData data) {
        general(receiver, Server.getUserUrl(), header, data);
    }

    /**
     * The code comes from the GeneralResponse in the packet (HttpResult passes the HTTP status);
     * without a packet it is the given SERVER_ERROR or DATA_PARSE_ERROR.
     */
    static BaseRespData createResult(byte header, int code, Packet packet) {
        BaseRespData data = newResult(header);
        data.setCode(code);
        if (packet != null) {
            data.setResponse(true);
            try {
                General.GeneralResponse response = General.GeneralResponse.parseFrom(packet.getBody());
                data.setCode(response.getCode());
                data.setParams(response.getParams());
            } catch (InvalidProtocolBufferException e) {
                data.setCode(HttpConst.Code.DATA_PARSE_ERROR);
            }
        }
        return data;
    }

    /**
     * The class each caller casts the result to; headers that callers read only as BaseRespData
     * get a BaseRespData.
     */
    private static BaseRespData newResult(byte header) {
        switch (header) {
            // alloc
            case -4: return new AllocRespData();
            // auth
            case 1: return new VersionRespData();
            case 10: case 11: return new EntryRespData();
            // user
            case 13: case 19: case 23: case 24: case 30: case 34: case 36:
            case 38: case 39: case 41: case 42: case 44: case -95: case -96: return new ResultRespData();
            case 15: return new GetUserListRespData();
            case 16: return new GetUserBasicRespData();
            case 17: return new GetUserDetailsInfoRespData();
            case 18: return new GetUserCurrencyRespData();
            case 21: return new SearchUserRespData();
            case 22: return new GetUserSettingRespData();
            case 31: return new GetFriendListRespData();
            case 32: return new GetContactListRespData();
            case 35: return new GetFollowListRespData();
            case 37: return new GetBlackListRespData();
            case 40: return new GetFansListRespData();
            case 48: case 50: return new GetActivityListRespData();
            case 65: return new GetSettingByTypeRespData();
            case 68: return new GetUserSignInfoRespData();
            case 69: return new SignInRespData();
            case 108: return new CheckBlacklistRespData();
            case 109: return new CheckUserFriendRespData();
            case -20: return new GetItemListRespData();
            case -21: return new GetUserItemListRespData();
            case -22: return new GiveItemRespData();
            case -23: return new GetGiftRecordRespData();
            case -27: return new GetSelectedPeopleRespData();
            case -28: return new GetDailyQuestListRespData();
            case -31: return new GetQuestListRespData();
            case -33: return new GetTaskRewardRespData();
            case -34: case -54: return new GetRankingListRespData2();
            case -35: return new GetRankingListRespData();
            case -67: return new GetVipListRespData();
            case -68: return new GetLevelListRespData();
            case -70: return new GetPermissionListRespData();
            case -87: return new GetCharmRankListRespData();
            case -89: return new GetProfitRespData();
            // msg
            case 51: return new CreateGroupRespData();
            case 52: case 53: case 57: case 58: case 76: return new ChatGroupResultRespData();
            case 54: return new GetGroupMemberRespData();
            case 55: return new GetGroupBasicRespData();
            case 56: case 62: return new ResultRespData();
            case 59: return new GetGroupListRespData();
            case 60: return new GetGroupSettingRespData();
            case 61: return new GetGroupInfoRespData();
            case 72: return new GetMessageListRespData();
            case 107: return new GetOfficialRespData();
            case 110: return new CallEventRespData();
            // dynamic
            case 64: return new GetUserAlbumRespData();
            case 80: case 83: case 87: case 116: return new DynamicResultRespData();
            case 81: return new DeleteDynamicRespData();
            case 82: return new GetCommentRespData();
            case 84: case 119: return new GetDynamicRespData();
            case 88: return new GetLikeRespData();
            case 89: return new LikeRespData();
            case 111: return new GetSubjectListRespData();
            case 117: return new SendFlowerRespData();
            case 118: return new ForwardTopicRespData();
            case -24: return new GetSubjectRespData();
            case -90: return new GetGameHotspotRespData();
            case -91: return new GetGamePostsRespData();
            case -92: return new GetGamePostsListRespData();
            // game
            case 78: return new GetUserGameListRespData();
            case 90: return new GetGameListRespData();
            case 91: return new GetAdListRespData();
            case 92: return new GetUserGameByIdRespData();
            case -93: return new GetGameFriendRankingRespData();
            case -94: return new GetGameRecordInfoRespData();
            // live
            case -49: return new GetVoiceRoomListRespData();
            case -50: return new CreateVoiceRoomRespData();
            case -51: return new EnterVoiceRoomRespData();
            case -53: return new GetUserVoiceRoomRespData();
            case -55: case -56: case -57: return new GetUserVoiceRoomListRespData();
            case -58: case -61: case -65: case -66: case -71:
            case -78: case -79: case -83: case -85: return new ResultRespData();
            case -62: return new AddVoiceRoomMemberRespData();
            case -64: return new GetVoiceRoomMemberListRespData();
            case -69: return new GetLiveTagListRespData();
            case -75: return new GetLiveThemeListRespData();
            case -76: return new GetUserLiveThemeListRespData();
            case -77: return new GetVoiceRoomSettingRespData();
            case -80: return new BuyLiveThemeRespData();
            case -82: return new GetVoiceRoomBlacklistRespData();
            case -86: return new GetRoomBasicListRespData();
            // location
            case 96: return new GetNearbyPeopleRespData();
            case -25: return new GetPlayerListRespData();
            case -44: return new GetFeatureRespData();
            case -47: return new GetPlayingGameRespData();
            // search
            case 75: return new SearchRespData();
            // payment
            case 120: return new CreateOrderRespData();
            case 123: return new GetProductListRespData();
            default: return new BaseRespData();
        }
    }
}
