package com.zennono.hula.live.voiceLive.ui;

import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranking tab 1 of the current room (empty without a room).
 */
public class VoiceRoomRankingFragment1 extends VoiceRoomRankingFragment {

    @Override
    public List<RankingItemData> getRankingList() {
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        return room == null ? new ArrayList<>() : room.getRankingList1();
    }

    @Override
    public int getRankingHints() {
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        return room == null ? 0 : room.getRankingHints1();
    }

    @Override
    public int getSelfHints() {
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        return room == null ? 0 : room.getSelfHints1();
    }

    @Override
    public long getRankingTime() {
        IVoiceLiveRoom room = VoiceLiveManager.getInstance().getLiveRoom();
        return room == null ? 0 : room.getRankingTime1();
    }
}
