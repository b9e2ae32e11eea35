/*
 * Hosts two GameFriendRankFragment tabs for one game inside a single container. onCreate reads the
 * game id, sets each tab's icon and title for games 1 to 5, and shows the left tab. switchFragment
 * styles the selected tab and looks up its fragment by a tag equal to the position. On first use
 * it creates the fragment with the game id and a rank type derived from the position. It then
 * hides every fragment the manager holds and shows the chosen one, so switching back and forth
 * reuses each tab's loaded list.
 */
package com.zennono.hula.lobby;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;

import java.util.List;

public class GameFriendRankingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The two positions are also used as fragment tags ("0" and "1") and as input to getRankType.
     */
    private static final int FRAGMENT_LEFT = 0;

    private static final int FRAGMENT_RIGHT = 1;

    /**
     * Last shown position. It is not written to the saved state, so each onCreate starts on the
     * left tab.
     */
    private int mPosition;

    private int mGameId;

    private View mRankTabView1;

    private View mRankTabView2;

    private ImageView mRankIconView1;

    private ImageView mRankIconView2;

    private TextView mRankNameView1;

    private TextView mRankNameView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_friend_ranking_layout);

        // getBundle must come before initRankTab and the first switch, which read mGameId;
        // initView must come before initRankTab and switchFragment, which use the tab views.
        getBundle(savedInstanceState);
        initView();
        initRankTab();
        initActionBar(true, R.string.game_friend_ranking_title);
        switchFragment(mPosition);
    }

    private void getBundle(Bundle savedInstanceState) {
        // Falls back to the intent extras; if the game id is missing it is 0, so no tab case
        // matches.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            mGameId = savedInstanceState.getInt("game_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("game_id", mGameId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mRankTabView1 = findView(R.id.game_friend_ranking_tab_view1);
        mRankTabView2 = findView(R.id.game_friend_ranking_tab_view2);

        mRankIconView1 = findView(R.id.game_friend_ranking_tab_iv1);
        mRankIconView2 = findView(R.id.game_friend_ranking_tab_iv2);

        mRankNameView1 = findView(R.id.game_friend_ranking_tab_tv1);
        mRankNameView2 = findView(R.id.game_friend_ranking_tab_tv2);

        mRankTabView1.setOnClickListener(this);
        mRankTabView2.setOnClickListener(this);
    }

    private void initRankTab() {
        // Games 1 to 3 share titles 1 and 2, game 4 uses titles 5 and 6, and game 5 uses titles 3
        // and 4; any other id leaves the layout's default icons and texts.
        switch (mGameId) {
            case 1:
                mRankIconView1.setImageResource(R.drawable.icon_game_friend_ranking_1a);
                mRankIconView2.setImageResource(R.drawable.icon_game_friend_ranking_1b);
                mRankNameView1.setText(R.string.game_ranking_list_title1);
                mRankNameView2.setText(R.string.game_ranking_list_title2);
                break;
            case 2:
                mRankIconView1.setImageResource(R.drawable.icon_game_friend_ranking_2a);
                mRankIconView2.setImageResource(R.drawable.icon_game_friend_ranking_2b);
                mRankNameView1.setText(R.string.game_ranking_list_title1);
                mRankNameView2.setText(R.string.game_ranking_list_title2);
                break;
            case 3:
                mRankIconView1.setImageResource(R.drawable.icon_game_friend_ranking_3a);
                mRankIconView2.setImageResource(R.drawable.icon_game_friend_ranking_3b);
                mRankNameView1.setText(R.string.game_ranking_list_title1);
                mRankNameView2.setText(R.string.game_ranking_list_title2);
                break;
            case 4:
                mRankIconView1.setImageResource(R.drawable.icon_game_friend_ranking_4a);
                mRankIconView2.setImageResource(R.drawable.icon_game_friend_ranking_4b);
                mRankNameView1.setText(R.string.game_ranking_list_title5);
                mRankNameView2.setText(R.string.game_ranking_list_title6);
                break;
            case 5:
                mRankIconView1.setImageResource(R.drawable.icon_game_friend_ranking_5a);
                mRankIconView2.setImageResource(R.drawable.icon_game_friend_ranking_5b);
                mRankNameView1.setText(R.string.game_ranking_list_title3);
                mRankNameView2.setText(R.string.game_ranking_list_title4);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.game_friend_ranking_tab_view1) {
            switchFragment(FRAGMENT_LEFT);
        } else if (view.getId() == R.id.game_friend_ranking_tab_view2) {
            switchFragment(FRAGMENT_RIGHT);
        }
    }

    public void switchFragment(int position) {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        // A tag lookup finds a fragment added earlier, including one the FragmentManager restored
        // after recreation, so no duplicate is created.
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(position));

        // Any position other than 0 takes the default branch and is styled and created as the
        // right tab.
        switch (position) {
            case FRAGMENT_LEFT:
                mRankTabView1.setAlpha(1.0f);
                mRankTabView2.setAlpha(0.5f);
                mRankTabView1.setScaleX(1.0f);
                mRankTabView1.setScaleY(1.0f);
                mRankTabView2.setScaleX(0.9f);
                mRankTabView2.setScaleY(0.9f);

                if (fragment == null) {
                    fragment = getFragment(position);
                }
                break;
            default:
                mRankTabView1.setAlpha(0.5f);
                mRankTabView2.setAlpha(1.0f);
                mRankTabView1.setScaleX(0.9f);
                mRankTabView1.setScaleY(0.9f);
                mRankTabView2.setScaleX(1.0f);
                mRankTabView2.setScaleY(1.0f);

                if (fragment == null) {
                    fragment = getFragment(position);
                }
                break;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added only once, because adding one that is already added throws an
        // IllegalStateException.
        if (!fragment.isAdded()) {
            transaction.add(R.id.game_friend_ranking_container_view, fragment, String.valueOf(position));
        }

        // The list holds only fragments already in the manager; a fragment added in this
        // transaction is not in it yet, and the show call after the loop makes the chosen fragment
        // visible either way.
        final List<Fragment> fragmentList = fragmentManager.getFragments();

        for (int i = 0, size = fragmentList.size(); i < size; i++) {
            transaction.hide(fragmentList.get(i));
        }

        transaction.show(fragment);
        // Allowing state loss lets a switch run after the state has been saved without throwing,
        // but that change may be missing after a restore.
        transaction.commitAllowingStateLoss();
        mPosition = position;
    }

    /**
     * The fragment reads these arguments in its getBundle when no saved state exists.
     */
    private GameFriendRankFragment getFragment(int position) {
        Bundle args = new Bundle();
        args.putInt("game_id", mGameId);
        args.putInt("type", getRankType(position));

        GameFriendRankFragment fragment = new GameFriendRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: game 4 at position 1 gives type 6, and game 2 at position 0 gives type 4; type 5 is
     * the left tab of games above 3 and the right tab of the others.
     */
    private int getRankType(int position) {
        // games above 3 use rank types 5/6, the others 4/5
        if(mGameId > 3){
            if (position == 0) {
                return 5;
            } else {
                return 6;
            }
        }

        if (position == 0) {
            return 4;
        } else {
            return 5;
        }
    }
}
