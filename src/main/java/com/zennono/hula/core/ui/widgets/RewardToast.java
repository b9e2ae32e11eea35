/*
 * Shows queued reward notices in a full-screen overlay window on top of an activity, and the
 * overlay takes no touches. Each show call turns its input into a JSON string and adds it to a
 * queue. play takes one entry at a time and builds one row per JSON key. A chain of animation
 * callbacks then fades the rows in one after another while earlier rows slide upward, holds them
 * for a pause, and fades them out one by one. After that, next clears the rows and posts play for
 * the following entry. The overlay's child count marks whether an entry is in progress, and index
 * is the cursor that both animation chains share.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.simple.SimpleAnimationListener;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RewardToast {
    
    /**
     * Fade-in time of each row, in milliseconds.
     */
    private static final int DURATION1 = 300;
    /**
     * Duration in milliseconds of each upward slide of the rows already shown.
     */
    private static final int DURATION2 = 200;
    /**
     * Fade-out time of each row, in milliseconds.
     */
    private static final int DURATION3 = 200;
    /**
     * Pause in milliseconds between the last row finishing its fade-in and the first row starting
     * to fade out.
     */
    private static final int DELAYED = 1200;
    
    private Activity mActivity;
    private LayoutInflater mInflater;
    private WindowManager mManager;
    /**
     * Root of the overlay window. It is null until init inflates it, and null again after dismiss.
     */
    private ViewGroup mViewGroup;
    
    /**
     * FIFO queue of JSON reward strings waiting to be shown. show adds entries at the tail and
     * play takes them from the head.
     */
    private LinkedList<String> mReward;
    /**
     * Rows of the entry now on screen, one per JSON key, in the order the keys were iterated.
     */
    private List<RewardItem> mItemList;
    /**
     * Position of the row being animated. fadeIn and fadeOut both advance it and reset it to 0
     * once they pass the last row.
     */
    private int index;

    public RewardToast(Activity activity) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mManager = mActivity.getWindowManager();
        mReward = new LinkedList<>();
        mItemList = new ArrayList<>();
    }
    
    private void init() {
        // Runs only while no overlay is attached, because a non-null mViewGroup means the overlay has
        // already been inflated and added.
        if (mActivity == null || mActivity.isFinishing() || mViewGroup != null) {
            return;
        }
        
        // Inflated with no parent because the window manager becomes its parent through addView.
        mViewGroup = (ViewGroup) mInflater.inflate(R.layout.widgets_reward_toast_layout, null);
        
        // MATCH_PARENT in both directions makes the overlay cover the activity window, and the
        // TRANSLUCENT format keeps the area around the rows see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.TOP;
        params.format = PixelFormat.TRANSLUCENT;

        // These flags stop the overlay from taking focus or touches, so input still reaches the
        // activity below, and they keep the screen on while the overlay is attached.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        params.flags = flags;

        // Exceptions from addView are caught and printed, so show returns normally.
        try {
            mManager.addView(mViewGroup, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the reward type and amount from a JSON string under the given keys and forwards them
     * to showType. Missing keys read as 0, and a type of 0 matches no case, so nothing is queued.
     * Empty or unparseable data returns early.
     */
    public void show(String data, String typeKey, String amountKey) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        
        JSONObject reward = JsonUtils.toJsonObj(data);
        if (reward == null) {
            return;
        }
        showType(reward.optInt(typeKey), reward.optInt(amountKey));
    }
    
    // 1: gold, 2: diamond
    public void showType(int type, int num) {
        // Any type other than 1 or 2 is ignored and nothing is queued.
        switch (type) {
        case 1:
            show(num, 0);
            break;
        case 2:
            show(0, num);
            break;
        }
    }

    /**
     * Both keys are always written, so the entry gets a gold row and a diamond row even when one
     * count is 0. For example, show(50, 0) queues {"gold":50,"diamond":0}, which parse turns into
     * two rows.
     */
    public void show(int gold, int diamond) {
        JSONObject reward = new JSONObject();
        JsonUtils.putInt(reward, "gold", gold);
        JsonUtils.putInt(reward, "diamond", diamond);
        show(reward.toString());
    }
    
    /**
     * Queues the entry, then tries to play it. If an entry is already animating, play returns at
     * once and the new entry waits until next posts play again. An empty data string adds nothing
     * but still starts play when earlier entries are queued.
     */
    public void show(String data) {
        if (!StringUtils.isEmpty(data)) {
            mReward.offer(data);
        }
        
        if (mReward == null || mReward.isEmpty()) {
            return;
        }
        
        init();
        play();
    }
    
    /**
     * Removes the overlay from the window and forgets every queued and shown reward. A later show
     * call inflates a new overlay through init.
     */
    public void dismiss() {
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
            mManager.removeView(mViewGroup);
            mViewGroup = null;
        }
        if (mReward != null) {
            mReward.clear();
        }
        if (mItemList != null) {
            mItemList.clear();
        }
        index = 0;
    }
    
    /**
     * Starts the next queued entry only when the overlay exists and holds no rows. Rows present
     * means an entry is still running; next removes them before it posts play again.
     */
    private void play() {
        if (mViewGroup == null) {
            return;
        }
        
        if (mViewGroup.getChildCount() > 0) {
            return;
        }
        
        // With nothing left to show, the overlay is hidden but stays attached to the window.
        if (mReward.isEmpty()) {
            mViewGroup.setVisibility(View.GONE);
            return;
        }
        
        String reward = mReward.poll();
        JSONObject jsonObj = JsonUtils.toJsonObj(reward);
        
        // An entry that does not parse is taken off the queue with no rows built, and play ends
        // without starting another entry.
        if (jsonObj != null) {
            // Resets the cursor so fadeIn begins at the first row.
            index = 0;
            parse(jsonObj);
            createViews();

            mViewGroup.setVisibility(View.VISIBLE);
            fadeIn();
        }
    }

    /**
     * Rebuilds mItemList from the entry, with one RewardItem per key. Counts are read with optInt,
     * so a non-numeric value gives 0.
     */
    private void parse(JSONObject jsonObj) {
        if (mItemList == null) {
            return;
        }
        
        mItemList.clear();
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            RewardItem rewardItem = new RewardItem();
            rewardItem.setKey(key);
            rewardItem.setCount(jsonObj.optInt(key));
            mItemList.add(rewardItem);
        }
    }
    
    private void createViews() {
        if (mViewGroup == null) {
            return;
        }
        
        // Clears old rows so the overlay holds exactly the rows of this entry.
        mViewGroup.removeAllViews();
        
        for (RewardItem item : mItemList) {
            View view = mInflater.inflate(R.layout.item_reward_toast_layout, mViewGroup, false);
            ImageView revIconIv = (ImageView) view.findViewById(R.id.reward_toast_icon_iv);
            TextView revNameTv = (TextView) view.findViewById(R.id.reward_toast_name_tv);
            TextView revNumberTv = (TextView) view.findViewById(R.id.reward_toast_number_tv);
            
            // Keys other than gold, diamond and exp leave the icon and name as the item layout
            // defines them.
            initReward(revIconIv, revNameTv, item.getKey());
            revNumberTv.setText(StringUtils.format(R.string.number_prefix, item.getCount()));
            
            mViewGroup.addView(view);
            // Rows start hidden so fadeIn can reveal them one at a time.
            view.setVisibility(View.GONE);
        }
    }

    private void initReward(ImageView iconIv, TextView nameTv, String type) {
        if (StringUtils.isEmpty(type)) {
            return;
        }
        
        switch (type) {
        case "gold":
            iconIv.setImageResource(R.drawable.icon_item_gold);
            nameTv.setText(R.string.gold);
            break;
        case "diamond":
            iconIv.setImageResource(R.drawable.icon_item_diamond);
            nameTv.setText(R.string.diamonds);
            break;
            
        case "exp":
            iconIv.setImageResource(R.drawable.icon_item_exp);
            nameTv.setText(R.string.exp);
            break;
        }
    }
    
    /**
     * Fades in the row at index, and its end callback advances index and calls fadeIn again, so
     * the rows appear in sequence. When index has passed the last row, nothing is started and the
     * chain stops.
     */
    private void fadeIn() {
        if (mViewGroup == null) {
            return;
        }
        
        if (index < mViewGroup.getChildCount()) {
            final View view = mViewGroup.getChildAt(index);
            view.clearAnimation();
            view.setVisibility(View.VISIBLE);
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(DURATION1);
            alpha.setFillAfter(true);
            alpha.setInterpolator(new AccelerateInterpolator());
            alpha.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Sets the view's own alpha because translate replaces this alpha animation
                    // with a translate animation, which drops the fill-after opacity.
                    view.setAlpha(1);
                    
                    index ++;
                    fadeIn();
                    // Slides every row shown so far up by one step, while the newly started row
                    // fades in at its layout position.
                    translate();
                    
                    // After the last row, index goes back to 0 and fadeOut starts from the first
                    // row once DELAYED has passed.
                    if (index >= mItemList.size()) {
                        index = 0;
                        mViewGroup.postDelayed(() -> {
                            fadeOut();
                        }, DELAYED);
                    }
                }
            });
            view.startAnimation(alpha);
        }
    }
    
    /**
     * Moves each row from 0 to index - 1 up by 1.1 of its own height from its current offset.
     * Example with index 2: row 0 gets value 1.1 and moves from -1.1 to -2.2 heights, while row 1
     * gets value 0 and moves from 0 to -1.1. The rows thus stack upward above the row fading in.
     */
    public void translate() {
        if (mViewGroup == null) {
            return;
        }
        
        int lastIndex = index - 1;
        for (int i = 0; i <= lastIndex; i++) {
            float value = (lastIndex - i) * 1.1f;
            View view = mViewGroup.getChildAt(i);
            
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -value, 
                Animation.RELATIVE_TO_SELF, - (value + 1.1f));
            animation.setDuration(DURATION2);
            animation.setFillAfter(true);
            animation.setInterpolator(new LinearInterpolator());
            view.startAnimation(animation);
        }
    }
    
    /**
     * Fades out the row at index, then posts fadeOut for the following row. After the last row it
     * resets index and posts next.
     */
    private void fadeOut() {
        if (mViewGroup == null) {
            return;
        }
        
        if (index < mViewGroup.getChildCount()) {
            final View view = mViewGroup.getChildAt(index);
            view.clearAnimation();
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(DURATION3);
            alpha.setFillAfter(true);
            alpha.setInterpolator(new LinearInterpolator());
            alpha.setAnimationListener(new SimpleAnimationListener() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                    // Compares against mItemList rather than the child count; createViews makes
                    // one row for each item.
                    if (index + 1 >= mItemList.size()) {
                        index = 0;
                        mViewGroup.post(() -> {
                            next();
                        });
                    } else {
                        index ++;
                        mViewGroup.post(() -> {
                            fadeOut();
                        });
                    }
                }
            });
            view.startAnimation(alpha);
        }
    }
    
    /**
     * Removing all rows lets play pass its child-count check. play is posted rather than called so
     * it runs after the current animation callback returns.
     */
    private void next() {
        if (mItemList != null) {
            mItemList.clear();
        }
        
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
            mViewGroup.post(() -> {
                play();
            });
        }
    }
    
    /**
     * Holds one JSON key and its integer count for createViews.
     */
    private class RewardItem {
        
        private String key;
        private int count;
        
        public String getKey() {
            return key;
        }
        public void setKey(String key) {
            this.key = key;
        }
        public int getCount() {
            return count;
        }
        public void setCount(int count) {
            this.count = count;
        }
        
    }
    
}
