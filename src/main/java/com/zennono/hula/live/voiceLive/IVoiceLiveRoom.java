package com.zennono.hula.live.voiceLive;

import android.util.SparseIntArray;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.db.model.LiveMusic;

import org.json.JSONObject;

import java.util.List;

/**
 * The state of the voice room the user is in: seats 1-8, guests, messages, volumes, silenced
 * users, rankings and background music. Getters read local state; actions also tell the room.
 */
public interface IVoiceLiveRoom {

    boolean isActivated();

    boolean isStreamer(int userId);

    VoiceRoomInfo getRoomInfo();

    int getSelfRole();

    List<Integer> getGuestList();

    List<Integer> getInSeatList(boolean includeSelf);

    SparseIntArray getVolumeArray();

    List<VoiceLiveMessage> getMessageList();

    /**
     * The internal room id (rid), not the number shown to users.
     */
    int getRoomId();

    int getOwner();

    void initRoom(VoiceRoomInfo roomInfo);

    void initSeats(JSONObject json);

    void initSilent(boolean silent);

    /**
     * The uid on a seat: 0 free, -1 locked.
     */
    int getSeatUser(int seat);

    /**
     * The seat of uid, 0 when not seated.
     */
    int getUserSeat(int uid);

    void updateSeatUser(int seat, int uid);

    boolean isSeatLock(int seat);

    boolean isSeatLimit();

    boolean isSeatFull();

    int getFreeSeat();

    void onTakeSeat(int seat);

    void onLeftSeat(int seat);

    void inviteToSeat(int userId);

    void kickOutSeat(int userId);

    void kickOutRoom(int userId);

    int getGuestNum();

    void disableAudio(boolean disable);

    boolean isDisableAudio();

    void setMuteAudio(int uid);

    boolean isMuteAudio(int uid);

    void updateSilentList(List<Integer> silentList);

    boolean isUserSilent(int uid);

    void setUserSilent(int uid, int minutes);

    void sendTextMessage(String text);

    void sendImageMessage(MediaInfo media);

    LiveMusic getFirstMusic();

    LiveMusic getLastMusic();

    LiveMusic getPrevMusic(String musicFile);

    LiveMusic getNextMusic(String musicFile);

    void startPlayMusic();

    void togglePlayMusic();

    void stopPlayMusic();

    void playPrevMusic();

    void playNextMusic();

    void setMusicVolume(int volume);

    int getMusicVolume();

    /**
     * 0 stopped, 1 playing, 2 paused.
     */
    int getMusicState();

    int getUserRanking(int userId);

    List<RankingItemData> getRankingList1();

    List<RankingItemData> getRankingList2();

    int getRankingHints1();

    int getRankingHints2();

    int getSelfHints1();

    int getSelfHints2();

    long getRankingTime1();

    long getRankingTime2();

    void updateRankingList1(GetRankingListRespData2 data);

    void updateRankingList2(GetRankingListRespData2 data);

    void resendMessage(int action);

    void updateRoomLevel(int level);

    void updateFollowState(boolean state);

    void updateJoinState(boolean state);

    void updateRoomTheme(int themeId);

    void updateRoomMic(int micType);

    void updateMemberRole(int uid, int role);

    void updateRoomSetting(VoiceRoomSettingData setting);

    void sendLiveGift(int target, int giftId, int giftCount);

    void sendLiveBubble();

    void onEnterRoom();

    void onExitRoom();

    void onRestoreRoom();
}
