/*
 * Keeps the client-side state of one voice room (seat map, guest list, speaker volumes, mute and
 * silence flags, ranking lists and background music) and keeps it in step with other clients
 * through JSON messages on a signalling channel named after the room id. The expected order is
 * initRoom, which fixes the channel id, then onEnterRoom, which logs in or joins signalling. The
 * join-success callback creates the RTC audio engine with mRtcHandler and starts periodic work on
 * a main-thread Handler. Incoming messages pass through onReceiveMessage to onChannelEvent, which
 * changes the shared seat, silence and role state, and nearly every change is announced to the UI
 * as a VoiceEvent on the default EventBus. onExitRoom clears the state and drops the handler,
 * after which posted actions are ignored.
 */
package com.zennono.hula.live.voiceLive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Server;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.GetRankingListRespData2;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.data.VoiceRoomSettingData;
import com.zennono.hula.core.db.mgt.LiveMusicDBManager;
import com.zennono.hula.core.db.model.LiveMusic;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalChannel;
import com.zennono.hula.rtc.SignalListener;
import com.zennono.hula.rtc.SignalManager;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Acts as the signalling channel itself, the room API for the UI and the signalling callback
 * target, so the same instance both sends room messages and reacts to them.
 */
public class VoiceLiveRoom extends SignalChannel implements IVoiceLiveRoom, SignalListener {
    private static final String TAG = "VoiceLiveRoom";

    /**
     * Joined with the room id in initRoom, so room 42 uses the channel "voice_room_42".
     */
    private static final String CHANNEL_PREFIX = "voice_room_";

    /**
     * Milliseconds before action 1001 (enter failure) fires if joining has not succeeded;
     * onSelfJoinChannelSuccess cancels it.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    /**
     * Delay in milliseconds used by resendMessage before the given handler action runs again.
     */
    private static final int RESEND_DELAY_TIME = 5000;

    /**
     * 600000 ms, ten minutes, between the self-rescheduling ranking refreshes of action 1003.
     */
    private static final int RANKING_DURATION = 600000;
    /**
     * Interval value handed to RtcManager.enableAudioIndication when the engine is created.
     */
    private static final int AUDIO_INDICATION = 1000;

    /**
     * Posts actions to VoiceRoomMainHandler; set to null in onExitRoom, which turns every later
     * post or remove into a no-op.
     */
    private Handler mMainHandler;

    private VoiceRoomInfo mRoomInfo;

    private boolean mActivated;
    /**
     * Seat number to user id: -1 means locked (isSeatLock), 0 means free (getFreeSeat,
     * isSeatFull), a positive value is the seated user.
     */
    private SparseIntArray mSeatArr;
    private List<VoiceLiveMessage> mMessageList;
    private List<Integer> mGuestList;

    /**
     * User id to the latest speaking volume; rebuilt on each volume indication and cleared when
     * audio is disabled.
     */
    private SparseIntArray mVolumeArr;
    /**
     * Remote users this client has muted for itself; the flag is toggled by setMuteAudio and
     * dropped when that user rejoins RTC.
     */
    private SparseBooleanArray mMutedArr;
    /**
     * Users currently silenced; filled from the server list, from setUserSilent and from cmd 9
     * messages.
     */
    private SparseBooleanArray mSilentArr;
    private boolean mDisableAudio;

    /**
     * Only the second list also feeds mRankingArr; the first is kept purely for display.
     */
    private List<RankingItemData> mRankingList1;
    private List<RankingItemData> mRankingList2;
    private int mRankingHints1;
    private int mRankingHints2;
    private int mSelfHints1;
    private int mSelfHints2;
    private long mRankingTime1;
    private long mRankingTime2;

    /**
     * User id to rank, rebuilt from the second ranking list; getUserRanking reads it with 0 for
     * unranked users.
     */
    private SparseIntArray mRankingArr;

    /**
     * 0 stopped, 1 playing, 2 paused, as set by playAudioMixing, togglePlayMusic and
     * stopPlayMusic.
     */
    private int mMusicState;
    /**
     * Negative means never set; getMusicVolume turns that into 30 on first read.
     */
    private int mMusicVolume = -1;

    /**
     * Copied from the room info in initRoom and not cleared by onExitRoom; used for anchor
     * marking, the first RTC role and to keep the owner's seat from ever being freed.
     */
    private int mOwnerId;

    /**
     * User id to whether that user is currently a broadcaster in the RTC channel, fed by the RTC
     * callbacks and signalling joins.
     */
    private SparseBooleanArray mAnchorArr;

    /**
     * The listener is handed only to the handler, which holds it softly, so this room never keeps
     * the listener alive by itself.
     */
    VoiceLiveRoom(VoiceRoomListener listener) {
        mMainHandler = new VoiceRoomMainHandler(listener);
        mSeatArr = new SparseIntArray();
        mMessageList = new ArrayList<>();
        mGuestList = new ArrayList<>();
        mVolumeArr = new SparseIntArray();

        mRankingList1 = new ArrayList<>();
        mRankingList2 = new ArrayList<>();
        mRankingArr = new SparseIntArray();

        mMutedArr = new SparseBooleanArray();
        mSilentArr = new SparseBooleanArray();

        mAnchorArr = new SparseBooleanArray();
    }

    @Override
    public boolean isActivated() {
        return mActivated;
    }

    @Override
    public boolean isStreamer(int userId) {
        // A user never recorded reads as false, the SparseBooleanArray default.
        return mAnchorArr.get(userId);
    }

    @Override
    public VoiceRoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    @Override
    public int getSelfRole() {
        // Returns 0 while no room is set, the same value a role-0 member has.
        return mRoomInfo != null ? mRoomInfo.getRole() : 0;
    }

    @Override
    public List<Integer> getGuestList() {
        // Returns the internal list itself, so anything the caller adds or removes changes the
        // room state.
        return mGuestList;
    }

    @Override
    public List<Integer> getInSeatList(boolean includeSelf) {
        int self = AppData.getUid();
        List<Integer> userIds = new ArrayList<>();
        int seatSize = mSeatArr.size();
        for (int i = 0; i < seatSize; i++) {
            int userId = mSeatArr.valueAt(i);
            if (userId > 0) {
                if (includeSelf || userId != self) {
                    userIds.add(userId);
                }
            }
        }

        return userIds;
    }

    @Override
    public SparseIntArray getVolumeArray() {
        return mVolumeArr;
    }

    @Override
    public List<VoiceLiveMessage> getMessageList() {
        return mMessageList;
    }

    @Override
    public int getRoomId() {
        return (mRoomInfo != null) ? mRoomInfo.getRid() : 0;
    }

    @Override
    public int getOwner() {
        return mRoomInfo != null ? mRoomInfo.getOwner() : 0;
    }

    @Override
    public void initRoom(VoiceRoomInfo roomInfo) {
        mRoomInfo = roomInfo;
        mOwnerId = roomInfo.getOwner();
        setChannelId(CHANNEL_PREFIX + mRoomInfo.getRid());
    }

    @Override
    public void initSeats(JSONObject json) {
        if (json != null) {
            Logger.error(TAG, "initSeats", "seatInfo", json.toString());
            for (int i = 1; i <= 8; i++) {
                int uid = json.optInt(String.valueOf(i), -1);
                mSeatArr.append(i, uid);
            }
        }
    }

    @Override
    public void initSilent(boolean silent) {
        mSilentArr.put(AppData.getUid(), silent);
    }

    @Override
    public int getSeatUser(int seat) {
        // Seats outside 1 to 8 also return -1 and therefore count as locked.
        return mSeatArr.get(seat, -1);
    }

    @Override
    public int getUserSeat(int uid) {
        // Finds the first seat holding this id by a linear scan; 0 means the user is not seated,
        // since real seats start at 1.
        int index = mSeatArr.indexOfValue(uid);
        return index >= 0 ? mSeatArr.keyAt(index) : 0;
    }

    @Override
    public void updateSeatUser(int seat, int uid) {
        mSeatArr.put(seat, uid);
    }

    @Override
    public boolean isSeatLock(int seat) {
        return getSeatUser(seat) == -1;
    }

    @Override
    public boolean isSeatLimit() {
        boolean limit = true;
        if (mRoomInfo != null) {
            switch (mRoomInfo.getMic()) {
                case 2:
                    limit = !mRoomInfo.isJoin();
                    break;
                case 3:
                    limit = mRoomInfo.getRole() == 0 ||
                            mRoomInfo.getRole() > 2;
                    break;
                case 4:
                    limit = mRoomInfo.getOwner() != AppData.getUid();
                    break;
                default:
                    limit = false;
                    break;
            }
        }


        return limit;
    }

    @Override
    public boolean isSeatFull() {
        // Only a 0 counts as free, so a room whose other seats are all locked (-1) is reported
        // full.
        int index = mSeatArr.indexOfValue(0);
        return index == -1;
    }

    @Override
    public int getFreeSeat() {
        int index = mSeatArr.indexOfValue(0);
        // Returns the lowest free seat number, because SparseIntArray keeps keys sorted, or -1
        // when none is free.
        return index >= 0 ? mSeatArr.keyAt(index) : -1;
    }

    @Override
    public void onTakeSeat(int seat) {
        Logger.error(TAG, "onTakeSeat", "index", seat);
        // set client role
        if (RtcManager.setClientRole(1)) {
            resetUserSeat(AppData.getUid());
            resetUserVolume(AppData.getUid());
            updateSeatUser(seat, AppData.getUid());

            // notify state change
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(5);
            message.setCmd(1);
            message.setExtend(JsonUtils.buildJson("index", seat).toString());
            sendRoomMessage(message);
        }
    }

    @Override
    public void onLeftSeat(int seat) {
        Logger.error(TAG, "onLeftSeat", "index", seat);
        // set client role
        if (RtcManager.setClientRole(2)) {
            resetUserSeat(AppData.getUid());
            resetUserVolume(AppData.getUid());

            // notify state change
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(5);
            message.setCmd(2);
            message.setExtend(JsonUtils.buildJson("index", seat).toString());
            sendRoomMessage(message);
        }
    }

    @Override
    public void inviteToSeat(int userId) {
        Logger.error(TAG, "inviteToSeat", "userId", userId);
        // send to user
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(5);
        sendInstantMessage(userId, message);
    }

    @Override
    public void kickOutSeat(int userId) {
        Logger.error(TAG, "kickOutSeat", "userId", userId);
        // reset user state
        resetUserSeat(userId);
        resetUserVolume(userId);

        // send to room
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(6);
        message.setExtend(JsonUtils.buildJson("uid", userId).toString());
        sendRoomMessage(message);
    }

    @Override
    public void kickOutRoom(int userId) {
        Logger.error(TAG, "kickOutRoom", "userId", userId);
        // The Integer cast selects List.remove(Object); without it the id would be treated as a
        // list index.
        mGuestList.remove((Integer) userId);
        // reset user state
        resetUserSeat(userId);
        resetUserVolume(userId);

        // send to user
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(4);
        sendInstantMessage(userId, message);
    }

    @Override
    public int getGuestNum() {
        return mGuestList.size();
    }

    @Override
    public void disableAudio(boolean disable) {
        Logger.error(TAG, "disableAudio", "disable", disable);
        mDisableAudio = disable;
        if (disable) {
            mVolumeArr.clear();
            RtcManager.disableAudio();
        } else {
            RtcManager.enableAudio();
        }

        VoiceEvent event = new VoiceEvent();
        event.setId(2125);
        event.put("mute", disable);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean isDisableAudio() {
        return mDisableAudio;
    }

    @Override
    public void setMuteAudio(int uid) {
        Logger.error(TAG, "setMuteAudio", "userId", uid);
        boolean mute = !isMuteAudio(uid);
        RtcManager.muteRemoteAudio(uid, mute);
        mMutedArr.put(uid, mute);
    }

    @Override
    public boolean isMuteAudio(int uid) {
        return mMutedArr.get(uid);
    }

    @Override
    public void updateSilentList(List<Integer> silentList) {
        if (silentList != null && !silentList.isEmpty()) {
            for (int uid : silentList) {
                mSilentArr.put(uid, true);
            }
        }
    }

    @Override
    public boolean isUserSilent(int uid) {
        return mSilentArr.get(uid);
    }

    @Override
    public void setUserSilent(int uid, int minutes) {
        Logger.error(TAG, "setUserSilent", "userId", uid, "state", minutes);
        if (minutes > 0) {
            mSilentArr.put(uid, true);
            // reset user state
            resetUserSeat(uid);
            resetUserVolume(uid);
        } else {
            mSilentArr.delete(uid);
        }

        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(9);
        message.setExtend(JsonUtils.buildJson("uid", uid, "state", minutes).toString());
        sendRoomMessage(message);
    }

    @Override
    public void sendTextMessage(String text) {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(2);
        message.setContent(text);
        sendRoomMessage(message);
    }

    @Override
    public void sendImageMessage(MediaInfo media) {
        String filePath = PathManager.getScaleImagePathName();
        int[] size = BitmapUtils.compressBitmap(media.getFile(), filePath, 1080, 1080, 90);
        FileUploader uploader = new FileUploader(6);
        uploader.setUrl(Server.getUpLoadUrl());
        uploader.setFilePath(filePath);
        uploader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onSuccess(MFile file) {
                VoiceLiveMessage message = new VoiceLiveMessage();
                message.setFrom(AppData.getUid());
                message.setType(3);
                message.setContent(file.getTaskId());
                message.setExtend(JsonUtils.buildJson("width", size[0], "height", size[1]).toString());
                sendRoomMessage(message);
            }
        });
        uploader.start();
    }

    @Override
    public LiveMusic getFirstMusic() {
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getAddedList();
        if (musicList != null && !musicList.isEmpty()) {
            sortMusicList(musicList);
            return musicList.get(0);
        }

        return null;
    }

    @Override
    public LiveMusic getLastMusic() {
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getAddedList();
        if (musicList != null && !musicList.isEmpty()) {
            sortMusicList(musicList);
            return musicList.get(musicList.size() - 1);
        }

        return null;
    }

    @Override
    public LiveMusic getPrevMusic(String musicFile) {
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getAddedList();
        LiveMusic prevMusic = null;
        if (musicList != null && !musicList.isEmpty()) {
            sortMusicList(musicList);
            for (LiveMusic music : musicList) {
                if (StringUtils.equals(music.getFile(), musicFile)) {
                    break;
                }

                prevMusic = music;
            }

            if (prevMusic == null) {
                prevMusic = musicList.get(musicList.size() - 1);
            }

            return prevMusic;
        }

        return prevMusic;
    }

    @Override
    public LiveMusic getNextMusic(String musicFile) {
        List<LiveMusic> musicList = LiveMusicDBManager.getInstance().getAddedList();
        LiveMusic nextMusic = null;
        if (musicList != null && !musicList.isEmpty()) {
            sortMusicList(musicList);
            for (LiveMusic music : musicList) {
                if (StringUtils.equals(music.getFile(), musicFile)) {
                    nextMusic = music;
                } else if (nextMusic != null) {
                    nextMusic = music;
                    break;
                }
            }

            if (nextMusic == null || StringUtils.equals(nextMusic.getFile(), musicFile)) {
                nextMusic = musicList.get(0);
            }

            return nextMusic;
        }

        return nextMusic;
    }

    /**
     * Sorts in place by letter, then by name, treating null as an empty string so such tracks sort
     * first.
     */
    private void sortMusicList(List<LiveMusic> musicList) {
        Collections.sort(musicList, (o1, o2) -> {
            String letter1 = o1.getLetter() == null ? "" : o1.getLetter();
            String letter2 = o2.getLetter() == null ? "" : o2.getLetter();
            if (!StringUtils.equals(letter1, letter2)) {
                return letter1.compareTo(letter2);
            }

            String name1 = o1.getName() == null ? "" : o1.getName();
            String name2 = o2.getName() == null ? "" : o2.getName();
            return name1.compareTo(name2);
        });
    }

    private void playAudioMixing(String file) {
        // The volume is applied before mixing starts so the track begins at the stored level,
        // which defaults to 30.
        RtcManager.setAudioMixingVolume(getMusicVolume());

        if (RtcManager.startAudioMixing(file)) {
            mMusicState = 1;
        } else {
            mMusicState = 0;
        }
    }

    @Override
    public void startPlayMusic() {
        String lastFile = Prefs.getLiveMusic();
        if (FileUtils.exists(lastFile)) {
            playAudioMixing(lastFile);
        } else {
            mMusicState = 0;
            LiveMusic nextMusic = getNextMusic(lastFile);
            if (nextMusic != null) {
                Prefs.setLiveMusic(nextMusic.getFile());
            }

            LiveMusicDBManager.getInstance().updateItem(lastFile, false);

            VoiceEvent event = new VoiceEvent();
            event.setId(2129);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void togglePlayMusic() {
        switch (mMusicState) {
            case 0:
                String musicFile = Prefs.getLiveMusic();
                if (FileUtils.exists(musicFile)) {
                    playAudioMixing(musicFile);
                } else {
                    mMusicState = 0;
                    LiveMusic nextMusic = getNextMusic(musicFile);
                    if (nextMusic != null) {
                        Prefs.setLiveMusic(nextMusic.getFile());
                    }

                    LiveMusicDBManager.getInstance().updateItem(musicFile, false);

                    VoiceEvent event = new VoiceEvent();
                    event.setId(2129);
                    EventBus.getDefault().post(event);
                }
                break;
            case 1:
                if (RtcManager.pauseAudioMixing()) {
                    mMusicState = 2;
                }
                break;
            case 2:
                if (RtcManager.resumeAudioMixing()) {
                    mMusicState = 1;
                }
                break;
        }
    }

    @Override
    public void stopPlayMusic() {
        // The state is set to 0 whether or not the engine reports success.
        RtcManager.stopAudioMixing();
        mMusicState = 0;
    }

    @Override
    public void playPrevMusic() {
        LiveMusic prevMusic = getPrevMusic(Prefs.getLiveMusic());
        if (prevMusic != null) {
            if (FileUtils.exists(prevMusic.getFile())) {
                Prefs.setLiveMusic(prevMusic.getFile());
                playAudioMixing(prevMusic.getFile());
            } else {
                mMusicState = 0;
                LiveMusic nextMusic = getPrevMusic(prevMusic.getFile());
                if (nextMusic != null) {
                    Prefs.setLiveMusic(nextMusic.getFile());
                }

                LiveMusicDBManager.getInstance().updateItem(prevMusic.getFile(), false);

                VoiceEvent event = new VoiceEvent();
                event.setId(2129);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void playNextMusic() {
        LiveMusic nextMusic = getNextMusic(Prefs.getLiveMusic());
        if (nextMusic != null) {
            if (FileUtils.exists(nextMusic.getFile())) {
                Prefs.setLiveMusic(nextMusic.getFile());
                playAudioMixing(nextMusic.getFile());
            } else {
                mMusicState = 0;
                LiveMusic newMusic = getNextMusic(nextMusic.getFile());
                if (newMusic != null) {
                    Prefs.setLiveMusic(newMusic.getFile());
                }

                LiveMusicDBManager.getInstance().updateItem(nextMusic.getFile(), false);

                VoiceEvent event = new VoiceEvent();
                event.setId(2129);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void setMusicVolume(int volume) {
        if (volume >= 0 && volume <= 100) {
            if (RtcManager.setAudioMixingVolume(volume)) {
                mMusicVolume = volume;
            }
        }
    }

    /**
     * Lazily fills in 30 the first time so that playAudioMixing always has a valid level.
     */
    @Override
    public int getMusicVolume() {
        if (mMusicVolume < 0) {
            mMusicVolume = 30;
        }
        return mMusicVolume;
    }

    @Override
    public int getMusicState() {
        return mMusicState;
    }

    @Override
    public int getUserRanking(int userId) {
        return mRankingArr.get(userId, 0);
    }

    @Override
    public List<RankingItemData> getRankingList1() {
        return mRankingList1;
    }

    @Override
    public List<RankingItemData> getRankingList2() {
        return mRankingList2;
    }

    @Override
    public int getRankingHints1() {
        return mRankingHints1;
    }

    @Override
    public int getRankingHints2() {
        return mRankingHints2;
    }

    @Override
    public int getSelfHints1() {
        return mSelfHints1;
    }

    @Override
    public int getSelfHints2() {
        return mSelfHints2;
    }

    @Override
    public long getRankingTime1() {
        return mRankingTime1;
    }

    @Override
    public long getRankingTime2() {
        return mRankingTime2;
    }

    @Override
    public void updateRankingList1(GetRankingListRespData2 data) {
        mRankingHints1 = data.getTotal();
        mSelfHints1 = data.getHits();
        mRankingTime1 = System.currentTimeMillis();
        mRankingList1.clear();
        List<RankingItemData> infoList = data.getList();
        if (infoList != null && !infoList.isEmpty()) {
            mRankingList1.addAll(infoList);
        }
    }

    @Override
    public void updateRankingList2(GetRankingListRespData2 data) {
        mRankingHints2 = data.getTotal();
        mSelfHints2 = data.getHits();
        mRankingTime2 = System.currentTimeMillis();
        mRankingList2.clear();
        mRankingArr.clear();
        List<RankingItemData> infoList = data.getList();
        if (infoList != null && !infoList.isEmpty()) {
            for (RankingItemData item : infoList) {
                mRankingArr.put(item.getUid(), item.getRank());
                mRankingList2.add(item);
            }
        }
    }

    @Override
    public void resendMessage(int action) {
        postMessageDelayed(action, RESEND_DELAY_TIME);
    }

    @Override
    public void updateRoomLevel(int level) {
        Logger.error(TAG, "updateRoomLevel", "level", level);
        if (mRoomInfo != null) {
            mRoomInfo.setDecorId(level);
        }
    }

    @Override
    public void updateFollowState(boolean state) {
        Logger.error(TAG, "updateFollowState", "state", state);
        if (mRoomInfo != null) {
            mRoomInfo.setFollow(state);
        }
    }

    @Override
    public void updateJoinState(boolean state) {
        Logger.error(TAG, "updateJoinState", "state", state);
        if (mRoomInfo != null) {
            mRoomInfo.setJoin(state);
            if (state) {
                mRoomInfo.setRole(4);

                VoiceLiveMessage message = new VoiceLiveMessage();
                message.setFrom(AppData.getUid());
                message.setType(1);
                message.setContent(JsonUtils.buildJson("text", 2, "uid", AppData.getUid()).toString());
                message.setCmd(3);
                sendRoomMessage(message);
            } else {
                mRoomInfo.setRole(0);
            }
        }
    }

    @Override
    public void updateRoomTheme(int themeId) {
        Logger.error(TAG, "updateRoomTheme", "themeId", themeId);
        if (mRoomInfo != null) {
            mRoomInfo.setThemeId(themeId);

            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(5);
            message.setCmd(10);
            message.setExtend(JsonUtils.buildJson("theme", themeId).toString());
            sendRoomMessage(message);

            VoiceEvent event = new VoiceEvent();
            event.setId(2128);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void updateRoomMic(int micType) {
        Logger.error(TAG, "updateRoomMic", "mic", micType);
        if (mRoomInfo != null) {
            mRoomInfo.setMic(micType);

            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(5);
            message.setCmd(11);
            message.setExtend(JsonUtils.buildJson("mic", micType).toString());
            sendRoomMessage(message);
        }
    }

    @Override
    public void updateMemberRole(int uid, int role) {
        Logger.error(TAG, "updateMemberRole", "uid", uid, "role", role);
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(7);
        message.setExtend(JsonUtils.buildJson("role", role).toString());
        sendInstantMessage(uid, message);
    }

    @Override
    public void updateRoomSetting(VoiceRoomSettingData setting) {
        Logger.error(TAG, "updateRoomSetting");
        if (mRoomInfo != null) {
            mRoomInfo.setIcon(setting.getIcon());
            mRoomInfo.setTitle(setting.getTitle());
            mRoomInfo.setContent(setting.getContent());
            mRoomInfo.setMic(setting.getMic());
            mRoomInfo.setTag(setting.getTag());
            mRoomInfo.setThemeId(setting.getThemeId());
        }
    }

    @Override
    public void sendLiveGift(int target, int giftId, int giftCount) {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(4);
        message.setContent(JsonUtils.buildJson("iid", giftId, "count", giftCount).toString());
        message.setExtend(JsonUtils.buildJson("target", target).toString());
        sendRoomMessage(message);

        VoiceEvent event = new VoiceEvent();
        event.setId(2117);
        event.setObj(message);
        EventBus.getDefault().post(event);
    }

    @Override
    public void sendLiveBubble() {
        VoiceLiveMessage message = new VoiceLiveMessage();
        message.setFrom(AppData.getUid());
        message.setType(5);
        message.setCmd(8);
        sendRoomMessage(message);
    }

    @Override
    public void onEnterRoom() {
        Logger.error(TAG, "onEnterRoom");
        SignalManager.getInstance().register("voiceRoom", this);
        if (SignalManager.getInstance().isOnline()) {
            SignalManager.getInstance().bindChannel(getChannelId(), this);
            SignalManager.getInstance().leaveChannel();
            SignalManager.getInstance().joinChannel();
            postMessageDelayed(1001, CONNECT_TIMEOUT);
        } else {
            SignalManager.getInstance().login();
        }
    }

    @Override
    public void onSignalLoginSuccess() {
        Logger.error(TAG, "onSignalLoginSuccess");
        SignalManager.getInstance().bindChannel(getChannelId(), this);
        SignalManager.getInstance().leaveChannel();
        SignalManager.getInstance().joinChannel();
        postMessageDelayed(1001, CONNECT_TIMEOUT);
    }

    @Override
    public void onSignalLoginFailed() {
        // A failed login reports the enter failure at once instead of waiting for the timeout.
        postMessageNow(1001);
    }

    @Override
    public void onExitRoom() {
        Logger.error(TAG, "onExitRoom");
        // remove live state
        mActivated = false;
        mRoomInfo = null;
        mSeatArr.clear();
        mMutedArr.clear();
        mSilentArr.clear();
        mVolumeArr.clear();
        mAnchorArr.clear();
        mMessageList.clear();
        mGuestList.clear();
        mRankingArr.clear();
        mRankingList1.clear();
        mRankingList2.clear();

        // end signal
        SignalManager.getInstance().unregister("voiceRoom");
        SignalManager.getInstance().leaveChannel();
        SignalManager.getInstance().unbindChannel();

        // end rtc
        RtcManager.leaveChannel();
        RtcManager.destroyEngine();

        // end handler
        mMainHandler.removeCallbacksAndMessages(null);
        mMainHandler = null;
    }

    @Override
    public void onRestoreRoom() {
        Logger.error(TAG, "onRestoreRoom");
        mActivated = true;
        RtcManager.joinChannel(getChannelId());
        restoreClientRole();

        // update state
        VoiceEvent joinEvent = new VoiceEvent();
        joinEvent.setId(2109);
        joinEvent.put("result", true);
        EventBus.getDefault().post(joinEvent);
        // post status
        updateGuestList();
        postMessageNow(1003);
        postMessageNow(1004);
    }

    /**
     * A seated user returns as broadcaster (role 1) and anyone else as audience (role 2).
     */
    private void restoreClientRole() {
        int seat = getUserSeat(AppData.getUid());
        if (seat > 0) {
            RtcManager.setClientRole(1);
        } else {
            RtcManager.setClientRole(2);
        }
    }

    /**
     * On first join only the owner starts as broadcaster, whatever the seat map says.
     */
    private void setClientRole() {
        if (AppData.getUid() == mOwnerId) {
            RtcManager.setClientRole(1);
        } else {
            RtcManager.setClientRole(2);
        }
    }

    private void updateGuestList() {
        // Replaces the guest list only when the query parses to a list; inserting at index 0
        // reverses the returned order.
        SignalManager.getInstance().queryMemberList((code, msg, array) -> {
            List<Integer> guestList = SignalManager.parseMembers(array);
            if (mGuestList != null && guestList != null) {
                mGuestList.clear();
                for (int guest : guestList) {
                    mGuestList.add(0, guest);
                }

                // event notify
                VoiceEvent event = new VoiceEvent();
                event.setId(2111);
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void onSelfJoinChannelSuccess() {
        Logger.error(TAG, "onSelfJoinChannelSuccess");
        mActivated = true;
        RtcManager.createLiveEngine(mRtcHandler);
        RtcManager.enableAudioIndication(AUDIO_INDICATION);
        RtcManager.joinChannel(getChannelId());
        setClientRole();
        addWelcomeMessage();

        // update state
        VoiceEvent joinEvent = new VoiceEvent();
        joinEvent.setId(2107);
        EventBus.getDefault().post(joinEvent);
        // post status
        removeMessage(1001);
        postMessageNow(1003);
        postMessageNow(1004);
    }

    @Override
    public void onSelfJoinChannelFailed(int code) {
        Logger.error(TAG, "onSelfJoinChannelFailed", "code", code);
        postMessageNow(1001);
    }

    @Override
    public void onSignalLogout(int code) {
        postMessageNow(1005);
    }

    @Override
    public void onReconnecting() {
        Logger.error(TAG, "onReconnecting");
        mActivated = false;
        RtcManager.setClientRole(2);
        resetUserAnchor(AppData.getUid());
        resetUserVolume(AppData.getUid());

        // send message
        VoiceEvent event = new VoiceEvent();
        event.setId(2108);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onReconnected() {
        Logger.error(TAG, "onReconnected");
        postMessageNow(1002);
    }

    @Override
    public void onUserChannelJoined(String account) {
        Logger.error(TAG, "onUserChannelJoined", "account", account);
        // update state
        int userId = StringUtils.parseInt(account);
        if (userId > 0 && !isSelf(userId)) {
            if (userId == mOwnerId) {
                mAnchorArr.put(userId, true);
            }
            mGuestList.add(userId);

            // event notify
            VoiceEvent event = new VoiceEvent();
            event.setId(2114);
            event.put("userId", userId);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onUserChannelLeaved(String account) {
        Logger.error(TAG, "onUserChannelLeaved", "account", account);
        // update state
        int userId = StringUtils.parseInt(account);
        if (userId > 0 && !isSelf(userId)) {
            if (userId == mOwnerId) {
                mAnchorArr.delete(userId);
            }
            mGuestList.remove((Integer) userId);
            resetUserSeat(userId);
            resetUserVolume(userId);
            resetUserAnchor(userId);

            // event notify
            VoiceEvent event = new VoiceEvent();
            event.setId(2115);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onChannelUserList(String[] array) {
        Logger.error(TAG, "onChannelUserList", "array", array);
        if (mGuestList != null) {
            mGuestList.clear();
            for (String guest : array) {
                int userId = StringUtils.parseInt(guest);
                mGuestList.add(0, userId);
            }
        }

        // event notify
        VoiceEvent event = new VoiceEvent();
        event.setId(2111);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onReceiveInstantMessage(String account, String message) {
        Logger.error(TAG, "onReceiveChannelMessage", "account", account, "msg", message);
        VoiceLiveMessage liveMessage = new VoiceLiveMessage(message);
        if (isCurrent(liveMessage.getChannel())) {
            onReceiveMessage(liveMessage);
        }
    }

    @Override
    public void onReceiveChannelMessage(String account, String message) {
        Logger.error(TAG, "onReceiveChannelMessage", "account", account, "msg", message);
        VoiceLiveMessage liveMessage = new VoiceLiveMessage(message);
        onReceiveMessage(liveMessage);
    }

    private void onReceiveMessage(VoiceLiveMessage message) {
        // channel state
        if (message.getCmd() != 0) {
            onChannelEvent(message);
        }
        switch (message.getType()) {
            case 4:
                onChannelMessage(message);

                if (!isSelf(message.getFrom())) {
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2117);
                    event.setObj(message);
                    EventBus.getDefault().post(event);
                }
                break;
            case 2:
            case 3:
            case 1:
                onChannelMessage(message);
                break;
        }
    }

    private void onChannelMessage(VoiceLiveMessage message) {
        // Newest messages go to index 0, so the list reads newest first.
        mMessageList.add(0, message);
        VoiceEvent event = new VoiceEvent();
        event.setId(2116);
        EventBus.getDefault().post(event);
    }

    private void onChannelEvent(VoiceLiveMessage message) {
        Logger.error(TAG, "onChannelEvent", "message", message.toString());
        // Messages from this user are ignored, which is why every sending method updates local
        // state itself.
        if (!isSelf(message.getFrom())) {
            switch (message.getCmd()) {
                case 1:
                    // A missing or non-positive index is skipped, so a malformed cmd 1 changes
                    // nothing.
                    int seat = JsonUtils.getInt(message.getExtend(), "index");
                    if (seat > 0) {
                        resetUserSeat(message.getFrom());
                        resetUserVolume(message.getFrom());
                        updateSeatUser(seat, message.getFrom());
                        VoiceEvent event = new VoiceEvent();
                        event.setId(2112);
                        EventBus.getDefault().post(event);
                    }
                    break;
                case 2:
                    resetUserSeat(message.getFrom());
                    resetUserVolume(message.getFrom());
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2112);
                    EventBus.getDefault().post(event);
                    break;
                case 5:
                    if (!isUserSilent(AppData.getUid())) {
                        VoiceEvent inviteEvent = new VoiceEvent();
                        inviteEvent.setId(2118);
                        inviteEvent.put("from", message.getFrom());
                        EventBus.getDefault().post(inviteEvent);
                    }
                    break;
                case 6:
                    // The kicked user drops itself to audience and gets event 2119; every receiver
                    // also frees that user's seat and volume and refreshes seats with 2112.
                    int userId = JsonUtils.getInt(message.getExtend(), "uid");
                    if (userId > 0) {
                        if (userId == AppData.getUid()) {
                            RtcManager.setClientRole(2);
                            // event notify
                            VoiceEvent kickEvent = new VoiceEvent();
                            kickEvent.setId(2119);
                            kickEvent.put("from", message.getFrom());
                            EventBus.getDefault().post(kickEvent);
                        }
                        resetUserSeat(userId);
                        resetUserVolume(userId);
                        // event notify
                        VoiceEvent event1 = new VoiceEvent();
                        event1.setId(2112);
                        EventBus.getDefault().post(event1);
                    }
                    break;
                case 4:
                    // Only the owner or an admin (roles 1 to 3, as on the user card) may remove a
                    // user; the sender's role is asked of the server first.
                    VoiceRoomApi.getUserRole((success, role) -> {
                        if (role > 0 && role < 4) {
                            // update
                            SignalManager.getInstance().leaveChannel();
                            RtcManager.leaveChannel();
                            // event
                            VoiceEvent kickEvent = new VoiceEvent();
                            kickEvent.setId(2120);
                            kickEvent.put("from", message.getFrom());
                            EventBus.getDefault().post(kickEvent);
                        }
                    }, message.getFrom());
                    break;
                case 7:
                    // The role applies to this client, since cmd 7 is sent only to the target
                    // user; a missing room info still posts 2126.
                    int role = JsonUtils.getInt(message.getExtend(), "role");
                    if (mRoomInfo != null) {
                        mRoomInfo.setRole(role);
                        if (role == 0) {
                            mRoomInfo.setJoin(false);
                        }
                    }
                    // event
                    VoiceEvent roleEvent = new VoiceEvent();
                    roleEvent.setId(2126);
                    roleEvent.put("role", role);
                    EventBus.getDefault().post(roleEvent);
                    break;
                case 9:
                    // Mirrors setUserSilent: a positive state silences and unseats the user,
                    // otherwise silence is lifted. The target itself gets event 2139 with the
                    // state, others get 2112.
                    if (!StringUtils.isEmpty(message.getExtend())) {
                        JSONObject json = JsonUtils.toJsonObj(message.getExtend());
                        if (json != null) {
                            int uid = json.optInt("uid");
                            int state = json.optInt("state");

                            if (state > 0) {
                                mSilentArr.put(uid, true);
                                resetUserSeat(uid);
                                resetUserVolume(uid);

                                if (isSelf(uid)) {
                                    RtcManager.setClientRole(2);

                                    VoiceEvent silentEvent = new VoiceEvent();
                                    silentEvent.setId(2139);
                                    silentEvent.put("from", message.getFrom());
                                    silentEvent.put("state", state);
                                    EventBus.getDefault().post(silentEvent);
                                } else {
                                    VoiceEvent silentEvent = new VoiceEvent();
                                    silentEvent.setId(2112);
                                    EventBus.getDefault().post(silentEvent);
                                }
                            } else {
                                mSilentArr.delete(uid);
                                if (isSelf(uid)) {
                                    VoiceEvent silentEvent = new VoiceEvent();
                                    silentEvent.setId(2139);
                                    silentEvent.put("from", message.getFrom());
                                    silentEvent.put("state", state);
                                    EventBus.getDefault().post(silentEvent);
                                } else {
                                    VoiceEvent silentEvent = new VoiceEvent();
                                    silentEvent.setId(2112);
                                    EventBus.getDefault().post(silentEvent);
                                }
                            }
                        }
                    }
                    break;
                case 8:
                    VoiceEvent bubbleEvent = new VoiceEvent();
                    bubbleEvent.setId(2135);
                    EventBus.getDefault().post(bubbleEvent);
                    break;
                case 10:
                    int theme = JsonUtils.getInt(message.getExtend(), "theme");
                    if (mRoomInfo != null) {
                        mRoomInfo.setThemeId(theme);

                        VoiceEvent themeEvent = new VoiceEvent();
                        themeEvent.setId(2128);
                        EventBus.getDefault().post(themeEvent);
                    }
                    break;
                case 11:
                    // Mirrors updateRoomMic and posts no event.
                    int mic = JsonUtils.getInt(message.getExtend(), "mic");
                    if (mRoomInfo != null) {
                        mRoomInfo.setMic(mic);
                    }
                    break;
            }
        }
    }

    /**
     * The channel field is not set here; receivers of channel messages do not check it.
     */
    private void sendRoomMessage(VoiceLiveMessage message) {
        String msg = message.toString();
        SignalManager.getInstance().sendMessage(getChannelId(), msg);
    }

    /**
     * Stamps the room's channel so the receiver's onReceiveInstantMessage filter accepts it.
     */
    private void sendInstantMessage(int uid, VoiceLiveMessage message) {
        message.setChannel(getChannelId());
        String msg = message.toString();
        SignalManager.getInstance().sendMessage(uid, msg);
    }

    /**
     * Added only when the list is empty, so a rejoin that keeps old messages adds no second
     * welcome; it is local and never sent.
     */
    private void addWelcomeMessage() {
        if (mMessageList.isEmpty()) {
            VoiceLiveMessage message = new VoiceLiveMessage();
            message.setFrom(AppData.getUid());
            message.setType(1);
            message.setContent(JsonUtils.buildJson("text", 1).toString());
            mMessageList.add(0, message);
        }
    }

    private void removeMessage(int action) {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(action);
        }
    }

    /**
     * Removing first keeps at most one pending copy of each action.
     */
    private void postMessageNow(int action) {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(action);
            mMainHandler.sendEmptyMessage(action);
        }
    }

    /**
     * Same one-copy rule as postMessageNow, now with a delay; a second call restarts the wait.
     */
    private void postMessageDelayed(int action, long timeout) {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(action);
            mMainHandler.sendEmptyMessageDelayed(action, timeout);
        }
    }

    // Callback
    private IRtcEngineEventHandler mRtcHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.error(TAG, "onJoinChannelSuccess", "channel", channel, "uid", uid);
            if (uid == mOwnerId) {
                mAnchorArr.put(uid, true);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.error(TAG, "onRejoinChannelSuccess", "channel", channel, "uid", uid);
            if (uid == mOwnerId) {
                mAnchorArr.put(uid, true);
            }
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            Logger.error(TAG, "onClientRoleChanged", "oldRole", oldRole, "newRole", newRole);
            if (newRole == 1) {
                mAnchorArr.put(AppData.getUid(), true);
                VoiceEvent event = new VoiceEvent();
                event.setId(2112);
                EventBus.getDefault().post(event);
            } else {
                mAnchorArr.put(AppData.getUid(), false);
                VoiceEvent event = new VoiceEvent();
                event.setId(2112);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger.error(TAG, "onUserJoined", "uid", uid, "elapsed", elapsed);
            resetUserMute(uid);

            RtcManager.muteRemoteAudio(uid, false);
            mAnchorArr.put(uid, true);
            VoiceEvent event = new VoiceEvent();
            event.setId(2112);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Logger.error(TAG, "onUserOffline", "uid", uid, "reason", reason);
            resetUserAnchor(uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            Logger.error(TAG, "onLeaveChannel");
            resetUserAnchor(AppData.getUid());
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            updateAudioVolume(speakers, totalVolume);
            VoiceEvent event = new VoiceEvent();
            event.setId(2113);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onAudioMixingFinished() {
            Logger.error(TAG, "onAudioMixingFinished");
            mMusicState = 0;
            playNextMusic();

            VoiceEvent event = new VoiceEvent();
            event.setId(2130);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            Logger.error(TAG, "onAudioRouteChanged", "routing", routing);
            VoiceEvent event = new VoiceEvent();
            event.setId(2145);
            event.put("routing", routing);
            EventBus.getDefault().post(event);
        }
    };

    /**
     * Rebuilds the whole map each time, so users who stopped speaking vanish. Example: speakers
     * {uid 0, 80} and {uid 1234, 50} with total 60 store the local user at 60 and 1234 at 50.
     */
    private void updateAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        if (mVolumeArr != null) {
            mVolumeArr.clear();
            if (speakers != null && speakers.length > 0) {
                for (IRtcEngineEventHandler.AudioVolumeInfo speaker : speakers) {
                    // uid 0 is the local user
                    if (speaker.uid == 0) {
                        mVolumeArr.put(AppData.getUid(), totalVolume);
                    } else {
                        mVolumeArr.put(speaker.uid, speaker.volume);
                    }
                }
            }
        }
    }

    /**
     * The owner's seat is never freed here, and only the first seat found is cleared; it is set to
     * 0 (free), never back to -1 (locked).
     */
    private void resetUserSeat(int userId) {
        Logger.error(TAG, "resetUserSeat", "userId", userId);
        if (userId > 0 && userId != mOwnerId) {
            int index = mSeatArr.indexOfValue(userId);
            if (index >= 0) {
                int seat = mSeatArr.keyAt(index);
                mSeatArr.put(seat, 0);
            }
        }
    }

    private void resetUserVolume(int userId) {
        Logger.error(TAG, "resetUserVolume", "userId", userId);
        if (userId > 0) {
            mVolumeArr.delete(userId);
        }
    }

    private void resetUserMute(int userId) {
        Logger.error(TAG, "resetUserMute", "userId", userId);
        if (userId > 0) {
            mMutedArr.delete(userId);
        }
    }

    private void resetUserAnchor(int userId) {
        Logger.error(TAG, "resetUserAnchor", "userId", userId);
        if (userId > 0) {
            mAnchorArr.delete(userId);
        }
    }

    /**
     * Runs on the main looper, so listener callbacks arrive on the UI thread. Being a static
     * nested class, it holds no reference to the room, and the SoftReference lets the listener be
     * collected.
     */
    private static class VoiceRoomMainHandler extends Handler {
        private SoftReference<VoiceRoomListener> mRoomListener;

        public VoiceRoomMainHandler(VoiceRoomListener listener) {
            super(Looper.getMainLooper());
            mRoomListener = new SoftReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.error(TAG, "handleMessage", "msg", msg.what);
            // 1001 reports enter failure, 1005 disconnect, 1002 reconnection, 1003 a ranking
            // refresh and 1004 a silence refresh; each checks the listener first because it may
            // have been collected.
            switch (msg.what) {
                case 1001:
                    VoiceRoomListener listener = mRoomListener.get();
                    if (listener != null) {
                        listener.onEnterRoomFailed();
                    }
                    // route message
                    VoiceEvent event = new VoiceEvent();
                    event.setId(2106);
                    EventBus.getDefault().post(event);
                    break;
                case 1005:
                    VoiceRoomListener disconnectListener = mRoomListener.get();
                    if (disconnectListener != null) {
                        disconnectListener.onRoomDisconnect();
                    }
                    // route message
                    VoiceEvent disconnectEvent = new VoiceEvent();
                    disconnectEvent.setId(2110);
                    EventBus.getDefault().post(disconnectEvent);
                    break;
                case 1002:
                    VoiceRoomListener reconnectListener = mRoomListener.get();
                    if (reconnectListener != null) {
                        reconnectListener.onRoomReconnected();
                    }
                    break;
                case 1003:
                    VoiceRoomListener rankingListener = mRoomListener.get();
                    if (rankingListener != null) {
                        rankingListener.updateRoomRanking();
                    }
                    // Reschedules itself every ten minutes until onExitRoom clears the handler;
                    // postMessageNow(1003) removes the pending copy first, so restarting never
                    // runs two loops.
                    sendEmptyMessageDelayed(1003, RANKING_DURATION);
                    break;
                case 1004:
                    VoiceRoomListener silentListener = mRoomListener.get();
                    if (silentListener != null) {
                        silentListener.updateRoomSilent();
                    }
                    break;
            }
        }
    }
}
