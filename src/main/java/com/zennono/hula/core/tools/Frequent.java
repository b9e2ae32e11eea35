package com.zennono.hula.core.tools;

import android.os.SystemClock;
import android.util.SparseArray;

import java.util.LinkedList;

/**
 * Rate limits per key. add(key, gap, period, count) allows an action at most once per gap ms
 * and at most count times per period ms; isFrequent(key) tells whether the action must wait now
 * and, if not, counts it.
 */
public class Frequent {

    private final SparseArray<Rule> mRules = new SparseArray<>();

    public void add(int key, long gap, long period, int count) {
        mRules.put(key, new Rule(gap, period, count));
    }

    /**
     * A key without a rule is never frequent.
     */
    public boolean isFrequent(int key) {
        Rule rule = mRules.get(key);
        return rule != null && rule.isFrequent(SystemClock.elapsedRealtime());
    }

    private static class Rule {
        final long mGap;
        final long mPeriod;
        final int mCount;
        final LinkedList<Long> mTimes = new LinkedList<>();

        Rule(long gap, long period, int count) {
            mGap = gap;
            mPeriod = period;
            mCount = count;
        }

        boolean isFrequent(long now) {
            while (!mTimes.isEmpty() && now - mTimes.getFirst() >= mPeriod) {
                mTimes.removeFirst();
            }
            if (!mTimes.isEmpty() && now - mTimes.getLast() < mGap) {
                return true;
            }
            if (mTimes.size() >= mCount) {
                return true;
            }
            mTimes.addLast(now);
            return false;
        }
    }
}
