/*
 * A two-tab gift screen. The left tab is GiftRecordFragment and the right tab is
 * GiftFriendFragment, and each is created with the same "uid" argument. The uid and the "bool"
 * flag come from the intent extras, or from the saved state after a recreation. The flag chooses
 * which tab opens first. The tab group is shown only when the uid equals AppData.getUid().
 */
package com.zennono.hula.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.ui.base.BaseFragmentActivity;
import com.zennono.hula.ranking.R;

/**
 * 礼物页：左侧为收到的礼物记录，右侧为礼物排行榜
 */
public class GiftRecordActivity extends BaseFragmentActivity {

    private int mUserId;
    private boolean mRanking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBundle(savedInstanceState);

        setLeftTitle(R.string.gift_record);
        setRightTitle(R.string.gift_ranking);
        initActionBar(true, R.string.gift_title);

        initFragment();
    }

    /**
     * The saved state is preferred over the intent extras. Missing keys leave mUserId at 0 and
     * mRanking at false.
     */
    public void getBundle(Bundle savedInstanceState) {
        Bundle bundle;
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }

        if (bundle != null) {
            mUserId = bundle.getInt("uid");
            mRanking = bundle.getBoolean("bool");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        outState.putBoolean("bool", mRanking);
        super.onSaveInstanceState(outState);
    }

    private void initFragment() {
        // The flag passed here is true only for the current user's own uid.
        showTabGroup(mUserId == AppData.getUid());
        // If mRanking is true, index 1 is selected; otherwise index 0.
        switchFragment(mRanking ? 1 : 0);
    }

    @Override
    public Fragment getLeftFragment() {
        // Each call builds a new fragment and puts the uid in its arguments. These are the
        // arguments GiftFriendFragment.getBundle reads when it has no saved state.
        Fragment fragment = new GiftRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", mUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Fragment getRightFragment() {
        Fragment fragment = new GiftFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", mUserId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
