/*
 * Plays gift effects in a voice room. Each gift gets a "belt" banner in a container view, showing
 * giver, recipient, gift icon and a running count. Gifts whose item names an animation also get a
 * full-screen SVGA animation. Messages are queued once the user cache check for giver and target
 * succeeds, and a queued message starts only when no belt is showing and no SVGA is playing. A
 * belt slides in, pulses its count, waits 2 s, then slides out. During the wait, matching single
 * gifts or the gift's own count steps add to the count and restart the wait. init and setBox must
 * both run before onStarted, onStopped or post.
 */
package com.zennono.hula.live.voiceLive.tools;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONObject;

public class AnimationEmitter {
    /**
     * Belt phases. Only NONE lets playNext start a new belt, and only WAIT lets an arriving
     * message merge into the current one.
     */
    private static final int BELT_STATE_NONE = 0;
    private static final int BELT_STATE_SHOW = 1;
    private static final int BELT_STATE_WAIT = 2;
    private static final int BELT_STATE_MOVE = 3;
    /**
     * Durations in milliseconds: slide-in 300, hold 2000, count pulse 200, slide-out 1000.
     */
    private static final long BELT_SHOW_TIME = 300;
    private static final long BELT_WAIT_TIME = 2000;
    private static final long BELT_BLOW_TIME = 200;
    private static final long BELT_MOVE_TIME = 1000;

    private ViewGroup mViewGroup;
    private Handler mHandler;
    private int mAnimState = BELT_STATE_NONE;
    private boolean mAnimPlaying;
    private boolean mPaused;
    private LinkedList<VoiceLiveMessage> mQueue;
    /**
     * These describe the belt on screen. mNumber is the gift count, mRadix is the count currently
     * shown, and mGrowing is the step added after each pulse, with 0 meaning no automatic growth.
     */
    private int mGiver;
    private int mTarget;
    private int mItemId;
    private int mRadix;
    private int mGrowing;
    private int mNumber;
    private SVGAParser mParser;
    private SVGAImageView mAnimView;

    /**
     * The Handler binds to the calling thread's looper, and mWaitRunnable runs there and touches
     * views. The SVGA view plays each animation once and clears after stopping, and its callback
     * advances the queue.
     */
    public void init(SVGAImageView animView) {
        mHandler = new Handler();
        mParser = new SVGAParser(animView.getContext());
        mQueue = new LinkedList<>();
        mAnimView = animView;
        mAnimView.setLoops(1);
        mAnimView.setClearsAfterStop(true);
        mAnimView.setCallback(mAnimCallback);
    }

    public void setBox(ViewGroup groupView) {
        mViewGroup = groupView;
    }

    /**
     * Accepts messages again and starts from a blank state. Any pending wait, belt views, SVGA
     * playback and queued messages are dropped.
     */
    public void onStarted() {
        mPaused = false;

        clearAnimation();
        mHandler.removeCallbacks(mWaitRunnable);
        mViewGroup.removeAllViews();
        mAnimView.stopAnimation();
        mAnimView.setVisibility(View.GONE);
        mQueue.clear();
        resetState();
    }

    public void onStopped() {
        // mPaused is set first, so any animation listener, wait runnable or parse completion that
        // reaches this emitter afterwards does nothing.
        mPaused = true;

        clearAnimation();
        mHandler.removeCallbacks(mWaitRunnable);
        mViewGroup.removeAllViews();
        mAnimView.stopAnimation();
        mAnimView.setVisibility(View.GONE);
        mQueue.clear();
        resetState();
    }

    private void resetState() {
        mAnimState = BELT_STATE_NONE;
        mAnimPlaying = false;
        mGiver = 0;
        mTarget = 0;
        mItemId = 0;
        mRadix = 0;
        mGrowing = 0;
        mNumber = 0;
    }

    private void clearAnimation() {
        int count = mViewGroup.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = mViewGroup.getChildAt(i);
                view.clearAnimation();
            }
        }
    }

    /**
     * Ignored while paused. The message joins the queue only when the cache check for giver and
     * target reports success; otherwise it is dropped.
     */
    public void post(VoiceLiveMessage message) {
        if (!mPaused) {
            int userId = message.getFrom();
            int targetId = JsonUtils.getInt(message.getExtend(), "target");
            Cache.getUserRepository().checkList(success -> {
                if (success) {
                    mQueue.offer(message);
                    // While a belt waits, the message may merge into it. playNext is skipped here
                    // because it refuses whenever the state is not NONE.
                    if (mAnimState == BELT_STATE_WAIT) {
                        checkNextBelt(true);
                        return;
                    }
                    playNext();
                }
            }, userId, targetId);
        }
    }

    /**
     * Belt and SVGA start together. Each ending path (belt slide-out, SVGA finish, parse error)
     * calls back here, and this call waits until both have ended.
     */
    private void playNext() {
        if (mAnimState == BELT_STATE_NONE && !mAnimPlaying) {
            VoiceLiveMessage message = mQueue.poll();
            if (message != null) {
                parseMessage(message);
                showGiftBelt();
                playAnimation();
            }
        }
    }

    /**
     * Sets how the count climbs over seven pulses. A count of 1 shows 1 with no growth. A count of
     * 14 is divisible by 7, so radix and step are both 2, and the belt shows 2, 4, ... 14. A count
     * of 10 starts at 4 with step 1 and shows 4, 5, ... 10.
     */
    private void parseMessage(VoiceLiveMessage message) {
        mGiver = message.getFrom();
        mTarget = JsonUtils.getInt(message.getExtend(), "target");

        JSONObject obj = JsonUtils.toJsonObj(message.getContent());
        if (obj != null) {
            mItemId = obj.optInt("iid");
            mNumber = obj.optInt("count");
            if (mNumber == 1) {
                mRadix = 1;
                mGrowing = 0;
            } else if (mNumber % 7 == 0) {
                mRadix = mNumber / 7;
                mGrowing = mRadix;
            } else {
                mGrowing = 1;
                mRadix = mNumber - 6;
            }
        }
    }

    /**
     * parabolic is false after each count pulse and true when a message arrives during WAIT.
     * Growth adds mGrowing while the shown count is below mNumber; once it is reached, nothing
     * happens and the posted wait runs out. Merging applies only to belts with mGrowing 0 and
     * checks just the queue head. A head with the same giver, target and item and a count of 1 is
     * removed and adds 1 to the shown count, and that message never gets its own belt or SVGA
     * playback.
     */
    private void checkNextBelt(boolean parabolic) {
        if (mGrowing > 0 && !parabolic) {
            if (mRadix < mNumber) {
                mRadix += mGrowing;
                jointNextBelt();
            }
        } else if (mGrowing == 0) {
            VoiceLiveMessage message = mQueue.peek();
            if (message != null) {
                int giver = message.getFrom();
                int target = JsonUtils.getInt(message.getExtend(), "target");
                JSONObject obj = JsonUtils.parseJsonObj(message.getContent());
                int itemId = obj.optInt("iid");
                int count = obj.optInt("count");
                if (giver == mGiver && target == mTarget && itemId == mItemId && count == 1) {
                    mQueue.remove(message);
                    mRadix += count;
                    jointNextBelt();
                }
            }
        }
    }

    /**
     * Child 0 is the only belt, since a new one is added only in state NONE and slide-out removes
     * all views. The pending wait is cancelled, and the pulse's end listener posts a fresh one.
     */
    private void jointNextBelt() {
        TextView numberView = mViewGroup.getChildAt(0).findViewById(R.id.voice_room_gift_float_number_view);
        numberView.setText(StringUtils.format(R.string.number_content, mRadix));

        mHandler.removeCallbacks(mWaitRunnable);
        blowGiftBelt();
    }

    /**
     * Slides in from one full width off the start side, -1 in LTR and +1 in RTL, to its layout
     * position. The end listener then pulses the count.
     */
    private void showGiftBelt() {
        mAnimState = BELT_STATE_SHOW;

        View view = buildGiftBelt();
        float from = ApolloUtils.isRtl() ? 1f : -1f;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
        );
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(mShowListener);
        animation.setDuration(BELT_SHOW_TIME);
        view.startAnimation(animation);
    }

    /**
     * Inflating against the container without attaching yields layout params from it before
     * addView. An uncached giver leaves avatar, name and medal as inflated.
     */
    private View buildGiftBelt() {
        Context context = mViewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_room_float_gift_layout, mViewGroup, false);
        ImageView avatarView = view.findViewById(R.id.voice_room_gift_float_avatar_iv);
        TextView nameView = view.findViewById(R.id.voice_room_gift_float_name_tv);
        ImageView medalView = view.findViewById(R.id.voice_room_gift_float_medal_view);
        TextView targetView = view.findViewById(R.id.voice_room_gift_float_target_tv);
        ImageView giftView = view.findViewById(R.id.voice_room_gift_float_icon_view);
        TextView numberView = view.findViewById(R.id.voice_room_gift_float_number_view);

        UserObject giver = Cache.getUserRepository().get(mGiver);
        if (giver != null) {
            ImageLoader.loadNormal(avatarView.getContext(), giver.getAvatarUrl(), avatarView);
            VoiceRoomViews.setVoiceRoomUserVipName(nameView, giver);
            VoiceRoomViews.setVoiceRoomUserMedal(medalView, giver.getVip());
        }

        UserObject target = Cache.getUserRepository().get(mTarget);
        targetView.setText(Users.getName(target));

        Item item = ItemDBManager.getInstance().getItem(mItemId);
        if (item != null) {
            ImageLoader.load(context, item.getIcon("icon1"), "_256x256", giftView);
        }
        numberView.setText(StringUtils.format(R.string.number_content, mRadix));

        mViewGroup.addView(view);
        return view;
    }

    /**
     * Only items whose extend holds an "animation" name play. mAnimPlaying is raised before
     * parsing so playNext waits, and onFinished or onError clears it. Without an animation the
     * flag stays false and only the belt gates the queue.
     */
    private void playAnimation() {
        if (!mPaused) {
            Item item = ItemDBManager.getInstance().getItem(mItemId);
            if (item != null) {
                String data = item.getExtend("animation");
                if (!StringUtils.isEmpty(data)) {
                    URL url = getAnimationUrl(data);
                    if (url != null) {
                        mAnimPlaying = true;
                        mParser.parse(url, new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                if (!mPaused) {
                                    mAnimView.setVisibility(View.VISIBLE);
                                    SVGADrawable drawable = new SVGADrawable(videoItem);
                                    mAnimView.setImageDrawable(drawable);
                                    mAnimView.startAnimation();
                                }
                            }

                            @Override
                            public void onError() {
                                // A failed parse releases the gate, so the queue advances once the
                                // belt has also ended.
                                mAnimPlaying = false;
                                if (!mQueue.isEmpty()) {
                                    playNext();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The URL is the download base plus "/" plus the name. A malformed result returns null, and
     * playAnimation then skips the effect.
     */
    private URL getAnimationUrl(String name) {
        try {
            return new URL(Server.getDownloadUrl() + "/" + name);
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Slides out by its own width toward the end side, +1 in LTR and -1 in RTL, accelerating over
     * one second.
     */
    private void moveGiftBelt() {
        View view = mViewGroup.getChildAt(0);
        if (view != null) {
            float toLeft = ApolloUtils.isRtl() ? -1f : 1f;
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toLeft,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0
            );
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(mMoveListener);
            animation.setDuration(BELT_MOVE_TIME);
            view.startAnimation(animation);
        }
    }

    /**
     * Grows the count text to 1.8 times over 200 ms. The pivot is the start edge and the vertical
     * centre, so it expands toward the end side. Without fillAfter the text returns to normal size
     * afterwards.
     */
    private void blowGiftBelt() {
        View view = mViewGroup.getChildAt(0);
        if (view != null) {
            View numberView = view.findViewById(R.id.voice_room_gift_float_number_view);
            float px = ApolloUtils.isRtl() ? 1f : 0f;
            ScaleAnimation animation = new ScaleAnimation(
                    1f, 1.8f, 1f, 1.8f,
                    Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, 0.5f
            );
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(mBlowListener);
            animation.setDuration(BELT_BLOW_TIME);
            numberView.startAnimation(animation);
        }
    }

    /**
     * Replaces any pending wait with a fresh 2 s one, so each pulse extends the belt's hold.
     */
    private void resetWaitState() {
        mHandler.removeCallbacks(mWaitRunnable);
        mHandler.postDelayed(mWaitRunnable, BELT_WAIT_TIME);
    }

    /**
     * Drops the finished SVGA drawable and hides the view, then requests a garbage collection.
     */
    private void release() {
        if (mAnimView != null) {
            mAnimView.setImageDrawable(null);
            mAnimView.setVisibility(View.GONE);
        }

        System.gc();
    }

    /**
     * Runs after 2 s without another pulse. In MOVE, new messages only queue, since neither
     * merging nor playNext accepts them.
     */
    private Runnable mWaitRunnable = () -> {
        if (!mPaused) {
            mAnimState = BELT_STATE_MOVE;
            moveGiftBelt();
        }
    };

    /**
     * The first pulse follows the slide-in.
     */
    private SimpleAnimationListener mShowListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!mPaused) {
                blowGiftBelt();
            }
        }
    };

    /**
     * State and wait timer are set before checkNextBelt, so that a growth or merge step can cancel
     * this timer through jointNextBelt.
     */
    private SimpleAnimationListener mBlowListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!mPaused) {
                mAnimState = BELT_STATE_WAIT;
                resetWaitState();
                checkNextBelt(false);
            }
        }
    };

    /**
     * Clears the belt's fields and state, removes the belt view, then tries the next message,
     * which still waits if an SVGA is playing.
     */
    private SimpleAnimationListener mMoveListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!mPaused) {
                mItemId = 0;
                mGiver = 0;
                mTarget = 0;
                mRadix = 0;
                mGrowing = 0;
                mNumber = 0;
                mAnimState = BELT_STATE_NONE;

                mViewGroup.removeAllViews();
                if (!mQueue.isEmpty()) {
                    playNext();
                }
            }
        }
    };

    /**
     * Only onFinished acts: it releases the drawable and, if this emitter started the playback,
     * clears the gate and advances the queue.
     */
    private SVGACallback mAnimCallback = new SVGACallback() {
        @Override
        public void onPause() {
        }

        @Override
        public void onFinished() {
            release();
            if (mAnimPlaying) {
                mAnimPlaying = false;
                if (!mQueue.isEmpty()) {
                    playNext();
                }
            }
        }

        @Override
        public void onRepeat() {
        }

        @Override
        public void onStep(int i, double v) {
        }
    };
}
