package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The user's state in one quest: {qid, state, progress}. State 3 is done with the reward not
 * taken yet; quests in state 4 are not listed.
 */
public class UserQuestData {

    private int mQid;
    private int mState;
    private int mProgress;

    public UserQuestData(JSONObject json) {
        mQid = json.optInt("qid");
        mState = json.optInt("state");
        mProgress = json.optInt("progress");
    }

    public int getQid() {
        return mQid;
    }

    public int getState() {
        return mState;
    }

    public int getProgress() {
        return mProgress;
    }

}
