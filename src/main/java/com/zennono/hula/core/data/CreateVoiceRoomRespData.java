package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * Room creation reply: {result, rid, diamond, gold}, the new room and the balances after paying.
 */
public class CreateVoiceRoomRespData extends ResultRespData {

    private int mRid;
    private int mDiamond;
    private int mGold;

    public int getRid() {
        return mRid;
    }

    public int getDiamond() {
        return mDiamond;
    }

    public int getGold() {
        return mGold;
    }

    @Override
    protected void onParse(JSONObject json) {
        super.onParse(json);
        mRid = json.optInt("rid");
        mDiamond = json.optInt("diamond");
        mGold = json.optInt("gold");
    }

}
