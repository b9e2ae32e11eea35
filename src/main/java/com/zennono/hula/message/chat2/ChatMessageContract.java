/*
 * Shared integer codes for the chat screen, in three groups: EVENT_ codes 1 to 19, ACTION_ codes 1
 * to 9, and TYPE_ view types used by ChatMessageAdapter. Values repeat across groups, so a code
 * means nothing without knowing which group it belongs to.
 */
package com.zennono.hula.message.chat2;

public class ChatMessageContract {

    /**
     * Event codes, numbered 1 to 19 with no gaps; a new one needs a value not yet used in this
     * group.
     */
    public static final int EVENT_START_REMIND_MEMBER = 1;

    public static final int EVENT_SEND_TEXT_MESSAGE = 2;

    public static final int EVENT_FRIEND_AVATAR_CLICKED = 3;

    public static final int EVENT_ADD_FRIEND_CLICKED = 4;

    public static final int EVENT_UPDATE_RECORD_CANCELED = 5;

    public static final int EVENT_RECORD_BUTTON_DOWN = 6;

    public static final int EVENT_RECORD_BUTTON_UP = 7;

    public static final int EVENT_CALL_CHANNEL_EXPANDED = 8;

    public static final int EVENT_JOIN_CALL_CLICKED = 9;

    public static final int EVENT_SHARE_NAME_CARD = 10;

    public static final int EVENT_LOAD_NEXT_PAGE = 11;

    public static final int EVENT_RESTORE_INPUT_STATE = 12;

    public static final int EVENT_SEND_FRIEND_APPLY = 13;

    public static final int EVENT_TRANSFER_ITEM_MESSAGE = 14;

    public static final int EVENT_COPY_MESSAGE_CONTENT = 15;

    public static final int EVENT_RESEND_CHAT_MESSAGE = 16;

    public static final int EVENT_DELETE_ITEM_MESSAGE = 17;

    public static final int EVENT_CLEAR_SCROLL_POSITION = 18;

    public static final int EVENT_SEND_SMILIE_MESSAGE = 19;


    /**
     * Action codes 1 to 9. They overlap the event codes, so 1 is both EVENT_START_REMIND_MEMBER
     * and ACTION_USER_AVATAR_CLICK.
     */
    public static final int ACTION_USER_AVATAR_CLICK = 1;
    public static final int ACTION_USER_AVATAR_PRESS = 2;
    public static final int ACTION_VIEW_USER_PAGE = 3;
    public static final int ACTION_SHOW_VERIFICATION_DIALOG = 4;
    public static final int ACTION_RESTORE_INPUT_STATE = 5;
    public static final int ACTION_MESSAGE_ITEM_CLICK = 6;
    public static final int ACTION_MESSAGE_ITEM_PRESS = 7;
    public static final int ACTION_RESEND_CHAT_MESSAGE = 8;
    public static final int ACTION_OPEN_BROWSER = 9;

    /**
     * View types for messages drawn the same way whoever sent them. All TYPE_ values must stay
     * distinct, because ChatMessageAdapter switches on them and duplicate case labels do not
     * compile.
     */
    public static final int TYPE_LINK_EVENT = 1;
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_SIM_USER = 2;
    public static final int TYPE_GROUP_INVITE = 3;
    public static final int TYPE_FRIEND_DYNAMIC = 4;

    /**
     * Types for messages from other users, 10 to 19; each has a RIGHT_ twin with the same number
     * negated.
     */
    public static final int TYPE_LEFT_TEXT = 10;
    public static final int TYPE_LEFT_AUDIO = 11;
    public static final int TYPE_LEFT_IMAGE = 12;
    public static final int TYPE_LEFT_VIDEO = 13;
    public static final int TYPE_LEFT_NAME_CARD = 14;
    public static final int TYPE_LEFT_SHARE = 15;
    public static final int TYPE_LEFT_GIFT = 16;
    public static final int TYPE_LEFT_SMILIE = 17;
    public static final int TYPE_LEFT_CALLING = 18;
    public static final int TYPE_LEFT_LIVE = 19;

    /**
     * Types for the current user's own messages, each the negative of the matching LEFT_ type, so
     * TYPE_LEFT_GIFT is 16 and TYPE_RIGHT_GIFT is -16.
     */
    public static final int TYPE_RIGHT_TEXT = -10;
    public static final int TYPE_RIGHT_AUDIO = -11;
    public static final int TYPE_RIGHT_IMAGE = -12;
    public static final int TYPE_RIGHT_VIDEO = -13;
    public static final int TYPE_RIGHT_NAME_CARD = -14;
    public static final int TYPE_RIGHT_SHARE = -15;
    public static final int TYPE_RIGHT_GIFT = -16;
    public static final int TYPE_RIGHT_SMILIE = -17;
    public static final int TYPE_RIGHT_CALLING = -18;
    public static final int TYPE_RIGHT_LIVE = -19;

    /**
     * The type for any content type that getItemViewType does not map; 100 lies outside the other
     * ranges.
     */
    public static final int TYPE_OTHER = 100;

}
