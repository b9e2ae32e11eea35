/*
 * Drives a four-tab bottom bar whose views live in the host activity's layout, so init must run
 * before any other method. Each tab has a background, an icon and a label. setNormalState resets
 * all four tabs to their unchecked look, and switchFragment then marks one tab as checked.
 * onPageScrolled fades in the background and blends the label colour of the tab being scrolled
 * toward. Two tabs also have badges, whose count text and size are set by the red-point methods.
 */
package com.zennono.hula.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.R;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ColorUtils;
import com.zennono.hula.core.utils.ScreenUtils;

/**
 * 底部导航栏
 */
public class NavigationBar extends LinearLayout {

    /**
     * Page indices do not follow view suffixes: index 0 uses views 0, index 1 uses views 3, index
     * 2 uses views 1, and index 3 uses views 2.
     */
    private static final int INDEX_LOBBY = 0;
    private static final int INDEX_LIVE = 1;
    private static final int INDEX_MESSAGE = 2;
    private static final int INDEX_DYNAMIC = 3;

    private ImageView mNavBackView0;
    private ImageView mNavBackView1;
    private ImageView mNavBackView2;
    private ImageView mNavBackView3;

    private ImageView mNavImageView0;
    private ImageView mNavImageView1;
    private ImageView mNavImageView2;
    private ImageView mNavImageView3;

    private TextView mNavTextView0;
    private TextView mNavTextView1;
    private TextView mNavTextView2;
    private TextView mNavTextView3;

    /**
     * Count badges: suffix 1 belongs to the message tab and suffix 2 to the dynamic tab.
     */
    private TextView mNavPointView1;
    private TextView mNavPointView2;

    /**
     * Label colours, read from resources in init; onPageScrolled blends between them.
     */
    private int mNormalColor;
    private int mCheckedColor;

    private BaseActivity mActivity;

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Looks up every tab view through the activity rather than as children of this layout, so
     * those ids must exist in the activity's content view. One listener receives clicks from all
     * four tab containers.
     */
    public void init(BaseActivity activity, OnClickListener listener) {
        mActivity = activity;

        mCheckedColor = ContextCompat.getColor(mActivity, R.color.colorNavBarChecked);
        mNormalColor = ContextCompat.getColor(mActivity, R.color.colorNavBarNormal);

        mNavBackView0 = mActivity.findView(R.id.main_nav_back_iv0);
        mNavImageView0 = mActivity.findView(R.id.main_nav_icon_iv0);
        mNavTextView0 = mActivity.findView(R.id.main_nav_text_iv0);

        mNavBackView1 = mActivity.findView(R.id.main_nav_back_iv1);
        mNavImageView1 = mActivity.findView(R.id.main_nav_icon_iv1);
        mNavTextView1 = mActivity.findView(R.id.main_nav_desc_tv1);
        mNavPointView1 = mActivity.findView(R.id.main_nav_red_point_tv1);

        mNavBackView2 = mActivity.findView(R.id.main_nav_back_iv2);
        mNavImageView2 = mActivity.findView(R.id.main_nav_icon_iv2);
        mNavTextView2 = mActivity.findView(R.id.main_nav_desc_tv2);
        mNavPointView2 = mActivity.findView(R.id.main_nav_red_point_tv2);

        mNavBackView3 = mActivity.findView(R.id.main_nav_back_iv3);
        mNavImageView3 = mActivity.findView(R.id.main_nav_icon_iv3);
        mNavTextView3 = mActivity.findView(R.id.main_nav_desc_tv3);

        mActivity.findView(R.id.main_nav_view0).setOnClickListener(listener);
        mActivity.findView(R.id.main_nav_view1).setOnClickListener(listener);
        mActivity.findView(R.id.main_nav_view2).setOnClickListener(listener);
        mActivity.findView(R.id.main_nav_view3).setOnClickListener(listener);
    }

    /**
     * Gives every tab its normal icon and colour and a fully transparent background; callers pair
     * this with switchFragment to mark one tab.
     */
    public void setNormalState() {
        mNavImageView0.setImageResource(R.drawable.nav_game_normal);
        mNavImageView1.setImageResource(R.drawable.nav_message_normal);
        mNavImageView2.setImageResource(R.drawable.nav_dynamic_normal);
        mNavImageView3.setImageResource(R.drawable.nav_live_normal);

        mNavTextView0.setTextColor(mNormalColor);
        mNavTextView1.setTextColor(mNormalColor);
        mNavTextView2.setTextColor(mNormalColor);
        mNavTextView3.setTextColor(mNormalColor);

        mNavBackView0.setAlpha(0f);
        mNavBackView1.setAlpha(0f);
        mNavBackView2.setAlpha(0f);
        mNavBackView3.setAlpha(0f);
    }

    /**
     * Marks only the selected tab as checked and leaves the others unchanged. An index outside 0
     * to 3 changes nothing.
     */
    public void switchFragment(int checkedIndex) {
        switch (checkedIndex) {
            case INDEX_LOBBY:
                mNavBackView0.setAlpha(0f);
                mNavImageView0.setImageResource(R.drawable.nav_game_checked);
                mNavTextView0.setTextColor(mCheckedColor);
                break;
            case INDEX_LIVE:
                mNavBackView3.setAlpha(0f);
                mNavImageView3.setImageResource(R.drawable.nav_live_checked);
                mNavTextView3.setTextColor(mCheckedColor);
                break;
            case INDEX_MESSAGE:
                mNavBackView1.setAlpha(0f);
                mNavImageView1.setImageResource(R.drawable.nav_message_checked);
                mNavTextView1.setTextColor(mCheckedColor);
                break;
            case INDEX_DYNAMIC:
                mNavBackView2.setAlpha(0f);
                mNavImageView2.setImageResource(R.drawable.nav_dynamic_checked);
                mNavTextView2.setTextColor(mCheckedColor);
                break;
            default:
                break;
        }
    }

    /**
     * When position equals nextPosition, the target is the following page and the offset is used
     * as is. Otherwise it is inverted. For example, (0, 0, 0.3) gives target 1 with offset 0.3,
     * while (1, 0, 0.3) gives target 0 with offset 0.7.
     */
    public void onPageScrolled(int position, int nextPosition, float positionOffset) {
        if (position == nextPosition) {
            nextPosition += 1;
        } else {
            positionOffset = 1 - positionOffset;
        }

        ImageView navIconView = null;
        TextView navDescTextView = null;
        // The target index is mapped to its views using the same crossed layout as switchFragment;
        // a target of 4 or more matches no case, so nothing changes.
        switch (nextPosition) {
            case INDEX_LOBBY:
                navIconView = mNavBackView0;
                navDescTextView = mNavTextView0;
                break;
            case INDEX_LIVE:
                navIconView = mNavBackView3;
                navDescTextView = mNavTextView3;
                break;
            case INDEX_MESSAGE:
                navIconView = mNavBackView1;
                navDescTextView = mNavTextView1;
                break;
            case INDEX_DYNAMIC:
                navIconView = mNavBackView2;
                navDescTextView = mNavTextView2;
                break;
            default:
                break;
        }

        if (navDescTextView != null) {
            // ColorUtils.calculateColor receives the two label colours and the offset as its blend
            // fraction.
            int color = ColorUtils.calculateColor(mNormalColor, mCheckedColor, positionOffset);
            navDescTextView.setTextColor(color);
        }

        if (navIconView != null) {
            // The background alpha follows the offset directly, from 0 for transparent to 1 for
            // opaque.
            navIconView.setAlpha(positionOffset);
        }
    }

    public void setDynamicRedPoint(int redPointCount) {
        if (redPointCount > 0) {
            // Counts above 99 show "99+", so 150 is shown as "99+" and 7 is shown as "7".
            String countText = redPointCount > 99 ? "99+" : String.valueOf(redPointCount);
            mNavPointView2.setText(countText);
            mNavPointView2.setVisibility(View.VISIBLE);
            // With a count, the badge wraps its text at a 2dp top margin and an 8dp start margin.
            // The cast requires the badge's parent to supply margin layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mNavPointView2.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = ScreenUtils.dipToPx(mActivity, 2f);
            params.setMarginStart(ScreenUtils.dipToPx(mActivity, 8f));
            mNavPointView2.setLayoutParams(params);
        } else {
            mNavPointView2.setText("");
            // With no count, a flag from Prefs decides whether a 12dp dot without text is shown at
            // 4dp top and 10dp start, or the badge is removed from layout.
            boolean hasNewDynamic = Prefs.hasNewDynamic();
            if (hasNewDynamic) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mNavPointView2.getLayoutParams();
                params.width = ScreenUtils.dipToPx(mActivity, 12f);
                params.height = ScreenUtils.dipToPx(mActivity, 12f);
                params.topMargin = ScreenUtils.dipToPx(mActivity, 4f);
                params.setMarginStart(ScreenUtils.dipToPx(mActivity, 10f));
                mNavPointView2.setLayoutParams(params);
                mNavPointView2.setVisibility(View.VISIBLE);
            } else {
                mNavPointView2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same count text rule as the dynamic badge, but a count of zero or less always hides it and
     * its layout size is left unchanged.
     */
    public void setMessageRedPoint(int redPointCount) {
        if (redPointCount > 0) {
            String countText = redPointCount > 99 ? "99+" : String.valueOf(redPointCount);
            mNavPointView1.setText(countText);
            mNavPointView1.setVisibility(View.VISIBLE);
        } else {
            mNavPointView1.setText("");
            mNavPointView1.setVisibility(View.GONE);
        }
    }
}
