/*
 * Shows one of three topic tabs (new, hot, more) inside a child fragment container, switching when
 * a tab button is tapped or when a refresh event names a tab. switchFragment does the work: it
 * resets all three tab icons and colours to normal, highlights the chosen tab, finds that tab's
 * child fragment by the tag String.valueOf(position) or creates it, and adds it once. It then
 * hides every child, shows the chosen one and stores the position in mPosition. getCurrentFragment
 * looks up the child tagged with mPosition so that hidden changes, visibility changes and key
 * presses reach only the visible tab. initView and initFragment must run before the first
 * switchFragment, since it uses the views and mFragmentManager.
 */
package com.zennono.hula.discover.plaza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.discover.R;

public class PlazaPageFragment extends BaseFragment implements View.OnClickListener {

    // 新话题
    private static final int FRAGMENT_NEW_TOPIC = 0;
    // 热门话题
    private static final int FRAGMENT_HOT_TOPIC = 1;
    // 更多话题
    private static final int FRAGMENT_MORE_TOPIC = 2;

    /**
     * Index of the shown tab, which is also the tag string of its child fragment; it starts at 0,
     * so the new-topic tab is shown first.
     */
    private int mPosition = 0;

    private ImageView mMoreTopicImage;
    private TextView mMoreTopicTitle;

    private ImageView mNewTopicImage;
    private TextView mNewTopicTitle;

    private ImageView mHotTopicImage;
    private TextView mHotTopicTitle;

    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be looked up and the fragment manager set before switchFragment runs,
        // because it touches both.
        setContentView(inflater, R.layout.fragment_plaza_page_layout, container);
        initView();
        initFragment();
        switchFragment(mPosition);
        return getContentView();
    }

    private void initView() {
        mNewTopicImage = (ImageView) findView(R.id.plaza_new_topic_iv);
        mNewTopicTitle = (TextView) findView(R.id.plaza_new_topic_tv);
        mHotTopicImage = (ImageView) findView(R.id.plaza_hot_topic_iv);
        mHotTopicTitle = (TextView) findView(R.id.plaza_hot_topic_tv);
        mMoreTopicImage = (ImageView) findView(R.id.plaza_more_topic_iv);
        mMoreTopicTitle = (TextView) findView(R.id.plaza_more_topic_tv);
        findView(R.id.plaza_new_topic_btn).setOnClickListener(this);
        findView(R.id.plaza_hot_topic_btn).setOnClickListener(this);
        findView(R.id.plaza_more_topic_btn).setOnClickListener(this);
    }


    /**
     * Maps each tab button id to its tab index; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.plaza_new_topic_btn) {
            switchFragment(FRAGMENT_NEW_TOPIC);
        } else if (view.getId() == R.id.plaza_hot_topic_btn) {
            switchFragment(FRAGMENT_HOT_TOPIC);
        } else if (view.getId() == R.id.plaza_more_topic_btn) {
            switchFragment(FRAGMENT_MORE_TOPIC);
        }
    }

    /**
     * Only tab values 0 to 2 switch tabs: a "tab" of 1 shows the hot tab, while 5 or -1 leaves the
     * current tab as it is.
     */
    @Override
    public void refreshFragment(Event event) {
        int tab = event.getInt("tab");
        if (tab >= FRAGMENT_NEW_TOPIC && tab <= FRAGMENT_MORE_TOPIC) {
            switchFragment(tab);
        }
    }

    private void initFragment() {
        // Uses the child manager, so tab fragments are nested in this fragment and their tags "0",
        // "1" and "2" are looked up only among its own children.
        mFragmentManager = getChildFragmentManager();
    }

    /**
     * Must be called after onCreateView has run initView and initFragment; otherwise the tab views
     * and mFragmentManager are still null.
     */
    public void switchFragment(int position) {
        // All three tabs go back to their normal icon and colour first, so only the branch below
        // leaves one tab highlighted.
        mNewTopicImage.setImageResource(R.drawable.icon_topic_newest_normal);
        mHotTopicImage.setImageResource(R.drawable.icon_topic_hottest_normal);
        mMoreTopicImage.setImageResource(R.drawable.icon_topic_subject_normal);
        mNewTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorPlazaTabTextNormal));
        mHotTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorPlazaTabTextNormal));
        mMoreTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorPlazaTabTextNormal));

        // Reusing a child found by tag keeps its state across switches; for example, switching to
        // the hot tab looks up the tag "1" and creates a HotTopicFragment only when none exists.
        Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(position));
        switch (position) {
            case FRAGMENT_NEW_TOPIC:
                mNewTopicImage.setImageResource(R.drawable.icon_topic_newest_checked);
                mNewTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                if (fragment == null) {
                    fragment = new NewTopicFragment();
                }
                break;
            case FRAGMENT_HOT_TOPIC:
                mHotTopicImage.setImageResource(R.drawable.icon_topic_hottest_checked);
                mHotTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                if (fragment == null) {
                    fragment = new HotTopicFragment();
                }
                break;
            case FRAGMENT_MORE_TOPIC:
            // Any position other than 0 or 1 lands here, so it shows the more-topic fragment under
            // that position's tag string.
            default:
                mMoreTopicImage.setImageResource(R.drawable.icon_topic_subject_checked);
                mMoreTopicTitle.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
                if (fragment == null) {
                    fragment = new MoreTopicFragment();
                }
                break;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Adds the fragment only once, because adding a fragment that is already added makes the
        // fragment manager throw.
        if (!fragment.isAdded()) {
            transaction.add(R.id.plaza_fragment_container, fragment, String.valueOf(position));
        }
        // Hides every child already added, the target included; the show that follows runs later
        // in the same transaction, so the target ends up visible.
        for (Fragment iter : mFragmentManager.getFragments()) {
            transaction.hide(iter);
        }
        transaction.show(fragment);
        // Allowing state loss lets a tab switch happen even after state has been saved, at the
        // cost that this change may not survive a restore.
        transaction.commitAllowingStateLoss();
        mPosition = position;
    }

    /**
     * Forwards the hidden change to the visible tab, so the shown child learns when this whole
     * page is hidden or shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onFragmentChanged(boolean visible) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onFragmentChanged(visible);
        }
    }

    /**
     * Returns true when no tab fragment is found; otherwise it returns whatever the visible tab
     * returns.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCurrentFragment();
        return fragment == null || fragment.onKeyDown(keyCode, event);
    }

    /**
     * Returns null until initFragment has set the manager; the cast expects every tab fragment to
     * extend BaseFragment.
     */
    private BaseFragment getCurrentFragment() {
        if (mFragmentManager != null) {
            String fragmentTag = String.valueOf(mPosition);
            return (BaseFragment) mFragmentManager.findFragmentByTag(fragmentTag);
        }
        return null;
    }

}
