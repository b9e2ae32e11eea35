/*
 * Turns incoming channel messages from other users into local state and EventBus notifications,
 * choosing the branch by the type that DMessage.of reads from the message. Type 19 sets a
 * new-dynamic flag, posts event 1001, and stores the message as a private chat through
 * postChatMessage. Type 20 either stores an original post or counts a comment in Prefs, and both
 * paths post 1002. Type 21 stores a dynamic message only when it is not already in the database,
 * and then posts 1003. Messages sent by the current user and all other types are dropped.
 */
package com.zennono.hula.discover;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.DMessageDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.DMExtend;
import com.zennono.hula.core.db.model.DMessage;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.tools.Prefs;

import org.greenrobot.eventbus.EventBus;

/**
 * 动态推送消息
 */
public class DynamicChannelHandler extends ChannelHandler {

    @Override
    public void onChannelMessage(Context context, boolean intercepted, IMMessage message) {
        if (message.getFrom() == AppData.getUid()) {
            //不接受自己的待处理消息
            return;
        }
        // The raw IMMessage is parsed once here; case 19 still passes the original IMMessage on,
        // because the chat tables store IMMessage rather than DMessage.
        DMessage dMessage = DMessage.of(message);
        switch (dMessage.getType()) {
            case 19: {
                //私信
                Prefs.setNewDynamic(true);
                DynamicEvent event = new DynamicEvent();
                event.setId(1001);
                EventBus.getDefault().post(event);
                postChatMessage(message);
            }
            break;
            case 20: {
                // Only dynamic type 1 is stored in the database; every other type is treated as a
                // comment and just updates the counters in Prefs.
                if (dMessage.getDynamicType() == 1) {
                    //原创内容
                    DMessageDBManager.getInstance().insertItem(AppData.getUid(), dMessage);
                    DynamicEvent event = new DynamicEvent();
                    event.setId(1002);
                    event.put("dynamicId", dMessage.getDid());
                    event.put("moId", dMessage.getMid());
                    EventBus.getDefault().post(event);
                } else {
                    //评论内容
                    DMExtend dmExtend = dMessage.getDMExtend();
                    //更新未读信息数
                    Prefs.setTopicMessageCount(Prefs.getTopicMessageCount() + 1);
                    Prefs.setTopicDynamicId(dMessage.getDid());
                    // A comment with no extension data stores null as the comment id instead of
                    // failing.
                    Prefs.setTopicCommentId(dmExtend == null ? null : dmExtend.getCid());
                    DynamicEvent event = new DynamicEvent();
                    event.setId(1002);
                    event.put("dynamicId", dMessage.getDid());
                    event.put("moId", dMessage.getMid());
                    EventBus.getDefault().post(event);
                }
            }
            break;
            case 21: {
                //动态消息
                if (!DMessageDBManager.getInstance().exists(AppData.getUid(), dMessage)) {
                    DMessageDBManager.getInstance().insertItem(AppData.getUid(), dMessage);
                    //通知动态消息更新
                    DynamicEvent event = new DynamicEvent();
                    event.setId(1003);
                    event.put("dynamicId", dMessage.getDid());
                    event.put("moId", dMessage.getMid());
                    EventBus.getDefault().post(event);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Changes the incoming message in place: both sides are marked type 1 and the chat id becomes
     * the sender's uid as a string, so all messages from one sender share one chat. For example,
     * sender 42 goes to chat "42".
     */
    private void postChatMessage(IMMessage message) {
        message.setFromType(1);
        message.setToType(1);
        message.setChatId(String.valueOf(message.getFrom()));
        //插入新消息
        IMMessageDBManager.getInstance().insert(AppData.getUid(), message);
        //插入或者更新聊天列表
        Chat chat = IMChatDBManager.getInstance().getItem(AppData.getUid(), message.getChatId());
        // A new chat starts with one unread and posts 1440. An existing chat gets one more unread
        // and a new sort key, and posts 1443.
        if (chat == null) {
            chat = new Chat();
            chat.setChatId(message.getChatId());
            chat.setChatType(message.getToType());
            chat.setMoId(message.getMoid());
            chat.setUnreadCount(1);
            chat.setSortKey(message.getTime());
            chat.setTop(0L);
            chat.setState(0);
            IMChatDBManager.getInstance().insertOrUpdate(AppData.getUid(), chat, 1);
            //事件上报
            IMEvent event = new IMEvent();
            event.setId(1440);
            event.put("chatId", message.getChatId());
            event.put("chatType", message.getToType());
            EventBus.getDefault().post(event);
        } else {
            chat.addUnreadCount();
            chat.setMoId(message.getMoid());
            chat.setSortKey(message.getTime());
            IMChatDBManager.getInstance().updateItem(AppData.getUid(), chat);
            //更新聊天界面
            IMEvent event = new IMEvent();
            event.setId(1443);
            event.put("chatId", message.getChatId());
            event.put("moId", message.getMoid());
            event.put("sortKey", message.getTime());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public int getType() {
        return 7;
    }
}
