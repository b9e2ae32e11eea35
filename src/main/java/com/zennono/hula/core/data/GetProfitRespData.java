package com.zennono.hula.core.data;

import org.json.JSONObject;

/**
 * The user's and the user's room's income: {userToday, userYesterday, userThisMonth,
 * userLastMonth, roomToday, roomYesterday, roomThisMonth, roomLastMonth}.
 */
public class GetProfitRespData extends BaseRespData {

    private int mUserToday;
    private int mUserYesterday;
    private int mUserThisMonth;
    private int mUserLastMonth;
    private int mRoomToday;
    private int mRoomYesterday;
    private int mRoomThisMonth;
    private int mRoomLastMonth;

    public int getUserToday() {
        return mUserToday;
    }

    public int getUserYesterday() {
        return mUserYesterday;
    }

    public int getUserThisMonth() {
        return mUserThisMonth;
    }

    public int getUserLastMonth() {
        return mUserLastMonth;
    }

    public int getRoomToday() {
        return mRoomToday;
    }

    public int getRoomYesterday() {
        return mRoomYesterday;
    }

    public int getRoomThisMonth() {
        return mRoomThisMonth;
    }

    public int getRoomLastMonth() {
        return mRoomLastMonth;
    }

    @Override
    protected void onParse(JSONObject json) {
        mUserToday = json.optInt("userToday");
        mUserYesterday = json.optInt("userYesterday");
        mUserThisMonth = json.optInt("userThisMonth");
        mUserLastMonth = json.optInt("userLastMonth");
        mRoomToday = json.optInt("roomToday");
        mRoomYesterday = json.optInt("roomYesterday");
        mRoomThisMonth = json.optInt("roomThisMonth");
        mRoomLastMonth = json.optInt("roomLastMonth");
    }

}
