/*
 * Shows a swipeable full-screen preview of media items passed in by the caller, lets the user
 * toggle each item's selection and an original-image flag, and returns the selected subset.
 * getBundle reads options from the launching Intent or from the saved Bundle and builds a
 * per-index selection map and a count. onClick, the page listener and the thumbnail strip all read
 * and update that map and count. Tapping a photo runs a four-state machine that slides the action
 * bar out or back with an ObjectAnimator and a delayed Runnable. The home button, the back key and
 * the menu item each leave through doFinish.
 */
package com.zennono.hula.media.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.common.MediaPagerAdapter;
import com.zennono.hula.media.widgets.MediaPreviewListener;
import com.zennono.hula.media.widgets.MediaPreviewView;

import java.util.ArrayList;

/* 媒体预览界面 */
public class MediaPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The states form a cycle DEFAULT, PLAYING, COMPLETE, BACKING, then DEFAULT again;
     * toggleAnimation only acts from DEFAULT or COMPLETE, so taps during either transitional state
     * are ignored.
     */
    private static final int DEFAULT = 0; // 显示
    private static final int PLAYING = 1; // 隐藏过程
    private static final int COMPLETE = 2; // 隐藏
    private static final int BACKING = 3; // 显示过程
    private static final long DURATION = 300L; // 动画时长
    /**
     * Mutable despite its constant-style name; only toggleAnimation and mRunnable write it.
     */
    private int STATE = DEFAULT; // 当前状态

    private Context mContext; // 上下文
    private Handler mHandler; // 消息分发
    private ViewPager mViewPager; // ViewPager
    private RelativeLayout mBottomView; // 底部视图
    private RecyclerView mThumbnailView; // 缩略图视图
    private TextView mArtworkView; // 原图
    private TextView mCheckView; // 选择
    private View mOperationView; // 操作视图

    private String mTitleText; // 标题文字
    private String mConfirmText; // 确认按钮文字
    private boolean mShowCount; // 显示数量
    private boolean mShowOperation; // 显示操作
    private boolean mShowIndex; // 显示下标
    private boolean mShowArtwork; // 显示原图
    private boolean mShowCheck; // 显示选择
    private boolean mShowAnim; // 显示动画
    private boolean mArtwork; // 原图标识
    private boolean mConfirm; // 确认标识
    private int mMaxCount; // 最大数量
    private ArrayList<MediaInfo> mDataList; // 数据列表

    private ObjectAnimator mAnimator; // 动画管理
    private PreviewThumbnailAdapter mThumbnailAdapter; // 缩略图适配器
    /**
     * Maps item position to its selected flag for positions 0 to mTotal-1; mCount must always
     * equal the number of true entries, so every place that flips an entry also adjusts mCount.
     */
    private SparseBooleanArray mStateArray; // 选择状态
    /**
     * Fixed once getBundle has run; the pager, the title and the saved state array all size
     * themselves from it.
     */
    private int mTotal = 0; // 数据总量
    private int mCount = 0; // 选择数量
    private int mCurrentIndex = 0; // 当前下标

    // 事件运行
    private Runnable mRunnable = () -> {
        // Runs DURATION ms after startAnim, when the bar has finished moving; it finalizes the
        // transitional state, so PLAYING becomes COMPLETE with the status bar now hidden and
        // BACKING becomes DEFAULT.
        stopAnim();
        removeMessage();
        if (STATE == PLAYING) {
            ScreenUtils.hideStatusBar(this);
            STATE = COMPLETE;
        } else if (STATE == BACKING) {
            STATE = DEFAULT;
        }
    };

    // 界面回调
    private SimpleOnPageChangeListener mPageListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // After creation this is the only place mCurrentIndex changes, including jumps made by
            // tapping a thumbnail, so the title, checkbox and thumbnail highlight are all redrawn
            // from the new value here.
            mCurrentIndex = position;
            setTitleText();
            setSelectedState();
            refreshThumbnail();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVar sets the content view, so it must run before initActionBar and initView look up
        // views; getBundle must come before initView, initState and initAdapter because they read
        // the flags it fills in.
        initVar();
        initActionBar(true, "");
        createTextMenu("");
        getBundle(savedInstanceState);
        initView();
        initState();
        initAdapter();
        setTitleText();
        setArtworkState();
        setSelectedState();
        setConfirmBtnText();
    }

    // 参数初始
    private void initVar() {
        mContext = this;
        mHandler = new Handler();
        setContentView(R.layout.activity_media_preview_layout);
    }

    // 参数获取
    private void getBundle(Bundle savedInstanceState) {
        // A fresh launch reads the Intent extras with their defaults: every display option on,
        // original flag off and a maximum of 9.
        if (savedInstanceState == null) { // 初始启动
            Intent intent = getIntent();
            mTitleText = intent.getStringExtra("title_text"); // 设置标题
            mConfirmText = intent.getStringExtra("select_btn_text");
            mShowCount = intent.getBooleanExtra("show_count", true);
            mShowOperation = intent.getBooleanExtra("show_operation", true);
            mShowIndex = intent.getBooleanExtra("show_index", true);
            mShowArtwork = intent.getBooleanExtra("show_artwork", true);
            mShowCheck = intent.getBooleanExtra("show_selected", true);
            mShowAnim = intent.getBooleanExtra("show_anim", true);
            mArtwork = intent.getBooleanExtra("artwork", false);
            mMaxCount = intent.getIntExtra("max_count", 9); // 最大数量
            mDataList = (ArrayList<MediaInfo>) intent.getSerializableExtra("selected_list");
            mCurrentIndex = intent.getIntExtra("index", 0);
        } else { // 恢复启动
            mTitleText = savedInstanceState.getString("title_text");
            mConfirmText = savedInstanceState.getString("select_btn_text");
            mShowCount = savedInstanceState.getBoolean("show_count", true);
            mShowOperation = savedInstanceState.getBoolean("show_operation", true);
            mShowIndex = savedInstanceState.getBoolean("show_index", true);
            mShowArtwork = savedInstanceState.getBoolean("show_artwork", true);
            mShowCheck = savedInstanceState.getBoolean("show_selected", true);
            mShowAnim = savedInstanceState.getBoolean("show_anim", true);
            mArtwork = savedInstanceState.getBoolean("artwork", false);
            mMaxCount = savedInstanceState.getInt("max_count", 9); // 最大数量
            mDataList = (ArrayList<MediaInfo>) savedInstanceState.getSerializable("selected_list");
            mCurrentIndex = savedInstanceState.getInt("index", 0);
        }
        if (StringUtils.isNullOrEmpty(mConfirmText)) { // 默认提交文字
            mConfirmText = getString(R.string.confirm);
        }
        // Hiding the operation area also hides the thumbnail strip, so the thumbnail adapter is
        // never created and refreshThumbnail does nothing.
        if (!mShowOperation) { // 操作隐藏
            mShowIndex = false;
        }
        // A missing list extra becomes an empty list, which gives mTotal 0 and makes the click
        // handlers skip all selection changes.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mStateArray = new SparseBooleanArray();
        // Every item starts selected unless a saved state unselects it, so the count starts at the
        // total. For example, 4 items gives mCount = mTotal = 4.
        mCount = mTotal = mDataList.size(); // 数量统计
        // At this point mCount still equals mTotal, so an out-of-range start index resets to the
        // first item; for example index 5 with 3 items becomes 0.
        if (mCurrentIndex >= mCount) { // 越界处理
            mCurrentIndex = 0;
        }
        // Saved flags exist only after a restore; a missing array, or a position past its end,
        // counts as selected. For example, states {true, false} with 3 items yields true, false,
        // true and mCount 2.
        boolean[] states = savedInstanceState == null ? null : savedInstanceState.getBooleanArray("selected_state");
        for (int i = 0; i < mTotal; i++) {
            boolean selected = states == null || i >= states.length || states[i];
            mStateArray.append(i, selected);
            if (!selected) {
                mCount--;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read in getBundle, so a restored activity sees the same options and
        // position it had before.
        outState.putString("title_text", mTitleText);
        outState.putString("select_btn_text", mConfirmText);
        outState.putBoolean("show_count", mShowCount);
        outState.putBoolean("show_operation", mShowOperation);
        outState.putBoolean("show_index", mShowIndex);
        outState.putBoolean("show_artwork", mShowArtwork);
        outState.putBoolean("show_selected", mShowCheck);
        outState.putBoolean("show_anim", mShowAnim);
        outState.putBoolean("artwork", mArtwork);
        outState.putInt("max_count", mMaxCount);
        outState.putSerializable("selected_list", mDataList);
        outState.putInt("index", mCurrentIndex);
        // The selection is saved as a boolean array indexed by position, which getBundle reads
        // back under the same key.
        boolean[] states = new boolean[mTotal];
        for (int i = 0; i < mTotal; i++) {
            states[i] = mStateArray.get(i);
        }
        outState.putBooleanArray("selected_state", states);
        super.onSaveInstanceState(outState);
    }

    // 控件初始
    private void initView() {
        ScreenUtils.setStatusBarTransparent(this);
        ViewTools.initStatusBar(this);
        View actionbarView = findView(R.id.view_custom_actionbar);
        ViewTools.setStatusBarTop(actionbarView);
        mViewPager = (ViewPager) findView(R.id.media_preview_content_vp);
        mOperationView = findView(R.id.media_preview_operation_view);
        mThumbnailView = (RecyclerView) findView(R.id.media_preview_thumbnail_rv);
        mBottomView = (RelativeLayout) findView(R.id.media_preview_bottom_view);
        mArtworkView = (TextView) findView(R.id.media_preview_artwork_tv);
        mCheckView = (TextView) findView(R.id.media_preview_check_tv);
        mArtworkView.setOnClickListener(this);
        mCheckView.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(mPageListener);
    }

    // 状态初始
    private void initState() {
        mOperationView.setVisibility(mShowOperation ? View.VISIBLE : View.GONE);
        mThumbnailView.setVisibility(mShowIndex ? View.VISIBLE : View.GONE);
        mArtworkView.setVisibility(mShowArtwork ? View.VISIBLE : View.GONE);
        mCheckView.setVisibility(mShowCheck ? View.VISIBLE : View.GONE);
        // The bottom bar is shown regardless of the option flags; only its children are toggled
        // above.
        mBottomView.setVisibility(View.VISIBLE);
    }

    // 适配初始
    private void initAdapter() {
        mViewPager.setAdapter(new PreviewPagerAdapter());
        // The page listener was added in initView, but onCreate still sets the title and checkbox
        // state explicitly afterwards rather than depending on a page-selected callback.
        mViewPager.setCurrentItem(mCurrentIndex);
        // The thumbnail adapter exists only when the strip is shown, which is why refreshThumbnail
        // checks it for null.
        if (mShowIndex) {
            mThumbnailAdapter = new PreviewThumbnailAdapter();
            mThumbnailView.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mThumbnailView.setLayoutManager(manager);
            mThumbnailView.setItemAnimator(new DefaultItemAnimator());
            RecyclerView.ItemDecoration decoration = new SpacingDecoration(ScreenUtils.dipToPx(this, 6), 0, false, true);
            mThumbnailView.addItemDecoration(decoration);
            mThumbnailView.setAdapter(mThumbnailAdapter);
        }
    }

    // 设置标题
    private void setTitleText() {
        if (StringUtils.isNullOrEmpty(mTitleText)) {
            // With no custom title the position is shown; for example the second of 5 items reads
            // "2/5".
            setActionbarTitle((mCurrentIndex + 1) + "/" + mTotal);
        } else {
            setActionbarTitle(mTitleText);
        }
    }

    // 设置原图状态
    private void setArtworkState() {
        // setCompoundDrawables draws using the drawable's own bounds, so each icon gets explicit
        // 16dp square bounds before it is attached.
        int space = ScreenUtils.dipToPx(this, 16);
        Drawable drawable;
        if (mArtwork) {
            drawable = ContextCompat.getDrawable(this, R.drawable.media_artwork_checked);
            if (drawable != null) {
                drawable.setBounds(0, 0, space, space);
                mArtworkView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.media_artwork_normal);
            if (drawable != null) {
                drawable.setBounds(0, 0, space, space);
                mArtworkView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    // 设置选择状态
    private void setSelectedState() {
        int size = ScreenUtils.dipToPx(this, 18);
        // SparseBooleanArray returns false for a missing key, so with an empty list position 0
        // simply shows the unchecked icon.
        boolean selected = mStateArray.get(mCurrentIndex);
        if (selected) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.item_checkbox_checked);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
            mCheckView.setCompoundDrawables(drawable, null , null, null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.item_checkbox_normal);
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
            }
            mCheckView.setCompoundDrawables(drawable, null , null, null);
        }
    }

    // 设置提交按钮文字
    private void setConfirmBtnText() {
        // The confirm menu is hidden while nothing is selected; with 3 selected and a maximum of 9
        // the title reads the confirm text followed by "(3/9)".
        setMenuVisible(mCount > 0);
        if (mShowCount) {
            setMenuTitle(mConfirmText + "(" + mCount + "/" + mMaxCount + ")");
        } else {
            setMenuTitle(mConfirmText);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.media_preview_artwork_tv) { // 原图
            mArtwork = !mArtwork;
            // Turning the original flag on while nothing is selected also selects the current
            // item, so there is something to return; mTotal > 0 keeps this from indexing an empty
            // list. Turning the flag off leaves the selection alone.
            if (mArtwork && mCount == 0 && mTotal > 0) {
                mStateArray.put(mCurrentIndex, true);
                mCount++;
                setConfirmBtnText();
                setSelectedState();
            }
            setArtworkState();
            refreshThumbnail();
        } else if (view.getId() == R.id.media_preview_check_tv && mTotal > 0) { // 选择
            boolean selected = mStateArray.get(mCurrentIndex);
            selected = !selected;
            mStateArray.put(mCurrentIndex, selected);
            // Keeps mCount in step with the map; for example, unchecking one of 3 selected items
            // leaves 2 and updates the menu title.
            mCount += selected ? 1 : -1;
            setConfirmBtnText();
            setSelectedState();
            refreshThumbnail();
        }
    }

    @Override
    public void onHomeBtnClick() {
        doFinish();
    }

    @Override
    public void onMenuItemClick() {
        // Only this path sets the confirm flag, so the result can tell a confirm apart from a back
        // or home exit.
        mConfirm = true;
        doFinish();
    }

    // 界面刷新
    private void refreshThumbnail() {
        if (mThumbnailAdapter != null) {
            mThumbnailAdapter.notifyDataSetChanged();
        }
    }

    // 显示操作
    private void toggleAnimation() {
        // With animation turned off, photo taps do nothing at all.
        if (!mShowAnim) {
            return;
        }
        if (STATE == DEFAULT) {
            // The operation view disappears at once and the action bar slides up 55dp; the status
            // bar is hidden only when mRunnable fires at the end.
            mOperationView.setVisibility(View.GONE);
            startAnim(0, -ScreenUtils.dipToPx(this, 55));
            STATE = PLAYING;
        } else if (STATE == COMPLETE) {
            // In reverse, the status bar comes back first, then the bar slides down from -55dp to
            // its resting place.
            mOperationView.setVisibility(View.VISIBLE);
            ScreenUtils.showStatusBar(this);
            startAnim(-ScreenUtils.dipToPx(this, 55), 0);
            STATE = BACKING;
        }
    }

    // 开始动画
    private void startAnim(int begin, int end) {
        // Cancelling any running animation and pending callback first means only one mRunnable is
        // ever outstanding, so the state it finalizes matches the animation just started.
        stopAnim();
        removeMessage();
        showActionBar();
        // Animates the bar's translationY in pixels from begin to end over DURATION (300 ms).
        mAnimator = ObjectAnimator.ofFloat(getUserActionBar(), "translationY", begin, end).setDuration(DURATION);
        mAnimator.start();
        // Completion is detected by a delayed post timed to the animation length rather than by an
        // animator listener.
        mHandler.postDelayed(mRunnable, DURATION);
    }

    // 停止动画
    private void stopAnim() {
        if (mAnimator != null) {
            if (mAnimator.isRunning()) {
                mAnimator.cancel();
            }
            mAnimator = null;
        }
    }

    // 删除消息
    private void removeMessage() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    // 获取返回数据
    private ArrayList<MediaInfo> getReturnData() {
        // Map keys were appended as 0 to mTotal-1, so a key is also a list position; for example,
        // flags true, false, true return items 0 and 2 in order.
        ArrayList<MediaInfo> dataList = new ArrayList<>();
        int size = mStateArray.size();
        for (int i = 0; i < size; i++) {
            if (mStateArray.get(i)) {
                dataList.add(mDataList.get(i));
            }
        }
        return dataList;
    }

    // 结束返回
    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("selected_list", getReturnData());
        intent.putExtra("artwork", mArtwork);
        intent.putExtra("confirm", mConfirm);
        // Every exit reports RESULT_OK with the current selection; the confirm extra carries
        // whether the menu was used.
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key routes it through doFinish so the result is set before the
        // activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 预览分页数据适配器
    private class PreviewPagerAdapter extends MediaPagerAdapter implements MediaPreviewListener {

        @Override
        public int getItemCount() {
            return mTotal;
        }

        @Override
        public View bindItem(LayoutInflater inflater, ViewGroup container, int position) {
            MediaPreviewView contentView = (MediaPreviewView) inflater.inflate(R.layout.item_media_preview_layout, container, false);
            // The page view is attached to the container here before it is returned.
            container.addView(contentView);
            contentView.init(this, mDataList.get(position));
            return contentView;
        }

        @Override
        public void onArrowTap() {
            // Opens the item at mCurrentIndex, the page the listener last recorded, rather than a
            // position passed in with the tap.
            MediaInfo info = mDataList.get(mCurrentIndex);
            Navigation.openVideoPlayer(MediaPreviewActivity.this, info.getFile());
        }

        @Override
        public void onPhotoTap() {
            toggleAnimation();
        }
    }

    // 数据预览适配器
    private class PreviewThumbnailAdapter extends RecyclerView.Adapter<PreviewThumbnailHolder> {

        @Override
        public PreviewThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_media_thumbnail_layout, parent, false);
            return new PreviewThumbnailHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PreviewThumbnailHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Equals mTotal, because the list does not change after getBundle.
            return mDataList.size();
        }
    }

    // 预览标识视图
    private class PreviewThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView; // 图片视图
        private View mMaskView; // 遮罩视图

        PreviewThumbnailHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.media_preview_thumbnail_image_iv);
            mMaskView = itemView.findViewById(R.id.media_preview_thumbnail_mask_view);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Unselected thumbnails are covered by the mask, and only the current position gets
            // the highlighted background.
            mMaskView.setVisibility(mStateArray.get(position) ? View.GONE : View.VISIBLE);
            MediaInfo info = mDataList.get(position);
            ImageLoader.loadLocal(mContext, info.getFile(), mImageView);
            itemView.setBackgroundResource(position == mCurrentIndex ? R.drawable.media_thumbnail_checked : R.color.transparent);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives -1 while the item has no adapter position, so such taps are
            // ignored; a valid tap jumps the pager without smooth scrolling, and the page listener
            // then refreshes everything.
            int position = getAdapterPosition();
            if (position >= 0) { // 面板切换
                mViewPager.setCurrentItem(position, false);
            }
        }
    }
}
