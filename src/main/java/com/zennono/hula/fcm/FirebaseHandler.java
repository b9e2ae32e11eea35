/*
 * Turns an incoming Firebase push into a local notification. handleMessage converts the push's
 * data map into a NotifyMessage and hands it to NotifyManager. The conversion picks title, body
 * and click parameters by the chat type in "toType". Text goes through getText, which prefers a
 * string from FirebaseText's resource table and falls back to the raw text in the push.
 */
package com.zennono.hula.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.notification.NotifyManager;
import com.zennono.hula.notification.NotifyMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理消息推送
 */
public class FirebaseHandler {

    /**
     * remoteToNotify returns null when the push carries no data map; such a push shows nothing.
     */
    public static void handleMessage(Context context, RemoteMessage remoteMessage) {
        NotifyMessage message = remoteToNotify(context, remoteMessage);
        if (message != null) {
            NotifyManager.getInstance(context).createNotification(context, message);
        }
    }

    /**
     * RemoteMessage -> NotifyMessage
     */
    private static NotifyMessage remoteToNotify(Context context, RemoteMessage remoteMessage) {
        Map<String, String> dataMap = remoteMessage.getData();
        if (dataMap == null) return null;

        NotifyMessage message = new NotifyMessage();

        message.setId("666");
        message.setChannel(NotifyManager.CHANNEL_CHAT_MESSAGE);     // 统一指定频道
        message.setNotifyType(dataMap.get("notifyType"));           // 服务器指定通知类型

        // 局部变量
        String chatId = dataMap.get("chat_id");         // 聊天 ID
        String toType = dataMap.get("toType");          // 聊天类型(1:私聊，2：群聊)
        String titleLocKey = dataMap.get("titleLocKey");// 标题
        String bodyLocKey = dataMap.get("bodyLocKey");  // 内容
        String from = dataMap.get("from_");             // 聊天对象 ID
        // Types 1 and 2 select the private and group branches; any other value falls to default,
        // so that message carries no params.
        int type = StringUtils.parseInt(toType);

        switch (type) {
            case 1:               // 私聊通知
                message.setTitle(getText(context, titleLocKey, dataMap.get("title")));
                message.setBody(getText(context, bodyLocKey, dataMap.get("body")));
                // String.valueOf turns a missing from_ into the text "null", so chatId is always
                // present in the JSON for private chats.
                message.setParams(getParams(String.valueOf(from), type));
                break;
            case 2:                 // 群聊通知
                // The sender goes in front of the body: from "abc" and body "hi" the body becomes
                // "abc hi", and an empty sender adds nothing.
                String prefix = getPrefix(from);
                message.setTitle(getText(context, titleLocKey, dataMap.get("title")));
                message.setBody(prefix + getText(context, bodyLocKey, dataMap.get("body")));
                // Group params use chat_id, not the sender; if chat_id is absent, org.json put
                // with a null value drops the key, so chatId is left out of the JSON.
                message.setParams(getParams(chatId, type));
                break;
            default:     // 其他通知
                message.setTitle(getText(context, titleLocKey, dataMap.get("title")));
                message.setBody(getText(context, bodyLocKey, dataMap.get("body")));
                break;
        }

        return message;
    }


    private static String getPrefix(String from) {
        return !StringUtils.isEmpty(from) ? from + " " : "";
    }


    private static String getText(Context context, String textId, String castText) {
        // 指定 TextID，但不是数字则没有资源
        int id = StringUtils.parseInt(textId);
        // Only a positive id is looked up; if FirebaseText has no text for it, or the text is
        // empty, the raw push text is used, so titleLocKey "7" with no table entry yields the
        // push's "title" value.
        if (id > 0) {
            String text = FirebaseText.getText(context, id);
            return StringUtils.isEmpty(text) ? castText : text;
        }

        // 默认原字符串
        return castText;
    }


    /**
     * Json 数据
     */
    private static String getParams(String chatId, int type) {
        // Builds one flat object: getParams("42", 2) yields
        // {"target":1,"chatId":"42","chatType":2}.
        JSONObject object = new JSONObject();
        try {
            object.put("target", 1);
            object.put("chatId", chatId);
            object.put("chatType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


}
