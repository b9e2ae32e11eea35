/*
 * Handles messages on channel type 5 about friend applications. It acts only on from-type 3,
 * content type 13, with an IMExtendF payload whose uid is non-zero. Extended state 1 stores a new
 * or updated application for the current user and posts ApplyEvent 301. State 2 marks the
 * application accepted, stores the friend with its remark, fires TaskTrigger.onAddFriendOK and
 * posts ApplyEvent 305. ApplyListActivity reacts to both events.
 */
package com.zennono.hula.contact;

import android.content.Context;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.ApplyDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.model.Apply;
import com.zennono.hula.core.db.model.IMExtendF;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.handler.ChannelHandler;
import com.zennono.hula.core.tools.TaskTrigger;

import org.greenrobot.eventbus.EventBus;

/**
 * FileName:ContactChannelHandler
 */
public class ContactChannelHandler extends ChannelHandler {

    /**
     * 获取消息管道类型
     *
     * @return 返回消息管道类型
     */
    @Override
    public int getType() {
        return 5;
    }

    /**
     * 接收到消息
     *
     * @param context 上下文环境
     * @param isNew   消息是否为新消息
     * @param message 消息
     */
    @Override
    public void onChannelMessage(Context context, boolean isNew, IMMessage message) {
        // Messages from any other from-type are dropped, as are content type 12 and any unlisted
        // content type.
        if (message.getFromType() != 3) return;
        switch (message.getContentType()) {
            case 13: //好友申请相关
                IMExtendF extend = message.getIMExtend(IMExtendF.class);
                // A missing payload or a uid of 0 drops the message before any database write.
                if (extend != null && extend.getUid() != 0) {
                    onEvent(message, extend);
                }
                break;
            case 12:break;
        }
    }

    private void onEvent(IMMessage message, IMExtendF extend) {
        // Other states are ignored. The saved state copies the extended state, so a new
        // application is stored with 1 and acceptance later rewrites it to 2.
        switch (extend.getState()) {
            case 1: //加好友申请
                Apply apply = new Apply();
                apply.setContent(message.getContent());
                apply.setRead(false);
                apply.setFid(extend.getUid());
                apply.setState(extend.getState());
                apply.setTime(extend.getTime());
                // Saved unread, so the application counts as new until ApplyListActivity marks the
                // list read.
                ApplyDBManager.getInstance().insertOrUpdate(AppData.getUid(), apply);
                //增加或更新数据库 申请列表
                ApplyEvent applyEvent = new ApplyEvent();
                applyEvent.setId(301);
                applyEvent.put("userId", apply.getFid());
                EventBus.getDefault().post(applyEvent);
                break;
            case 2: { //同意加好友
                //修改申请数据库
                ApplyDBManager.getInstance().updateState(AppData.getUid(), extend.getUid(), 2);
                FriendDBManager.getInstance().insertOrReplace(AppData.getUid(), extend.getUid(), extend.getRemark());
                //完成新朋友任务
                TaskTrigger.onAddFriendOK();

                ApplyEvent event = new ApplyEvent();
                event.setId(305);
                event.put("userId", extend.getUid());
                EventBus.getDefault().post(event);

                break;
            }
        }
    }
}
