package com.zennono.hula.message.chat2;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Official;

import java.util.List;

/**
 * Messages of one chat, newest first, and what the rows need to show them.
 */
public interface IChatDataRepository {

    void init(String chatId, int chatType);

    void setLightKeyword(String keyword);

    String getLightKeyword();

    int getScrollPosition();

    void clearScrollPosition();

    boolean isLastFlag();

    String getChatId();

    int getChatType();

    void updateShowName(boolean showName);

    boolean isShowName();

    boolean isAudioPlaying(int position);

    void setPlayingAudio(String moid);

    UserObject getUserInfo(int pid);

    Official getOfficialInfo(String mpid);

    Game getGameInfo(int gameId);

    List<IMMessage> getDataList();

    void onDestroy();

    MediaInfo getMediaInfo(IMMessage message);

    String getMemberName(UserObject user, String gid, boolean showAlias);

    void initMessages(String moid);

    boolean nextPage();

    void appendMessage(String moid);

    void appendMessage(IMMessage imMessage);

    void updateMessageState(String moid, int state);

    void updateMessageMedia(String moid, String url, String content, int state);

    void updateMessageRead(String moid);

    void deleteMessage(String moid);

    void deleteMessages(String moids);

    void clearMessage();

    int getMessageCount();

    IMMessage getMessageItem(int position);

    IMMessage getMessageItem(String moid);
}
