/*
 * Stores each incoming chat message and keeps the current user's chat list, group records and
 * member rows in step with it. onGetMessage loads or creates the chat row and sets its id, type
 * and sort key. It then sets sender data by target type and branches on content type. Plain
 * messages are saved and raise the unread count, while notices and operations go through
 * parseContent, handlerEvent or parseOperation, which edit group owner, name, icon and members and
 * post their own events. Their boolean result decides whether the chat row is written with a
 * message event, or only a lighter chat event is sent. When isSync is true, repository checks,
 * events and the alert sound are skipped, but database writes still happen.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.IMContent;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.IMParams;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.tools.Prompter;
import com.zennono.hula.core.utils.StringUtils;

class IMChannelHandler extends ChannelHandler {

    // One message at a time: the app hands each one to its thread pool, and the chat row is read,
    // counted up and written back here.
    synchronized void onGetMessage(boolean isSync, IMMessage message) {
        // All system messages share one chat id; the message takes it before its chat row is read.
        if (message.getToType() == 9) {
            message.setChatId("system_chat_notification");
        }
        // The lookup runs after the system id swap, so all system notices land on one row; a
        // missing row is replaced by a new Chat, which is only inserted further down if its state
        // is 0.
        Chat chat = IMChatDBManager.getInstance().getItem(AppData.getUid(), message.getChatId());
        if (null == chat) {
            chat = new Chat();
        }
        chat.setChatId(message.getChatId());
        chat.setChatType(message.getToType());
        long sendTime = message.getTime();
        // A missing or non-positive send time falls back to the local clock, e.g. time 0 gives the
        // current millis, so the chat still sorts as newest.
        chat.setSortKey(sendTime <= 0L ? System.currentTimeMillis() : sendTime);
        message.setRead(false);
        // Every incoming message is marked unread with state 10 before any branch below stores it.
        message.setState(10);
        boolean isNotify = true;
        switch (message.getToType()) {
            case 9://系统消息
                chat.setChatId("system_chat_notification");
                break;
            case 2:
                if (!isSync) {
                    Cache.getGroupRepository().check(message.getChatId());//检查群组信息
                }
                // Only a positive sender id with a readable extend records that member's alias for
                // this group.
                if (message.getFrom() > 0) {
                    IMExtend imExtend = message.getIMExtend(IMExtend.class);
                    if (null != imExtend) {
                        IMMemberDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat.getChatId(),
                                message.getFrom(), imExtend.getAlias());
                    }
                }
                break;
            case 1:
                // Runs before the user check, so for content types 10 and 14 the id checked is the
                // one parsed from the chat id.
                parseFrom(message);
                if (!isSync) {
                    Cache.getUserRepository().check(message.getFrom());//检查用户信息
                }
                break;
            case 3:
                if (!isSync) {
                    Cache.getOfficialRepository().check(chat.getChatId());//检查公众号信息
                }
                break;
        }
        switch (message.getContentType()) {
            case 9:
                // A notice counts as a message only when it has no content or its event is
                // positive; it adds no unread count either way.
                isNotify = parseContent(isSync, chat, message);
                break;
            case 14:
                IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                // Here the parse result is ignored: the message is stored and counted, and any
                // event in it still updates group data.
                parseContent(isSync, chat, message);
                chat.addUnreadCount();
                break;
            case 2:
                IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                // Only a non-empty url starts a download; the row is inserted first, so it exists
                // when the downloader updates its state by moid.
                if (!StringUtils.isNullOrEmpty(message.getUrl())) {
                    IM.startDownLoadFile(message);//下载文件
                }
                chat.addUnreadCount();
                break;
            case 16:
                // parseOperation returns false on every path, so operations never reach the chat
                // row update below.
                isNotify = parseOperation(message);
                break;
            default:
                // The moid gets the current uid appended, e.g. moid m1 with uid 7 becomes m1_7;
                // the chat row below stores this new value.
                message.setMoid(message.getMoid() + "_" + AppData.getUid());
                IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
                chat.addUnreadCount();
                break;
        }
        // Non-notifying messages leave the chat row unwritten and skip the sound; only a chat
        // event is posted.
        if (!isNotify) {
            postChatEvent(isSync, chat);
            return;
        }
        chat.setMoId(message.getMoid());
        if (IMChatDBManager.getInstance().exists(AppData.getUid(), chat.getChatId())) {
            IMChatDBManager.getInstance().updateItem(AppData.getUid(), chat);
            postMessageEvent(isSync, chat);
        } else if (chat.getState() == 0) {
            ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), chat.getChatId());
            IMChatDBManager.getInstance().insertItem(AppData.getUid(), chat, chat.getUnreadCount());
            postMessageEvent(isSync, chat);
        }
        if (!isSync) {
            Prompter.getInstance().play(message.getChatId(), message.getToType());
        }
    }

    /**
     * For content types 10 and 14 in one-to-one chats the sender id is read from the chat id;
     * other types keep the sender the message arrived with.
     */
    private void parseFrom(IMMessage message) {
        switch (message.getContentType()) {
            case 10:
            case 14:
                message.setFrom(StringUtils.parseInt(message.getChatId()));
                break;
        }
    }

    /**
     * Parses the content and its params only if not yet parsed; event 2042 stores the group icon.
     * Every branch returns false, including null content or params.
     */
    private boolean parseOperation(IMMessage message) {
        IMContent imContent = message.getIMContent();
        if (null == imContent) {
            return false;
        }
        if (!imContent.isParsed()) {
            imContent.parseExtend();
        }
        switch (imContent.getEvent()) {
            case 2042:
                IMParams imParams = imContent.getIMParams();
                if (null == imParams) {
                    return false;
                }
                if (!imParams.isParsed()) {
                    imParams.parseExtend();
                }
                IMGroupDBManager.getInstance().setIcon(AppData.getUid(), message.getChatId(), imParams.getIcon());
                break;
        }
        return false;
    }

    /**
     * The message is stored only for a positive event, yet handlerEvent runs for any value, so
     * e.g. -2000 removes members but returns false and leaves the chat row untouched. Null content
     * returns true without storing the message.
     */
    private boolean parseContent(boolean isSync, Chat chat, IMMessage message) {
        IMContent imContent = message.getIMContent();
        if (null != imContent && !imContent.isParsed()) {
            imContent.parseExtend();
        }
        if (null == imContent) {
            return true;
        }
        if (imContent.getEvent() > 0) {
            IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
        }
        handlerEvent(isSync, chat, imContent);
        return imContent.getEvent() > 0;
    }

    /**
     * Maps event codes to group changes; codes outside the listed cases do nothing.
     */
    private void handlerEvent(boolean isSync, Chat chat, IMContent imContent) {
        switch (imContent.getEvent()) {
            case 2000:
            case 2001:
            case 2007:
            case 2008:
            case 2009:
            case 20391:
            case 20392:
            case 20401:
            case 20402:
            case 20411:
            case 20412:
                addGroupMember(isSync, chat, imContent.getArgs());
                break;
            case 2014:
                updateGroupOwner(isSync, chat.getChatId(), imContent.getArgs());
                break;
            case 2015:
                // For 2015 the current user becomes the owner.
                IMGroupDBManager.getInstance().setOwner(AppData.getUid(), chat.getChatId(), AppData.getUid());
                postOwnerEvent(isSync, chat.getChatId(), AppData.getUid());
                break;
            case 2016:
            case 2018:
                // For 2016 and 2018 the current user's own member row is removed and the chat goes
                // to state -1.
                IMMemberDBManager.getInstance().delete(AppData.getUid(), chat.getChatId(), AppData.getUid());
                removeGroupMember(isSync, chat, -1);
                break;
            case -2000:
            case 2002:
            case 2010:
            case 2017:
                removeGroupMember(isSync, chat, imContent.getArgs());
                break;
            case 2051:
            case 2052:
                postCallEvent(isSync);
                break;
            case 2019:
            case 2020:
                // The rename is skipped when the content carries no params.
                IMParams imParams = imContent.getIMParams();
                if (null != imParams) {
                    IMGroupDBManager.getInstance().updateGroupName(AppData.getUid(), chat.getChatId(), imParams.getName());
                    postRenameEvent(isSync, chat.getChatId(), imParams.getName());
                }
                break;
        }
    }

    /**
     * Each row of args goes to insertArray, then the member count is read back from the table
     * rather than added up.
     */
    private void addGroupMember(boolean isSync, Chat chat, int[][] args) {
        if (null == args) {
            return;
        }
        for (int[] arg1 : args) {
            IMMemberDBManager.getInstance().insertArray(AppData.getUid(), chat.getChatId(), arg1);
        }
        int count = IMMemberDBManager.getInstance().count(AppData.getUid(), chat.getChatId());
        IMGroupDBManager.getInstance().updateMemberCount(AppData.getUid(), chat.getChatId(), count);
        // A chat in state -1 is revived: its type 2 session is dropped and state 0 is set on the
        // object and in the table, so onGetMessage may still insert it.
        if (chat.getState() == -1) {
            AppData.deleteSession(2, chat.getChatId());
            chat.setState(0);
            IMChatDBManager.getInstance().updateState(AppData.getUid(), chat.getChatId(), 0);
        }
        postAddMemberEvent(isSync, chat.getChatId(), chat.getState());
    }

    /**
     * Recounts members, then writes deleteState to both the object and the table; onGetMessage
     * later reads the object's state to decide insertion.
     */
    private void removeGroupMember(boolean isSync, Chat chat, int deleteState) {
        int count = IMMemberDBManager.getInstance().count(AppData.getUid(), chat.getChatId());
        IMGroupDBManager.getInstance().updateMemberCount(AppData.getUid(), chat.getChatId(), count);
        chat.setState(deleteState);
        IMChatDBManager.getInstance().updateState(AppData.getUid(), chat.getChatId(), deleteState);
        postRemoveMemberEvent(isSync, chat.getChatId(), deleteState);
    }

    private void removeGroupMember(boolean isSync, Chat chat, int[][] args) {
        if (null == args) {
            return;
        }
        // A true result from deleteArray drops the type 2 session and sets state -1; false sets
        // state 0.
        boolean isDelete = IMMemberDBManager.getInstance().deleteArray(AppData.getUid(), chat.getChatId(), args);
        if (isDelete) {
            AppData.deleteSession(2, chat.getChatId());
        }
        removeGroupMember(isSync, chat, isDelete ? -1 : 0);
    }

    /**
     * Takes the new owner from the first value of the first row, e.g. args {{1001, 5}} gives owner
     * 1001; null args, no rows or an empty first row change nothing.
     */
    private void updateGroupOwner(boolean isSync, String chatId, int[][] args) {
        if (null == args || args.length <= 0) {
            return;
        }
        if (null == args[0] || args[0].length <= 0) {
            return;
        }
        int owner = args[0][0];
        IMGroupDBManager.getInstance().setOwner(AppData.getUid(), chatId, owner);
        postOwnerEvent(isSync, chatId, owner);
    }

    /**
     * Like the other post methods, sends nothing during sync; the group events pass 1 to
     * postAsyncEvent, the chat and message events pass 2.
     */
    private void postRemoveMemberEvent(boolean isSync, String chatId, int state) {
        if (!isSync) {
            IMEvent imEvent = new IMEvent();
            imEvent.setId(1429);
            imEvent.put("groupId", chatId);
            imEvent.put("state", state);
            postAsyncEvent(imEvent, 1);
        }
    }

    private void postAddMemberEvent(boolean isSync, String chatId, int state) {
        if (!isSync) {
            IMEvent imEvent = new IMEvent();
            imEvent.setId(1428);
            imEvent.put("groupId", chatId);
            imEvent.put("state", state);
            postAsyncEvent(imEvent, 1);
        }
    }

    private void postOwnerEvent(boolean isSync, String chatId, int owner) {
        if (!isSync) {
            IMEvent imEvent = new IMEvent();
            imEvent.setId(1425);
            imEvent.put("groupId", chatId);
            imEvent.put("owner", owner);
            postAsyncEvent(imEvent, 1);
        }
    }

    private void postRenameEvent(boolean isSync, String chatId, String name) {
        if (!isSync) {
            IMEvent imEvent = new IMEvent();
            imEvent.setId(1421);
            imEvent.put("groupId", chatId);
            imEvent.put("groupName", name);
            postAsyncEvent(imEvent, 1);
        }
    }

    private void postCallEvent(boolean isSync) {
        if (!isSync) {
            CallEvent event = new CallEvent();
            event.setId(624);
            postAsyncEvent(event, 1);
        }
    }

    /**
     * Carries what the chat list shows: last moid, state, unread count and sort key.
     */
    private void postMessageEvent(boolean isSync, Chat chat) {
        if (!isSync) {
            IMEvent imEvent = new IMEvent();
            imEvent.setId(1403);
            imEvent.put("chatId", chat.getChatId());
            imEvent.put("chatType", chat.getChatType());
            imEvent.put("moId", chat.getMoId());
            imEvent.put("state", chat.getState());
            imEvent.put("count", chat.getUnreadCount());
            imEvent.put("sortKey", chat.getSortKey());
            postAsyncEvent(imEvent, 2);
        }
    }

    /**
     * Carries only id and type, for messages that left the chat row unwritten.
     */
    private void postChatEvent(boolean isSync, Chat chat) {
        if (!isSync) {
            IMEvent imEvent = new IMEvent();
            imEvent.setId(1432);
            imEvent.put("chatId", chat.getChatId());
            imEvent.put("chatType", chat.getChatType());
            postAsyncEvent(imEvent, 2);
        }
    }
}
