package com.zennono.hula.live.barrage;

/**
 * One barrage line: type 1 a VIP entered (uid, vip), type 2 a gift sent in a room (uid to target,
 * rid, gift, count).
 */
public class BarrageItem {

    private int mType;
    private int mUid;
    private int mVip;
    private int mTarget;
    private int mRid;
    private int mGift;
    private int mCount;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public int getVip() {
        return mVip;
    }

    public void setVip(int vip) {
        mVip = vip;
    }

    public int getTarget() {
        return mTarget;
    }

    public void setTarget(int target) {
        mTarget = target;
    }

    public int getRid() {
        return mRid;
    }

    public void setRid(int rid) {
        mRid = rid;
    }

    public int getGift() {
        return mGift;
    }

    public void setGift(int gift) {
        mGift = gift;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
