/*
 * Plays a message alert as sound, vibration, both or nothing, and allows at most one alert every
 * 30 seconds. getInstance returns one shared instance. play() clears queued tasks on a main-thread
 * Handler and posts a new one. That task checks the time window, then the per-chat mute and the
 * do-not-disturb slot, and finally picks the alert mode from the user's message settings. The
 * last-alert time and the dumb flag are shared by all callers, and while dumb is set play() posts
 * nothing.
 */
package com.zennono.hula.core.tools;

import android.os.Handler;
import android.os.Looper;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.UserSetting;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;

import org.json.JSONObject;

/**
 * @desc : 消息提醒器(声音/震动)
 */

public class Prompter {
    /**
     * Minimum gap between two alerts in milliseconds: 30 * 1000 = 30000.
     */
    private final static int DURATION = 30 * 1000;//播报间隔
    /**
     * Bound to the main looper, so every alert task runs on the UI thread whichever thread calls
     * play().
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0, so the first alert after start always passes the time check.
     */
    private long mLastTime;
    private boolean mDumb;

    /**
     * Holder is loaded only when getInstance first runs, and the JVM initializes it once, which
     * creates the single instance lazily.
     */
    private static class Holder {
        private final static Prompter INSTANCE = new Prompter();
    }

    Prompter() {

    }

    public static Prompter getInstance() {
        return Holder.INSTANCE;
    }

    private long getLastTime() {
        return mLastTime;
    }

    private void setLastTime(long lastTime) {
        mLastTime = lastTime;
    }

    public boolean isDumb() {
        return mDumb;
    }

    public void setDumb(boolean dumb) {
        mDumb = dumb;
    }

    /**
     * With a null target isFree() returns false, so only the time window and do-not-disturb can
     * stop the alert.
     */
    public void play() {
        play(null, 0);
    }

    public void play(final String targetId, final int targetType) {
        if (mDumb) {
            return;
        }
        // Removes any alert task still queued, so calls that arrive before the main thread runs
        // them leave only one task.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(() -> {
            // The time is stored before the mute and do-not-disturb checks, so a suppressed alert
            // still opens a new window. Example: an alert at t=0, then a call at t=31000 passes
            // and stores 31000; a call at t=50000 returns because 19000 is not over 30000.
            if (System.currentTimeMillis() - getLastTime() > DURATION) {
                setLastTime(System.currentTimeMillis());
            } else {
                return;
            }
            if (isFree(targetId, targetType) || isDnd()) {
                return;
            }
            String notifyType = getNotifyType();
            // Any unknown value falls to the default branch with BOTH, so it plays sound and
            // vibrates.
            switch (notifyType) {
                case "NONE":
                    break;
                case "SOUND":
                    playSound();
                    break;
                case "VIBRATE":
                    vibrate();
                    break;
                case "BOTH":
                default:
                    playSound();
                    vibrate();
                    break;
            }
        });
    }

    /**
     * An absent or empty notifyType setting is treated as BOTH.
     */
    private String getNotifyType() {
        String type = UserSetting.getMessage().optString("notifyType");
        return StringUtils.isEmpty(type) ? "BOTH" : type;
    }

    private void playSound() {
        ApolloUtils.stopRingtone();
        ApolloUtils.playRingtone(App.getContext());
    }

    private void vibrate() {
        ApolloUtils.stopVibrate();
        ApolloUtils.startVibrate(App.getContext(), -1, 0L, 100L, 50L, 100L);
    }

    /**
     * True only when the settings hold a dnd object whose dndMode is above 0 and
     * TimeUtils.isInTimeSlot accepts its startTime and endTime. A missing settings object, a
     * missing dnd object or mode 0 means no do-not-disturb.
     */
    private boolean isDnd() {
        JSONObject message = UserSetting.getMessage();
        if (message != null) {
            JSONObject dnd = message.optJSONObject("dnd");
            if (dnd != null) {
                int dndMode = dnd.optInt("dndMode");
                if (dndMode > 0) {
                    return TimeUtils.isInTimeSlot(dnd.optInt("startTime"), dnd.optInt("endTime"));
                }
            }
        }
        return false;
    }

    /**
     * Only targetType 2 is looked up in the per-chat settings, by current uid and target id. Any
     * other type, or a null id, never counts as muted.
     */
    private boolean isFree(String targetId, int targetType) {
        if (targetId == null) {
            return false;
        }
        if (targetType == 2) {
            return ChatSettingDBManager.getInstance().isDnd(AppData.getUid(), targetId);
        }
        return false;
    }

}
