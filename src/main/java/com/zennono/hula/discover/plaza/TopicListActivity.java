/*
 * Shows the topics of one subject in two tabs, newest and hottest, under a banner image and
 * description, with a camera menu for posting a photo into that subject. The subject id and tab
 * index come from saved state or intent extras, and the same bundle is passed to the tab
 * fragments. Subject details are read from the subject cache; when missing, a check is requested
 * and a matching CacheEvent later fills them in. A successful DynamicEvent for a different subject
 * switches the whole screen to that subject: it updates the bundle, reloads every tab and returns
 * to the newest tab. EventBus is registered in onCreate and unregistered in onDestroy.
 */
package com.zennono.hula.discover.plaza;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.PhotoManager;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.CaterpillarLine;
import com.zennono.hula.core.utils.GenericUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.game.GameManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {

    // 最新
    private static final int FRAGMENT_NEW_TOPIC = 0;
    // 最热
    private static final int FRAGMENT_HOT_TOPIC = 1;

    /**
     * Index of the shown tab, also the tag string of its fragment; it is restored from "index" and
     * saved back on state save.
     */
    private int mPosition = 0;

    /**
     * Subject id read from "id"; it stays null when neither saved state nor extras exist, and
     * setSubjectInfo then does nothing.
     */
    private String mTid;
    private Subject mSubject;
    private ImageView mNewTopicTabView;
    private TextView mNewTopicTextView;
    private ImageView mHotTopicTabView;
    private TextView mHotTopicTextView;
    private CaterpillarLine mTabLineView;
    private ImageView mSubjectImageView;
    private TextView mSubjectDescView;

    private FragmentManager mFragmentManager;
    /**
     * Either the saved state or the intent extras; it is handed to each tab fragment and gets the
     * new "id" when the subject changes.
     */
    private Bundle mBundle;

    private PhotoManager mPhotoManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_topic_list_layout);
        // Must run before initView and initFragment, because the tab line and the first tab shown
        // both use mPosition.
        getBundle(savedInstanceState);
        initActionBar(true, "");
        createImageMenu(R.drawable.menu_camera);
        setMenuVisible(true);
        initView();
        initFragment();
        initPhotoManager();
        // The photo manager is created just above, because restoreState needs it.
        mPhotoManager.restoreState(savedInstanceState);
        // Passes true so that a subject missing from the cache triggers a remote check.
        setSubjectInfo(true);
    }

    /**
     * Saved state wins over intent extras; a missing "index" reads as 0 and a missing "id" as
     * null.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mBundle = savedInstanceState;
            mTid = mBundle.getString("id");
            mPosition = mBundle.getInt("index");
        } else {
            mBundle = getIntent().getExtras();
            if (mBundle != null) {
                mTid = mBundle.getString("id");
                mPosition = mBundle.getInt("index");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved bundle is mBundle with "index" set to the current tab, so a restore reopens
        // the tab that was last shown.
        if (mBundle != null) {
            outState.putAll(mBundle);
        }
        outState.putInt("index", mPosition);
        if (mPhotoManager != null) {
            mPhotoManager.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mNewTopicTabView = (ImageView) findView(R.id.new_topic_tab_iv);
        mNewTopicTextView = (TextView) findView(R.id.new_topic_tab_tv);
        mHotTopicTabView = (ImageView) findView(R.id.hot_topic_tab_iv);
        mHotTopicTextView = (TextView) findView(R.id.hot_topic_tab_tv);

        mSubjectImageView = (ImageView) findView(R.id.topic_list_subject_image_iv);
        mSubjectDescView = (TextView) findView(R.id.topic_list_subject_desc_tv);

        mTabLineView = (CaterpillarLine) findView(R.id.plaza_tab_line_view);
        findView(R.id.new_topic_tab_btn).setOnClickListener(this);
        findView(R.id.hot_topic_tab_btn).setOnClickListener(this);

        // Two tabs, with the tab line starting under the restored tab.
        mTabLineView.setPadding(ScreenUtils.dipToPx(this, 14));
        mTabLineView.setTabCount(2);
        mTabLineView.setPosition(mPosition);

        // Scales the banner to keep a 1360:280 ratio across the content width; for example, a
        // 1020px content width gives a rate of 0.75 and a height of 210px.
        int contentWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dipToPx(this, 28);
        float rate = contentWidth / 1360.0f;
        int height = (int) (rate * 280);
        mSubjectImageView.getLayoutParams().height = height;
    }

    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();
        switchFragment(mPosition);
    }

    private void initPhotoManager() {
        mPhotoManager = new PhotoManager(new PhotoManager.OnPhotoManagerListener() {
            @Override
            public void onSelectList(int requestCode, ArrayList<MediaInfo> mediaList) {
                // tid falls back to mTid while the subject is not yet in the cache.
                String tid = mSubject == null ? mTid : mSubject.getTid();
                Navigation.startTopicPostActivity(TopicListActivity.this, tid, GenericUtils.getFirst(mediaList));
            }
            @Override
            public void onTakePhoto(int requestCode, MediaInfo media) {
                String tid = mSubject == null ? mTid : mSubject.getTid();
                Navigation.startTopicPostActivity(TopicListActivity.this, tid, media);
            }
        });
    }

    /**
     * Fills the title, banner and description from the cache. The remote flag decides whether a
     * missing subject triggers a cache check; the cache event handler passes false, so a subject
     * that is still missing does not start another check.
     */
    private void setSubjectInfo(boolean remote) {
        if (!StringUtils.isEmpty(mTid)) {
            mSubject = Cache.getSubjectRepository().get(mTid);
            if (mSubject != null) {
                setActionbarTitle(mSubject.getTitle());
                ImageLoader.loadTopicBanner(this, mSubject.getImage(), mSubjectImageView);
                mSubjectDescView.setText(mSubject.getContent());
            } else if (remote) {
                Cache.getSubjectRepository().check(mTid);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_topic_tab_btn) {
            switchFragment(FRAGMENT_NEW_TOPIC);
        } else if (view.getId() == R.id.hot_topic_tab_btn) {
            switchFragment(FRAGMENT_HOT_TOPIC);
        }
    }

    public void switchFragment(int position) {
        // The tab line animates from the old mPosition, so it must run before mPosition is updated
        // at the end.
        mTabLineView.startWriggle(mPosition, position);
        Fragment fragment = mFragmentManager.findFragmentByTag(String.valueOf(position));
        switch (position) {
            case FRAGMENT_NEW_TOPIC:
                mNewTopicTabView.setImageResource(R.drawable.icon_topic_newest_checked);
                mHotTopicTabView.setImageResource(R.drawable.icon_topic_hottest_normal);
                mNewTopicTextView.setTextColor(ContextCompat.getColor(this, R.color.black));
                mHotTopicTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPlazaTabTextNormal));
                if (fragment == null) {
                    // The bundle passes the subject id and tab index to the new tab fragment.
                    fragment = NewTopicListFragment.newInstance(mBundle);
                }
                break;
            case FRAGMENT_HOT_TOPIC:
                mNewTopicTabView.setImageResource(R.drawable.icon_topic_newest_normal);
                mHotTopicTabView.setImageResource(R.drawable.icon_topic_hottest_checked);
                mNewTopicTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPlazaTabTextNormal));
                mHotTopicTextView.setTextColor(ContextCompat.getColor(this, R.color.black));
                if (fragment == null) {
                    fragment = HotTopicListFragment.newInstance(mBundle);
                }
                break;
            default:
                break;
        }
        // Adds the fragment once under its position tag, hides every added fragment, then shows
        // the target; allowing state loss lets the switch happen after state has been saved.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.topic_list_fragment_container, fragment, String.valueOf(position));
        }
        for (Fragment iter : mFragmentManager.getFragments()) {
            transaction.hide(iter);
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        mPosition = position;
    }

    /**
     * Pushes the updated bundle into every added fragment so each one reloads for the new subject
     * id; the cast expects them all to extend BaseFragment.
     */
    private void reloadFragment() {
        if (mFragmentManager != null) {
            for (Fragment fragment : mFragmentManager.getFragments()) {
                ((BaseFragment) fragment).reloadFragment(mBundle);
            }
        }
    }

    /**
     * Opens the photo dialog in single-pick mode; the chosen or taken photo comes back through the
     * listener set in initPhotoManager, which opens the post screen.
     */
    @Override
    public void onMenuItemClick() {
        if (mPhotoManager != null) {
            mPhotoManager.setSingle(true);
            mPhotoManager.showPhotoDialog(this, null);
        }
    }

    /**
     * When the visible tab returns false, the key stops here and true is returned; when it returns
     * true, or no tab is found, the key goes on to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null && !fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BaseFragment getCurrentFragment() {
        if (mFragmentManager != null) {
            String fragmentTag = String.valueOf(mPosition);
            return (BaseFragment) mFragmentManager.findFragmentByTag(fragmentTag);
        }
        return null;
    }

    /**
     * Only event id 505 for this screen's tid refreshes the subject info; remote is false, so no
     * further check is requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        if (event.getId() == 505) {
            String tid = event.getString("tid");
            if (StringUtils.equals(tid, mTid)) {
                setSubjectInfo(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        // Acts only on event id 1005 with a true result, type 2 and a non-empty dynamic string;
        // the parsed dynamic must be non-null and name a tid different from the current one.
        if (event.getId() == 1005) {
            boolean result = event.getBoolean("result");
            if(result) {
                int type = event.getInt("type");
                String dynamicStr = event.getString("dynamic");
                if (type == 2 && !StringUtils.isEmpty(dynamicStr)) {
                    Dynamic dynamic = new Dynamic(dynamicStr).parseJson();
                    if (dynamic != null && !StringUtils.equals(mTid, dynamic.getTid())) {
                        mTid = dynamic.getTid();
                        // mBundle is null when the activity was started without extras, so one is
                        // created here.
                        if (mBundle == null) {
                            mBundle = new Bundle();
                        }
                        // Storing the new id in the bundle lets reloadFragment, new tab fragments
                        // and a later state save all use the new subject.
                        mBundle.putString("id", mTid);
                        setSubjectInfo(true);
                        reloadFragment();
                        // The reload runs first so that every tab already holds the new subject
                        // when the screen returns to the newest tab.
                        switchFragment(FRAGMENT_NEW_TOPIC);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPhotoManager != null) {
            mPhotoManager.onRequestPermissionsResult(this, null, requestCode, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result's request code is passed to GameManager.exitGame before the photo
        // manager sees it.
        GameManager.exitGame(this, requestCode);
        if (mPhotoManager != null) {
            mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Closing and clearing the photo manager makes the null checks in the permission, result
        // and save handlers skip it after this point.
        if (mPhotoManager != null) {
            mPhotoManager.close();
            mPhotoManager = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
