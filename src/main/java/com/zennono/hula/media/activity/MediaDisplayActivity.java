/*
 * Shows a list of media items full screen in a pager, and animates the current item out of, and
 * back into, an on-screen rectangle supplied by the caller. The items, rectangles and flags come
 * from saved state or intent extras, and they are written back when state is saved. On entry, an
 * overlay image view is loaded with the current item and grown from its rectangle to an
 * aspect-fitted full size. The pager is then revealed, its pages are re-bound, paging is enabled,
 * and the indicator, buttons and video controls are updated. Leaving runs the reverse animation
 * into the current page's rectangle before finishing.
 */
package com.zennono.hula.media.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.ui.widgets.menu.BottomMenuWindow;
import com.zennono.hula.core.ui.widgets.pager.BaseViewPager;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.common.MediaDisplayLoader;
import com.zennono.hula.media.common.MediaPagerAdapter;
import com.zennono.hula.media.widgets.MediaControlView;
import com.zennono.hula.media.widgets.MediaDisplayListener;
import com.zennono.hula.media.widgets.MediaDisplayView;
import com.zennono.hula.media.widgets.VideoDisplayView;

import java.util.ArrayList;

public class MediaDisplayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Length in milliseconds shared by the enter and exit animations and by the background fades
     * that run alongside them.
     */
    private static final int ANIM_DURATION = 200;

    private View mBackgroundView;
    private BaseViewPager mViewPager;
    private PageIndicatorLayout mIndicatorView;
    private ImageView mDownloadView;
    private ImageView mDirectoryView;
    private View mShadowView;
    private View mCloseView;
    private MediaControlView mControllerView;
    /**
     * Overlay image that stands in for the current item during the enter and exit animations; the
     * animators change its layout size and margins, and it is made transparent once the pager is
     * shown.
     */
    private ImageView mSurfaceView;

    private MediaDisplayAdapter mAdapter;
    /**
     * Loads an item's image into the surface for both animations; the animation starts only from
     * its completion callback.
     */
    private MediaDisplayLoader mMediaLoader;
    private ArrayList<MediaInfo> mDataList;
    /**
     * Screen rectangles matched to mDataList by index; an item with no rectangle opens and closes
     * without animation.
     */
    private ArrayList<Rect> mRectList;
    private BottomMenuWindow mMenuWindow;
    /**
     * Chat id used by the directory button; when it is empty the button is hidden.
     */
    private String mChatId;
    private String mSuffix;
    private int mIndex;
    private boolean mShowDownload;
    /**
     * Changes how taps on type 2 pages behave and whether their controls are hidden on page
     * change.
     */
    private boolean mFastMode;
    private boolean mShowIndex;
    private boolean mShowMenu;
    /**
     * Passed to each page's init; it is false while pages are first bound and set to true once
     * entry finishes, when updateAdapter binds the existing pages again.
     */
    private boolean mArtwork;
    /**
     * True once entry setup has run; clicks, taps and the finish path do nothing until then.
     */
    private boolean mEntered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bundle must be read before the views and adapter are set up, because the adapter and
        // the indicator use mDataList and mIndex; the enter animation starts last, once everything
        // it touches exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_display_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        enterActivity();
    }

    private void initView() {
        mBackgroundView = findView(R.id.media_display_background_view);
        mViewPager = (BaseViewPager) findView(R.id.media_display_content_view);
        mIndicatorView = (PageIndicatorLayout) findView(R.id.media_display_indicator_view);
        mDirectoryView = (ImageView) findView(R.id.media_display_directory_iv);
        mDownloadView = (ImageView) findView(R.id.media_display_download_iv);
        mShadowView = findView(R.id.media_display_shadow_view);
        mCloseView = findView(R.id.media_display_close_iv);
        mControllerView = (MediaControlView) findView(R.id.media_display_controller_view);
        mSurfaceView = (ImageView) findView(R.id.media_display_surface_iv);
        mCloseView.setOnClickListener(this);
        mDownloadView.setOnClickListener(this);
        mDirectoryView.setOnClickListener(this);
        // On every page change, any playing video is stopped before mIndex moves, so the
        // controller doesn't keep playing the page that left; the download button and video
        // controls are then re-evaluated for the new item.
        mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stopPlayVideo();
                mIndex = position;
                showDownload();
                showVideoControl();
            }
        });
        ViewTools.setStatusBarTop(mShadowView);
        ViewTools.setStatusBarTop(mCloseView);
        ViewTools.setStatusBarTop(mDirectoryView);
    }

    /**
     * Saved state takes priority over the launch intent's extras. Missing lists become empty, and
     * an out-of-range index falls back to 0, including any index when the list is empty, so later
     * code can use mIndex directly whenever mDataList has items.
     */
    private void getBundle(Bundle outState) {
        if (outState == null) {
            outState = getIntent().getExtras();
        }
        if (outState != null) {
            mDataList = (ArrayList<MediaInfo>) outState.getSerializable("data");
            mRectList = outState.getParcelableArrayList("rect_list");
            mShowDownload = outState.getBoolean("show_download", false);
            mFastMode = outState.getBoolean("fast_mode", false);
            mShowIndex = outState.getBoolean("show_index", false);
            mShowMenu = outState.getBoolean("show_menu", false);
            mSuffix = outState.getString("suffix");
            mChatId = outState.getString("chat_id");
            mIndex = outState.getInt("index", 0);
        }
        if (mRectList == null) {
            mRectList = new ArrayList<>();
        }
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        if (mIndex < 0 || mIndex >= mDataList.size()) {
            mIndex = 0;
        }
    }

    /**
     * Writes the same keys that getBundle reads, so a recreated activity restores the list, the
     * rectangles, the flags and the current page.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("rect_list", mRectList);
        outState.putSerializable("data", mDataList);
        outState.putBoolean("show_download", mShowDownload);
        outState.putBoolean("fast_mode", mFastMode);
        outState.putBoolean("show_index", mShowIndex);
        outState.putBoolean("show_menu", mShowMenu);
        outState.putString("chat_id", mChatId);
        outState.putString("suffix", mSuffix);
        outState.putInt("index", mIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * The indicator is shown only when requested and when there are at least two items; with one
     * item or none it is hidden.
     */
    private void initIndicator() {
        int length = mDataList.size();
        if (mShowIndex && length > 1) {
            mIndicatorView.setVisibility(View.VISIBLE);
            mIndicatorView.setViewPager(mViewPager);
            mIndicatorView.setPages(mDataList.size());
            mIndicatorView.setStyles(3, false,
                    R.color.white, R.color.colorPointerBack);
            mIndicatorView.setCellWidth(ScreenUtils.dipToPx(this, 14f));
            mIndicatorView.setCurrentIndex(mIndex);
        } else {
            mIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Paging starts disabled so the user can't swipe during the enter animation; onEnterFinish
     * turns it on.
     */
    private void initAdapter() {
        mMediaLoader = new MediaDisplayLoader();
        mAdapter = new MediaDisplayAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mIndex);
        mViewPager.setPagingEnabled(false);
    }

    /**
     * Binds every page the pager currently holds again, using the index that bindItem stored as
     * its tag, so pages first built with mArtwork false are re-initialised with it true. Every
     * child is cast to MediaDisplayView.
     */
    private void updateAdapter() {
        int childCount = mViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MediaDisplayView childView = (MediaDisplayView) mViewPager.getChildAt(i);
            int index = (int) childView.getTag();
            MediaInfo mediaInfo = mDataList.get(index);
            childView.init(mAdapter, mediaInfo, mSuffix, mArtwork);
        }
    }

    /**
     * With no current item or no rectangle for it, the animation is skipped and setup finishes at
     * once. Otherwise the surface is first placed over the rectangle, and the pager is hidden and
     * the surface animated only once the loader's callback runs.
     */
    private void enterActivity() {
        MediaInfo mediaInfo = getCurrentItem();
        Rect startRect = getCurrentRect();
        if (mediaInfo != null && startRect != null) {
            initSurfaceRect(startRect);
            mMediaLoader.load(mSurfaceView, mediaInfo, mSuffix, done -> {
                mViewPager.setAlpha(0);
                mSurfaceView.setAlpha(1);
                enterAnimator(mediaInfo, startRect);
            });
        } else {
            onEnterFinish();
        }
    }

    /**
     * Posted to the root view so its width and height are measured. The target is the item's
     * aspect ratio fitted inside the root. For example, a 1000x500 item in a 1080x1920 root has
     * ratio 0.5, so it becomes 1080x540 with start margin 0 and top margin (1920-540)/2 = 690 when
     * the status offset is 0. A 500x2000 item has ratio 4; its height of 4320 exceeds 1920, so it
     * becomes 480x1920 with start margin 300.
     */
    private void enterAnimator(MediaInfo mediaInfo, Rect startRect) {
        View rootView = mSurfaceView.getRootView();
        rootView.post(() -> {
            float screenWidth = ScreenUtils.getScreenWidth(this);
            float ratio = mediaInfo.getHeight() * 1f / mediaInfo.getWidth();
            float statusHeight = getStatusHeight();
            float finishWidth = rootView.getWidth();
            float finishHeight = rootView.getHeight();
            float displayHeight = ratio * finishWidth;
            float displayWidth;
            if (displayHeight > finishHeight) {
                displayWidth = finishHeight / ratio;
                displayHeight = finishHeight;
            } else {
                displayWidth = finishWidth;
            }
            // Uses the same start-relative conversion as initSurfaceRect, so the first frame
            // matches where the surface was already placed.
            float leftX = ApolloUtils.isRtl() ? screenWidth - startRect.right : startRect.left;
            float scaleWidthPrev = startRect.width();
            float scaleWidthNext = displayWidth;
            float scaleHeightPrev = startRect.height();
            float scaleHeightNext = displayHeight;
            float transXPrev = leftX;
            float transXNext = (finishWidth - displayWidth) / 2;
            float transYPrev = startRect.top - getStatusHeight();
            float transYNext = (finishHeight - displayHeight - statusHeight) / 2;
            // "scale" values drive the surface's layout size, "translation" values its margins
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", scaleWidthPrev, scaleWidthNext);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", scaleHeightPrev, scaleHeightNext);
            PropertyValuesHolder transXHolder = PropertyValuesHolder.ofFloat("translationX", transXPrev, transXNext);
            PropertyValuesHolder transYHolder = PropertyValuesHolder.ofFloat("translationY", transYPrev, transYNext);
            ValueAnimator animator = new ValueAnimator();
            animator.setValues(scaleXHolder, scaleYHolder, transXHolder, transYHolder);
            animator.addUpdateListener(animation -> {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
                // Values are rounded to whole pixels on each frame because layout params hold
                // ints.
                layoutParams.width = Math.round((float) animation.getAnimatedValue("scaleX"));
                layoutParams.height = Math.round((float) animation.getAnimatedValue("scaleY"));
                layoutParams.topMargin = Math.round((float) animation.getAnimatedValue("translationY"));
                layoutParams.setMarginStart(Math.round((float) animation.getAnimatedValue("translationX")));
                mSurfaceView.setLayoutParams(layoutParams);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                // Pager setup runs only when the animation ends, so the surface covers the hidden
                // pager until then.
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnterFinish();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(ANIM_DURATION).start();
            // The background fades in over the same duration as the surface grows.
            mBackgroundView.animate().alpha(1).setDuration(ANIM_DURATION).start();
        });
    }

    /**
     * Places the surface exactly over the source rectangle. In right-to-left layouts the start
     * margin is measured from the right edge: with a screen width of 1080 and a rectangle spanning
     * 100 to 300, the start margin is 780.
     */
    private void initSurfaceRect(Rect startRect) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.width = startRect.width();
        layoutParams.height = startRect.height();
        layoutParams.topMargin = startRect.top - getStatusHeight();
        if (ApolloUtils.isRtl()) {
            layoutParams.setMarginStart(ScreenUtils.getScreenWidth(this) - startRect.right);
        } else {
            layoutParams.setMarginStart(startRect.left);
        }
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Below API 19, rectangle tops are reduced by the status bar height; on 19 and later the
     * offset is 0, so tops are used unchanged.
     */
    private int getStatusHeight() {
        return Build.VERSION.SDK_INT < 19 ? ScreenUtils.getStatusBarHeight(this) : 0;
    }

    /**
     * Called either after the enter animation or directly when there is nothing to animate. The
     * pager becomes visible at once, while the rest is posted to a later turn of the main thread.
     * mEntered is set first, so clicks and taps work from then on, and checkPlayVideo starts
     * playback if the current page is type 2.
     */
    final void onEnterFinish() {
        mViewPager.setAlpha(1);
        mViewPager.post(() -> {
            mEntered = true;
            mArtwork = true;
            updateAdapter();
            mViewPager.setPagingEnabled(true);
            mSurfaceView.setAlpha(0);
            initIndicator();
            showDirectory();
            showDownload();
            showVideoControl();
            checkPlayVideo();
        });
    }

    /**
     * Stops playback and freezes paging so the current page, and therefore the target rectangle,
     * can't change during the animation; without an item or a rectangle the activity finishes
     * without animating.
     */
    private void exitActivity() {
        stopPlayVideo();
        mViewPager.setPagingEnabled(false);
        MediaInfo mediaInfo = getCurrentItem();
        Rect finishRect = getCurrentRect();
        if (mediaInfo != null && finishRect != null) {
            mMediaLoader.load(mSurfaceView, mediaInfo, mSuffix, done -> exitAnimator(mediaInfo, finishRect));
        } else {
            silentlyFinish();
        }
    }

    /**
     * Mirrors enterAnimator: the same fitted, centered size is computed, here as the starting
     * frame, and the surface shrinks into the rectangle while the background fades out. The pager
     * is hidden only inside the post, after the loader has filled the surface.
     */
    private void exitAnimator(MediaInfo mediaInfo, Rect finishRect) {
        View rootView = mSurfaceView.getRootView();
        rootView.post(() -> {
            mViewPager.setAlpha(0);
            mSurfaceView.setAlpha(1);
            float screenWidth = ScreenUtils.getScreenWidth(this);
            float ratio = mediaInfo.getHeight() * 1f / mediaInfo.getWidth();
            float statusHeight = getStatusHeight();
            float startWidth = rootView.getWidth();
            float startHeight = rootView.getHeight();
            float displayHeight = ratio * startWidth;
            float displayWidth;
            if (displayHeight > startHeight) {
                displayWidth = startHeight / ratio;
                displayHeight = startHeight;
            } else {
                displayWidth = startWidth;
            }
            // Both are start-margins and start-relative, so the RTL conversion matches the one in
            // initSurfaceRect.
            float transXStart = (startWidth - displayWidth) / 2;
            float transXFinish = ApolloUtils.isRtl() ? screenWidth - finishRect.right : finishRect.left;
            float topYStart = (startHeight - displayHeight - statusHeight) / 2;
            float topYFinish = finishRect.top - getStatusHeight();
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", displayWidth, finishRect.width());
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", displayHeight, finishRect.height());
            PropertyValuesHolder transXHolder = PropertyValuesHolder.ofFloat("translationX", transXStart, transXFinish);
            PropertyValuesHolder transYHolder = PropertyValuesHolder.ofFloat("translationY", topYStart, topYFinish);
            ValueAnimator animator = new ValueAnimator();
            animator.setValues(scaleXHolder, scaleYHolder, transXHolder, transYHolder);
            animator.addUpdateListener(animation -> {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSurfaceView.getLayoutParams();
                layoutParams.width = Math.round((float) animation.getAnimatedValue("scaleX"));
                layoutParams.height = Math.round((float) animation.getAnimatedValue("scaleY"));
                layoutParams.topMargin = Math.round((float) animation.getAnimatedValue("translationY"));
                layoutParams.setMarginStart(Math.round((float) animation.getAnimatedValue("translationX")));
                mSurfaceView.setLayoutParams(layoutParams);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    silentlyFinish();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(ANIM_DURATION).start();
            mBackgroundView.animate().alpha(0).setDuration(ANIM_DURATION).start();
        });
    }

    /**
     * Both lookups return null when mIndex has no entry, which enter and exit treat as having
     * nothing to animate.
     */
    private Rect getCurrentRect() {
        return mIndex >= 0 && mIndex < mRectList.size() ? mRectList.get(mIndex) : null;
    }

    private MediaInfo getCurrentItem() {
        return mIndex >= 0 && mIndex < mDataList.size() ? mDataList.get(mIndex) : null;
    }

    /**
     * Returns 0 for an out-of-range index, a value that matches neither type checked elsewhere (1
     * and 2).
     */
    private int getCurrentItemType() {
        return mIndex >= 0 && mIndex < mDataList.size() ?
                (int) mDataList.get(mIndex).getType() : 0;
    }

    /**
     * Only hides the close button, shadow and controller; they are left unchanged only in fast
     * mode on a type 2 item. They are shown again only through toggleVideoControl.
     */
    private void showVideoControl() {
        if (!mFastMode || getCurrentItemType() != 2) {
            mCloseView.setVisibility(View.GONE);
            mShadowView.setVisibility(View.GONE);
            mControllerView.setVisibility(View.GONE);
        }
    }

    /**
     * The controller's visibility decides the direction, and the close button and shadow always
     * follow it.
     */
    private void toggleVideoControl() {
        if (mControllerView.getVisibility() != View.VISIBLE) {
            mCloseView.setVisibility(View.VISIBLE);
            mShadowView.setVisibility(View.VISIBLE);
            mControllerView.setVisibility(View.VISIBLE);
        } else {
            mCloseView.setVisibility(View.GONE);
            mShadowView.setVisibility(View.GONE);
            mControllerView.setVisibility(View.GONE);
        }
    }

    private void showDirectory() {
        boolean visible = !StringUtils.isEmpty(mChatId);
        mDirectoryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The button stays hidden when downloads are off, when the index has no item, when the item is
     * type 2, or when a copy already exists at the item's own file or at its download path. Type 1
     * checks the image download path, and other types reaching the last branch check the video
     * path.
     */
    private void showDownload() {
        if (!mShowDownload) {
            mDownloadView.setVisibility(View.GONE);
        } else if (mIndex >= mDataList.size()) {
            mDownloadView.setVisibility(View.GONE);
        } else {
            MediaInfo mediaInfo = mDataList.get(mIndex);
            if (mediaInfo.getType() == 2) {
                mDownloadView.setVisibility(View.GONE);
            } else if (FileUtils.exists(mediaInfo.getFile())) {
                mDownloadView.setVisibility(View.GONE);
            } else if (mediaInfo.getType() == 1) {
                if (FileUtils.exists(PathManager.getImageDownloadPath(mediaInfo.getUrl()))) {
                    mDownloadView.setVisibility(View.GONE);
                } else {
                    mDownloadView.setVisibility(View.VISIBLE);
                }
            } else {
                if (FileUtils.exists(PathManager.getVideoDownloadPath(mediaInfo.getUrl()))) {
                    mDownloadView.setVisibility(View.GONE);
                } else {
                    mDownloadView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Posted so the pager's pages exist; findViewWithTag matches the boxed index that bindItem
     * gave each page, and nothing plays if no page with that tag is found.
     */
    private void checkPlayVideo() {
        mViewPager.post(() -> {
            if (getCurrentItemType() == 2) {
                VideoDisplayView videoDisplayView = mViewPager.findViewWithTag(mIndex);
                if (videoDisplayView != null) {
                    startPlayVideo(videoDisplayView);
                }
            }
        });
    }

    /**
     * Used both for the automatic start after entry and when a page's play arrow is tapped; the
     * controller is pointed at the given page before it starts.
     */
    private void startPlayVideo(VideoDisplayView videoDisplayView) {
        if (mControllerView != null) {
            mControllerView.updateDisplay(videoDisplayView);
            mControllerView.setDisplay();
            mControllerView.startDisplay();
        }
    }

    private void stopPlayVideo() {
        if (mControllerView != null) {
            mControllerView.stopDisplay();
        }
    }

    /**
     * Ignored until entry finishes. The download needs permission request 1002; if it isn't
     * granted yet, onRequestPermissionsResult starts the same download once the user grants it.
     * Opening the directory finishes this activity without the exit animation.
     */
    @Override
    public void onClick(View view) {
        if (!mEntered) {
            return;
        }
        int id = view.getId();
        if (id == R.id.media_display_download_iv) {
            if (Permissions.check(this, 1002, true)) {
                downloadMediaFile(mDataList.get(mIndex));
            }
        } else if (id == R.id.media_display_close_iv) {
            exitActivity();
        } else if (id == R.id.media_display_directory_iv) {
            Navigation.startChatRecordMediaActivity(this,
                    157, mChatId);
            silentlyFinish();
        }
    }

    /**
     * Runs the exit animation when entry is complete and returns true in every case, so nothing
     * starts while entry is still running.
     */
    @Override
    protected boolean onActivityFinish(int which) {
        if (mEntered) {
            exitActivity();
        }
        return true;
    }

    /**
     * A granted answer to request 1002 downloads the item at mIndex, continuing the download
     * button's flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002:
                if (Permissions.granted(grantResults)) {
                    downloadMediaFile(mDataList.get(mIndex));
                }
                break;
        }
    }

    /**
     * Any open long-press menu is dismissed so it doesn't outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissMenuWindow();
    }

    /**
     * Pager adapter over mDataList that also receives the pages' tap, arrow and long-press events.
     */
    private class MediaDisplayAdapter extends MediaPagerAdapter
            implements MediaDisplayListener {

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * Each page is tagged with its index, which updateAdapter and checkPlayVideo rely on, and
         * is added to the parent here before it is initialised.
         */
        @Override
        public View bindItem(LayoutInflater inflater, ViewGroup parentView, int index) {
            MediaDisplayView itemView = (MediaDisplayView) inflater.inflate(
                    R.layout.item_media_display_layout, parentView, false);
            itemView.setTag(index);
            parentView.addView(itemView);
            itemView.init(this, mDataList.get(index), mSuffix, mArtwork);
            return itemView;
        }

        @Override
        public void onArrowTap(VideoDisplayView view) {
            startPlayVideo(view);
        }

        /**
         * Taps do nothing before entry completes. A type 2 item outside fast mode toggles its
         * controls; every other tap closes the viewer with the exit animation.
         */
        @Override
        public void onPhotoTap() {
            if (mEntered) {
                if (!mFastMode && getCurrentItemType() == 2) {
                    toggleVideoControl();
                } else {
                    exitActivity();
                }
            }
        }

        /**
         * Always reports the long press as handled, even when no menu is shown.
         */
        @Override
        public boolean onPhotoLongClick() {
            if (mShowMenu) {
                showMenuWindow();
            }
            return true;
        }
    }

    /**
     * The item is captured when the menu opens, so the chosen action applies to it. The listener
     * clears mMenuWindow, so a later dismissMenuWindow skips it. Option 0 shares the item; option
     * 1 saves it through the same permission flow as the download button.
     */
    private void showMenuWindow() {
        final MediaInfo mediaInfo = mDataList.get(mIndex);
        final int[] data = new int[]{R.string.send_to_chat, getSaveText(mediaInfo.getType())};
        mMenuWindow = new BottomMenuWindow(this);
        mMenuWindow.setIntData(data).refreshItem().setListener((which, text) -> {
            mMenuWindow = null;
            switch (which) {
                case 0:
                    final ShareInfo shareInfo = buildShareInfo(mediaInfo);
                    if (shareInfo != null) {
                        Navigation.startSelectChatActivity(this, shareInfo,
                                141);
                    }
                    break;
                case 1:
                    if (Permissions.check(this, 1002, true)) {
                        downloadMediaFile(mediaInfo);
                    }
                    break;
            }
        });
        mMenuWindow.show(mViewPager);
    }

    /**
     * Type 1 gets the picture label; every other type gets the video label.
     */
    private int getSaveText(int type) {
        return type == 1 ? R.string.save_picture : R.string.save_video;
    }

    private void dismissMenuWindow() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
    }

    /**
     * Type 1 becomes share type 3 and type 2 becomes share type 4; other types give null, and the
     * share option then does nothing.
     */
    private ShareInfo buildShareInfo(MediaInfo mediaInfo) {
        ShareInfo shareInfo = null;
        switch ((int) mediaInfo.getType()) {
            case 1:
                shareInfo = new ShareInfo();
                shareInfo.setType(3);
                shareInfo.setMediaInfo(mediaInfo);
                break;
            case 2:
                shareInfo = new ShareInfo();
                shareInfo.setType(4);
                shareInfo.setMediaInfo(mediaInfo);
                break;
        }
        return shareInfo;
    }

    /**
     * The loading dialog follows the listener callbacks. On success the file is saved through
     * MediaManager, the download button is re-evaluated for the current page, the pages are
     * refreshed, and the toast names the directory holding the file. On failure a toast is shown
     * and the dialog is dismissed.
     */
    private void downloadMediaFile(MediaInfo mediaInfo) {
        XLoadManager.downloadMediaFile(mediaInfo, new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.downloading);
            }

            @Override
            public void onUpdate(int progress) {
                updateLoadingDialog(StringUtils.format(R.string.downloading_progress, progress, "%"));
            }

            @Override
            public void onSuccess(MFile file) {
                dismissLoadingDialog();
                MediaManager.save(MediaDisplayActivity.this, file);
                showDownload();
                mAdapter.notifyDataSetChanged();
                String dirPath = FileUtils.getFileDir(file.getFilePath());
                showToast(StringUtils.format(R.string.save_target_dir_success, dirPath));
            }

            @Override
            public void onFailed(int error) {
                showToast(R.string.download_failed);
                dismissLoadingDialog();
            }
        });
    }
}
