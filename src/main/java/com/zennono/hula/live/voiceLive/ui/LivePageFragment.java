/*
 * Shows a two-tab voice-room list page whose tabs are child fragments held by the child fragment
 * manager and tagged with their position ("0" or "1"). Switching hides every child and shows the
 * chosen one, so each list is created once and keeps its state while hidden. The tab line animates
 * between the old and new position, and an incoming refresh event can both change the tab and be
 * passed on to the visible list.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.event.Event;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.CaterpillarLine;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.list.VoiceRoomListFragment1;
import com.zennono.hula.live.voiceLive.list.VoiceRoomListFragment2;

import java.util.List;

public class LivePageFragment extends BaseFragment implements View.OnClickListener {


    /**
     * These positions also serve, as strings, as the child fragment tags.
     */
    private static final int FRAGMENT_LEFT = 0;
    private static final int FRAGMENT_RIGHT = 1;
    private TextView mLeftTabButton;
    private TextView mRightTabButton;
    private CaterpillarLine mTabLineView;
    private FragmentManager mFragmentManager;

    /**
     * Position shown last; read by the tab-line animation and getCurrentFragment, and updated only
     * at the end of switchFragment.
     */
    private int mPosition = FRAGMENT_LEFT;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, R.layout.fragment_live_page_layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.live_page_search_iv).setOnClickListener(this);
        mLeftTabButton = (TextView) findView(R.id.live_page_left_tab_tv);
        mRightTabButton = (TextView) findView(R.id.live_page_right_tab_tv);
        mTabLineView = (CaterpillarLine) findView(R.id.live_page_tab_line_view);
        mLeftTabButton.setOnClickListener(this);
        mRightTabButton.setOnClickListener(this);

        mTabLineView.setPadding(ScreenUtils.dipToPx(getBaseActivity(), 6));
        mTabLineView.setTabCount(2);
        mTabLineView.setPosition(mPosition);

        // Set here, so switchFragment must not run before the view is created.
        mFragmentManager = getChildFragmentManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Always opens on the left tab, regardless of mPosition.
        switchFragment(FRAGMENT_LEFT);
    }

    @Override
    public void refreshFragment(Event event) {
        // Only index 0 or 1 is acted on; any other value leaves the page unchanged and the event
        // undelivered.
        int position = event.getInt("index");
        if (position == FRAGMENT_LEFT || position == FRAGMENT_RIGHT) {
            switchFragment(position);
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.refreshFragment(event);
            }
        }
    }

    /**
     * Returns null before the view is created or when no child has the current position's tag.
     */
    private BaseFragment getCurrentFragment() {
        if (mFragmentManager != null) {
            String tag = String.valueOf(mPosition);
            return (BaseFragment) mFragmentManager.findFragmentByTag(tag);
        }
        return null;
    }

    public void switchFragment(int position) {
        // Animates from the previous position, which is why mPosition is updated only after the
        // transaction.
        mTabLineView.startWriggle(mPosition, position);
        String tag = String.valueOf(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        // Any non-zero position takes the right-tab branch.
        if (position != FRAGMENT_LEFT) {
            mRightTabButton.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
            mLeftTabButton.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorPlazaTabTextNormal));
            if (fragment == null)
                fragment = new VoiceRoomListFragment2();
        } else {
            mLeftTabButton.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.black));
            mRightTabButton.setTextColor(ContextCompat.getColor(getBaseActivity(), R.color.colorPlazaTabTextNormal));
            if (fragment == null)
                fragment = new VoiceRoomListFragment1();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // A fragment found by tag is already added, so only newly built ones are added.
        if (!fragment.isAdded()) {
            transaction.add(R.id.live_fragment_container, fragment, tag);
        }
        // Hides every child, including the one about to be shown, then shows the target so exactly
        // one is visible.
        List<Fragment> fragments = mFragmentManager.getFragments();
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            transaction.hide(fragments.get(i));
        }
        transaction.show(fragment);
        // Allows a switch after state has been saved without throwing, at the cost of the change
        // possibly being lost.
        transaction.commitAllowingStateLoss();
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_page_left_tab_tv) {
            switchFragment(FRAGMENT_LEFT);
        } else if (id == R.id.live_page_right_tab_tv) {
            switchFragment(FRAGMENT_RIGHT);
        } else if (id == R.id.live_page_search_iv) {
            Navigation.startSearchActivity(getBaseActivity(), 186);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
