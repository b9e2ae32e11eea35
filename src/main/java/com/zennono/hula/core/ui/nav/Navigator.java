/*
 * Turns a JSON navigation command into a screen change: go reads the int under TARGET and switches
 * on the HULA_* codes. Some targets only start an activity through Navigation. Others first post a
 * CommonEvent with id 803 on the default EventBus, carrying fragment and index keys, and then open
 * a detail screen. The goto helpers hold the id checks, so go passes raw optInt or optString
 * values and relies on a helper to return early when an id is absent.
 */
package com.zennono.hula.core.ui.nav;

import com.zennono.hula.core.event.CommonEvent;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class Navigator {

    /**
     * Key in the JSON command whose int value selects the case in go.
     */
    public static final String TARGET = "target";

    /**
     * Target codes matched in go; the numbering has gaps, and go ignores any code it has no case
     * for.
     */
    public static final int HULA_MESSAGE_PAGE = 1;
    public static final int HULA_CONTACTS_PAGE = 2;
    public static final int HULA_LOBBY_PAGE = 3;
    public static final int HULA_CHAT_ROOM = 7;
    public static final int HULA_HOME_PAGE = 8;
    public static final int HULA_GAME = 9;
    public static final int HULA_MOMENTS_POST = 10;
    public static final int HULA_SQUARE_POST = 11;
    public static final int HULA_TOPIC_LIST = 12;
    public static final int HULA_ADD_FRIEND = 13;
    public static final int HULA_NEARBY_LIST = 14;
    public static final int HULA_RECOMMEND_LIST = 15;
    public static final int HULA_STORE = 16;
    public static final int HULA_USER_EDITOR = 17;
    public static final int HULA_NEW_FRIENDS = 19;
    public static final int HULA_FOLLOWER_LIST = 20;
    public static final int HULA_FOLLOWING_LIST = 21;
    public static final int HULA_RANKING_LIST = 22;
    public static final int HULA_NEW_SQUARE = 24;
    public static final int HULA_HOT_SQUARE = 25;
    public static final int HULA_SUB_SQUARE = 26;
    public static final int HULA_ADVERTISING = 29;
    public static final int HULA_GOOGLE = 31;
    public static final int HULA_HELP = 32;
    public static final int HULA_SIGN = 33;
    public static final int HULA_TASK = 34;
    public static final int HULA_LIVE_PAGE1 = 35;
    public static final int HULA_GAME_INFO = 36;
    public static final int HULA_LIVE_PAGE2 = 37;
    public static final int HULA_LIVE_ROOM = 38;

    /**
     * 跳转页面
     */
    public static void go(BaseActivity activity, JSONObject jObject) {
        // Only activity is null-checked; jObject must be non-null or the optInt call below throws.
        if (activity == null) {
            return;
        }
        // optInt yields 0 when TARGET is missing or not a number; 0 and any other value without a
        // case fall through the switch and nothing happens.
        switch (jObject.optInt(TARGET)) {
            case HULA_MESSAGE_PAGE:
                // The event is posted before the chat room is started, so it still goes out when
                // the chat id is absent and gotoChatRoom returns early.
                CommonEvent event11 = new CommonEvent();
                event11.setId(803);
                event11.put("fragment", 2);
                event11.put("index", 0);
                EventBus.getDefault().post(event11);
                gotoChatRoom(activity, jObject.optString("chatId"), jObject.optInt("chatType"));
                break;
            case HULA_CONTACTS_PAGE:
                CommonEvent event22 = new CommonEvent();
                event22.setId(803);
                event22.put("fragment", 2);
                event22.put("index", 2);
                EventBus.getDefault().post(event22);
                gotoHomeInfo(activity, jObject.optInt("userId"));
                break;
            case HULA_LOBBY_PAGE:
                CommonEvent event33 = new CommonEvent();
                event33.setId(803);
                event33.put("fragment", 0);
                event33.put("index", 0);
                EventBus.getDefault().post(event33);
                // Example: target 3 with no gameId gives optInt 0, gotoGameInfo returns at its
                // check, and only the event posted above takes effect.
                gotoGameInfo(activity, jObject.optInt("gameId"));
                break;
            case HULA_CHAT_ROOM:
                gotoChatRoom(activity, jObject.optString("chatId"), jObject.optInt("chatType"));
                break;
            case HULA_HOME_PAGE:
                gotoHomeInfo(activity, jObject.optInt("userId"));
                break;
            case HULA_MOMENTS_POST:
                gotoMomentsPost();
                break;
            case HULA_SQUARE_POST:
                gotoSquarePost();
                break;
            case HULA_TOPIC_LIST:
                Navigation.startTopicListActivity(activity, 0, jObject.optString("tid"));
                break;
            case HULA_ADD_FRIEND:
                // This number, and the ones passed in the start calls below, is forwarded to
                // Navigation unchanged.
                Navigation.startAddFriendActivity(activity, 130);
                break;
            case HULA_NEARBY_LIST:
                Navigation.startNearbyListActivity(activity);
                break;
            case HULA_RECOMMEND_LIST:
                CommonEvent event55 = new CommonEvent();
                event55.setId(803);
                event55.put("fragment", 2);
                event55.put("index", 1);
                EventBus.getDefault().post(event55);
                gotoHomeInfo(activity, jObject.optInt("userId"));
                break;
            case HULA_STORE:
                Navigation.startStoreActivity(activity);
                break;
            case HULA_USER_EDITOR:
                Navigation.startUserInfoEditorActivity(activity, 122);
                break;
            case HULA_NEW_FRIENDS:
                Navigation.startNewFriendsActivity(activity, null, 115);
                break;
            case HULA_FOLLOWER_LIST:
                Navigation.startFollowerListActivity(activity, null, 117);
                break;
            case HULA_FOLLOWING_LIST:
                Navigation.startFollowingListActivity(activity, null, 116);
                break;
            case HULA_RANKING_LIST:
                Navigation.startRankingListActivity(activity);
                break;
            case HULA_NEW_SQUARE:
                // Square targets map to tab indices: new 0, hot 1, sub 2. Each goes through
                // gotoSquare, not an activity.
                gotoSquare(0);
                break;
            case HULA_HOT_SQUARE:
                gotoSquare(1);
                break;
            case HULA_SUB_SQUARE:
                gotoSquare(2);
                break;
            case HULA_GOOGLE:
                Navigation.openGooglePlay(activity);
                break;
            case HULA_HELP:
                Navigation.startHelpActivity(activity);
                break;
            case HULA_SIGN:
                Navigation.startSignBonusActivity(activity, null);
                break;
            case HULA_TASK:
                Navigation.startTaskListActivity(activity, jObject.optInt("gameId"));
                break;
            case HULA_LIVE_PAGE1:
                // The two live pages pick index 0 or 1 in fragment 1, then open the room only when
                // roomId is positive.
                CommonEvent event444 = new CommonEvent();
                event444.setId(803);
                event444.put("fragment", 1);
                event444.put("index", 0);
                EventBus.getDefault().post(event444);
                gotoLiveRoom(activity, jObject.optInt("roomId"));
                break;
            case HULA_GAME_INFO:
                gotoGameInfo(activity, jObject.optInt("gameId"));
                break;
            case HULA_LIVE_PAGE2:
                CommonEvent event666 = new CommonEvent();
                event666.setId(803);
                event666.put("fragment", 1);
                event666.put("index", 1);
                EventBus.getDefault().post(event666);
                gotoLiveRoom(activity, jObject.optInt("roomId"));
                break;
            case HULA_LIVE_ROOM:
                gotoLiveRoom(activity, jObject.optInt("roomId"));
                break;
        }
    }

    /**
     * Posts an event with fragment 3, index 1 and the given tab; it takes no activity, so it can
     * be called without one.
     */
    public static void gotoSquare(int index) {
        CommonEvent event = new CommonEvent();
        event.setId(803);
        event.put("fragment", 3);
        event.put("index", 1);
        event.put("tab", index);
        EventBus.getDefault().post(event);
    }

    /**
     * Same event shape as gotoSquarePost but with index 0; the post flag replaces the tab key.
     */
    public static void gotoMomentsPost() {
        CommonEvent event = new CommonEvent();
        event.setId(803);
        event.put("fragment", 3);
        event.put("index", 0);
        event.put("post", true);
        EventBus.getDefault().post(event);
    }

    /**
     * Shares fragment 3 and index 1 with gotoSquare, but sets post instead of tab.
     */
    public static void gotoSquarePost() {
        CommonEvent event = new CommonEvent();
        event.setId(803);
        event.put("fragment", 3);
        event.put("index", 1);
        event.put("post", true);
        EventBus.getDefault().post(event);
    }

    public static void gotoLiveRoom(BaseActivity activity, int roomId) {
        // Non-positive ids, including the 0 that optInt gives for a missing roomId, end the call
        // with nothing opened.
        if (roomId <= 0) {
            return;
        }
        // The voice live screen opens only when Permissions.check returns true; otherwise the call
        // ends here.
        if (Permissions.check(activity, 1013, true)) {
            // 语音直播间
            Navigation.startVoiceLiveActivity(activity, roomId);
        }
    }

    public static void gotoGameInfo(BaseActivity activity, int gameId) {
        if (gameId <= 0) {
            return;
        }
        Navigation.startGameInfoActivity(activity, gameId);
    }

    public static void gotoHomeInfo(BaseActivity activity, int userId) {
        // Same rule as the other helpers: a userId of 0 from a missing key skips the home page.
        if (userId <= 0) {
            return;
        }
        // 用户主页
        Navigation.startHomePageActivity(activity, 0, userId);
    }

    public static void gotoChatRoom(BaseActivity activity, String chatId, int chatType) {
        // Requires a non-empty chat id and a positive chat type; a missing chatType becomes 0 from
        // optInt and stops the call here.
        if (StringUtils.isEmpty(chatId) || chatType <= 0) {
            return;
        }
        // 聊天页面
        Navigation.startChatRoomActivity(activity, chatId, chatType);
    }
}
