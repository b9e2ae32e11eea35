/*
 * Holds the in-memory message list of one chat and the per-chat view state around it, backed by
 * the message, friend, member, official, game and chat-setting tables. The list is ordered newest
 * first: index 0 is the latest message, appendMessage adds at the front, and nextPage adds older
 * pages at the end. init must run before initMessages or nextPage, since both query by the chat id
 * it sets. Update and delete methods look messages up by moid and change the cached objects in
 * place; the methods shown only read from the database.
 */
package com.zennono.hula.message.chat2;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.OfficialDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Official;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class ChatDataRepository implements IChatDataRepository {

    /**
     * Target size of the first load and of each older page.
     */
    private static final int MESSAGE_COUNT = 20;

    private List<IMMessage> mDataList; //消息列表

    private String mChatId; //会话id
    private int mChatType; //会话类型

    private String mKeyword; //高亮显示的关键字
    private String mPlayingId; //正在播放的语音id

    private boolean mShowName; //展示群成员昵称

    /**
     * Reset only by init; once set, nextPage stops querying.
     */
    private boolean mLastFlag; //最后一页
    /**
     * Index the view should scroll to after initMessages; 0 means the first row.
     */
    private int mPosition; //滚动定位位置

    ChatDataRepository() {
        mDataList = new ArrayList<>();
    }

    @Override
    public void init(String chatId, int chatType) {
        mChatId = chatId;
        mChatType = chatType;

        // A new chat can again have older pages, so the end marker is cleared.
        mLastFlag = false; //重置最后一页标记

        //会话设置 - 群成员昵称
        ChatSettingDBManager manager = ChatSettingDBManager.getInstance();
        // The setting is read once here; updateShowName changes only this cached copy.
        mShowName = manager.isShowMemberName(AppData.getUid(), mChatId);
    }

    @Override
    public void setLightKeyword(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public String getLightKeyword() {
        return mKeyword;
    }

    @Override
    public int getScrollPosition() {
        return mPosition;
    }

    @Override
    public void clearScrollPosition() {
        mPosition = 0;
    }

    @Override
    public boolean isLastFlag() {
        return mLastFlag;
    }

    @Override
    public String getChatId() {
        return mChatId;
    }

    @Override
    public int getChatType() {
        return mChatType;
    }

    @Override
    public void updateShowName(boolean showName) {
        mShowName = showName;
    }

    @Override
    public boolean isShowName() {
        return mShowName;
    }

    @Override
    public boolean isAudioPlaying(int position) {
        IMMessage message = getMessageItem(position);
        // Only the message whose moid matches the one given to setPlayingAudio counts as playing.
        return StringUtils.equals(message.getMoid(), mPlayingId);
    }

    @Override
    public void setPlayingAudio(String moid) {
        mPlayingId = moid;
    }

    @Override
    public UserObject getUserInfo(int pid) {
        return Cache.getUserRepository().get(pid);
    }

    @Override
    public Official getOfficialInfo(String mpid) {
        OfficialDBManager manager = OfficialDBManager.getInstance();
        return manager.getItem(AppData.getUid(), mpid);
    }

    @Override
    public Game getGameInfo(int gameId) {
        return GameDBManager.getInstance().getItem(gameId);
    }

    @Override
    public List<IMMessage> getDataList() {
        return mDataList;
    }

    @Override
    public void onDestroy() {
        if (mDataList != null) {
            mDataList.clear();
        }
    }

    @Override
    public MediaInfo getMediaInfo(IMMessage message) {
        // Only content types 5 and 3 yield info; any other type returns null. Type 5 maps to media
        // type 1 with url and size. Type 3 maps to media type 2 and also carries the content as
        // source, plus the duration.
        MediaInfo info = null;

        int contentType = message.getContentType();
        switch (contentType) {
            case 5:
                info = new MediaInfo();
                info.setType(1);
                info.setUrl(message.getUrl());

                IMExtendM extend = message.getIMExtend(IMExtendM.class);
                if (extend != null) {
                    info.setWidth(extend.getImageWidth());
                    info.setHeight(extend.getImageHeight());
                }
                break;
            case 3:
                info = new MediaInfo();
                info.setType(2);
                info.setUrl(message.getUrl());
                info.setSource(message.getContent());

                IMExtendM extend2 = message.getIMExtend(IMExtendM.class);
                if (extend2 != null) {
                    info.setWidth(extend2.getImageWidth());
                    info.setHeight(extend2.getImageHeight());
                    info.setDuration(extend2.getDuration());
                }
                break;
        }

        return info;
    }

    /**
     * 获取群成员名字
     *
     * @param user      用户信息
     * @param gid       群id
     * @param showAlias 是否展示群成员昵称
     * @return 群成员名称
     */
    @Override
    public String getMemberName(UserObject user, String gid, boolean showAlias) {
        if (user == null) {
            return null; //没有用户信息
        }

        // Name precedence is the current user's friend remark, then the member's group alias (only
        // if showAlias is true), then the nickname. With no remark, alias "Ace" and showAlias
        // true, the result is "Ace"; with showAlias false it is the nickname.
        FriendDBManager friendManager = FriendDBManager.getInstance();
        String remark = friendManager.getRemark(AppData.getUid(), user.getUid());
        if (StringUtils.isEmpty(remark) && showAlias) {
            IMMemberDBManager memberManager = IMMemberDBManager.getInstance();
            remark = memberManager.getAlias(AppData.getUid(), gid, user.getUid());
        }
        return StringUtils.isEmpty(remark) ? user.getNickName() : remark;
    }

    //初始化消息列表
    @Override
    public void initMessages(String moid) {
        mPosition = 0; //重置展示时位置
        mDataList.clear();

        // With an anchor moid the list is built around that message. A blank or unknown moid falls
        // through to the plain newest page.
        if (!StringUtils.isEmpty(moid)) {
            IMMessage message = IMMessageDBManager.getInstance().getItem(AppData.getUid(), moid);
            if (message != null) {
                mDataList.add(message);

                List<IMMessage> nextDataList = IMMessageDBManager.getInstance().getNextPage(AppData.getUid(), mChatId, message.getTime());
                if (nextDataList != null && !nextDataList.isEmpty()) {
                    // Newer messages go in front of the anchor, so the anchor sits at index
                    // nextDataList.size(), which becomes the scroll position.
                    mDataList.addAll(0, nextDataList);
                    mPosition = nextDataList.size();
                }

                // Older messages fill the list up to 20; an anchor plus 5 newer leaves room for 14
                // older. If the list already holds 20 or more, no older messages load.
                int size = MESSAGE_COUNT - mDataList.size();
                if (size > 0) {
                    List<IMMessage> dataList = IMMessageDBManager.getInstance().getLastPage(AppData.getUid(), mChatId, size, message.getTime());
                    if (dataList != null && !dataList.isEmpty()) {
                        mDataList.addAll(dataList);
                    }
                }

                // The position moves one past the anchor when that row exists. With 5 newer and
                // some older messages it ends at 6; it stays 5 if the anchor is the last row.
                if (mPosition + 1 < getMessageCount()) {
                    mPosition++;
                }
                return;
            }
        }

        List<IMMessage> dataList = IMMessageDBManager.getInstance().getPage(AppData.getUid(), mChatId, MESSAGE_COUNT);
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(dataList);
        }
    }

    //下一页消息
    @Override
    public boolean nextPage() {
        if (!mLastFlag && getMessageCount() > 0) {
            // The last row is the oldest loaded, and its time keys the query for up to 20 more.
            IMMessage lastMessage = getMessageItem(getMessageCount() - 1);
            List<IMMessage> dataList = IMMessageDBManager.getInstance().getLastPage(AppData.getUid(), mChatId, MESSAGE_COUNT, lastMessage.getTime());
            // An empty page marks the end and returns false. A list that has already ended or is
            // empty also returns false without querying.
            if (!dataList.isEmpty()) {
                mDataList.addAll(dataList);
                return true;
            } else {
                mLastFlag = true;
            }
        }
        return false;
    }

    //追加一条最新消息(插入到列表首位)
    @Override
    public void appendMessage(String moid) {
        IMMessage imMessage = IMMessageDBManager.getInstance().getItem(AppData.getUid().intValue(), moid);
        appendMessage(imMessage);
    }

    //追加一条最新消息(插入到列表首位)
    @Override
    public void appendMessage(IMMessage imMessage) {
        if (imMessage != null) {
            mDataList.add(0, imMessage);
        }
    }

    //更新消息状态
    @Override
    public void updateMessageState(String moid, int state) {
        // A message no longer in the loaded list is skipped without error.
        IMMessage message = getMessageItem(moid);
        if (message != null) {
            message.setState(state);
        }
    }

    //更新图片、视频
    @Override
    public void updateMessageMedia(String moid, String url, String content, int state) {
        if (!StringUtils.isEmpty(moid)) {
            IMMessage message = getMessageItem(moid);
            if (message != null) {
                message.setState(state);
                message.setUrl(url);
                message.setContent(content);
            }
        }
    }

    //更新消息已读
    @Override
    public void updateMessageRead(String moid) {
        if (!StringUtils.isEmpty(moid)) {
            IMMessage message = getMessageItem(moid);
            if (message != null) {
                message.setRead(true);
            }
        }
    }

    //删除消息
    @Override
    public void deleteMessage(String moid) {
        // Removes only the first message with that moid.
        Iterator<IMMessage> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            IMMessage message = iterator.next();
            if (StringUtils.equals(message.getMoid(), moid)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void deleteMessages(String moids) {
        if (!StringUtils.isEmpty(moids)) {
            // moids is a JSON array string of message ids, such as ["a","b"]. When it yields no
            // array, nothing is deleted.
            JSONArray array = JsonUtils.toJsonArr(moids);
            if (array != null) {
                for (int i = 0, length = array.length(); i < length; i++) {
                    deleteMessage(array.optString(i));
                }
            }
        }
    }

    @Override
    public void clearMessage() {
        mDataList.clear();
    }

    @Override
    public int getMessageCount() {
        return mDataList.size();
    }

    @Override
    public IMMessage getMessageItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public IMMessage getMessageItem(String moid) {
        // Linear scan; returns null for a blank moid or one not in the loaded list.
        if (!StringUtils.isEmpty(moid)) {
            for (IMMessage message : mDataList) {
                if (StringUtils.equals(message.getMoid(), moid)) {
                    return message;
                }
            }
        }
        return null;
    }

}
