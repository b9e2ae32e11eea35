/*
 * Shows the pictures and videos of a list of moments as one swipeable pager. The header shows the
 * position within the current moment, its time, text and lock state, and the footer shows its like
 * and comment counts. The moment list comes from the intent or saved state and is flattened into
 * one AlbumInfo per media item. mPosition indexes that flat list, and every view update finds its
 * moment through AlbumInfo's index. A tap slides the action bar out or back through a four-state
 * machine that delayed handler messages complete, while like and comment events from EventBus
 * patch the stored counts. Deleting sends request 83, whose reply posts a global event and closes
 * the screen.
 */
package com.zennono.hula.discover.moments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.AlbumInfo;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.BottomMenuWindow;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.media.common.MediaPagerAdapter;
import com.zennono.hula.media.widgets.MediaDisplayListener;
import com.zennono.hula.media.widgets.MediaDisplayView;
import com.zennono.hula.media.widgets.VideoDisplayView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册图片详情
 */
public class AlbumPictureActivity extends BaseActivity implements View.OnClickListener, HttpReceiver,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    private View mStatusView;
    private View mActionView;
    private ImageView mHomeButton;
    private TextView mTitleView;
    private TextView mCountView;
    private ImageView mMenuView;

    private View mContainerView;
    private ViewPager mViewPager;
    private TextView mContentView;
    private ImageView mLockView;

    private View mFooterView;
    private View mCommentLikeView;
    private TextView mLikeNumView;
    private TextView mCommentNumView;

    private ObjectAnimator mAnimator;
    /**
     * Length in milliseconds of each slide; the same value delays the finishing message, so the
     * state changes when the animation should be over.
     */
    private static final long DURATION = 300;
    private static final int MSG_PLAY_FINISH = 101, MSG_BACK_FINISH = 102;
    /**
     * States of the bar animation: DEFAULT means bars shown and idle, PLAYING means sliding up,
     * COMPLETE means bars hidden, BACKING means sliding down. Only startAnim leaves DEFAULT and
     * only backAnim leaves COMPLETE.
     */
    private static final int DEFAULT = 0, PLAYING = 1, COMPLETE = 2, BACKING = 3;
    private int STATE = DEFAULT;

    private VideoView mPlayer;
    private VideoDisplayView mDisplay;
    /**
     * Bound to the looper of the thread that builds the activity, so the finishing messages run on
     * the UI thread and may touch views.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The slide-down is done, so the state returns to DEFAULT and the next tap or page
                // change can hide the bars again.
                case MSG_BACK_FINISH:
                    stopAnim();
                    removeMessage();
                    STATE = DEFAULT;
                    break;
                // The slide-up is done; the bar views are set GONE only now, after the translation
                // has played out.
                case MSG_PLAY_FINISH:
                    stopAnim();
                    removeMessage();
                    STATE = COMPLETE;
                    mActionView.setVisibility(View.GONE);
                    mStatusView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private AlbumAdapter mAdapter;
    /**
     * The moments as received; mData is derived from it and AlbumInfo.getIndex points back into
     * it.
     */
    private List<Dynamic> mList;
    /**
     * One entry per media item in moment order; this same list instance is handed to the adapter.
     */
    private List<AlbumInfo> mData;
    private boolean mVisible; //页卡是否可见

    /**
     * Index into mData, not into mList; it is also the value saved and restored under index.
     */
    private int mPosition;
    /**
     * Compared with AppData.getUid to decide whether the toolbar menu offers delete.
     */
    private int mOwnerId;
    private BottomMenuWindow mMenuWindow;
    private MessageDialog mMessageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarColor(this, R.color.colorTheme);
        setContentView(R.layout.activity_album_picture_layout);
        // Order matters: the list must be read before it is flattened, and the views must exist
        // before the adapter binds and setItemInfo fills them.
        getBundle(savedInstanceState);
        setImageList();
        initView();
        initAdapter();
        // Registered last so that no event arrives before mList, mData and the views are ready;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        //标题栏
        mStatusView = findView(R.id.status_bar_view);
        mActionView = findView(R.id.album_picture_actionbar_rl);
        mHomeButton = (ImageView) findView(R.id.album_picture_home_iv);
        mTitleView = (TextView) findView(R.id.album_picture_title_tv);
        mCountView = (TextView) findView(R.id.album_picture_count_tv);
        mMenuView = (ImageView) findView(R.id.album_picture_menu_iv);
        //容器
        mContainerView = findView(R.id.album_picture_container_view);
        //图片展示区
        mViewPager = (ViewPager) findView(R.id.album_picture_show_vp);
        //内容
        mContentView = (TextView) findView(R.id.album_picture_content_tv);
        //权限
        mLockView = (ImageView) findView(R.id.album_picture_lock_iv);
        //底部栏
        mFooterView = findView(R.id.album_picture_footer_view);
        mCommentLikeView = findView(R.id.album_like_comment_view);
        mLikeNumView = (TextView) findView(R.id.album_picture_like_num_tv);
        mCommentNumView = (TextView) findView(R.id.album_picture_comment_num_tv);

        mHomeButton.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mCommentLikeView.setOnClickListener(this);
    }

    private void getBundle(Bundle savedState) {
        mList = new ArrayList<>();
        mData = new ArrayList<>();
        // A fresh start reads the intent, and a recreation reads what onSaveInstanceState wrote
        // under the same three keys. Either way mList is replaced by the stored list, so
        // setImageList needs that list to be present; a missing index or uid falls back to 0.
        if (savedState == null) {
            //noinspection unchecked
            mList = (List<Dynamic>) getIntent().getSerializableExtra("data");
            mPosition = getIntent().getIntExtra("index", 0);
            mOwnerId = getIntent().getIntExtra("uid", 0);
        } else {
            //noinspection unchecked
            mList = (List<Dynamic>) savedState.getSerializable("data");
            mPosition = savedState.getInt("index", 0);
            mOwnerId = savedState.getInt("uid", 0);
        }
    }

    private void setImageList() {
        mData.clear();
        // dataStart counts the items emitted so far, so each AlbumInfo stores where its moment's
        // first item sits. Example: moments with 3 images, null images and 2 images give flat
        // items 0 to 2 with start 0 and index 0, then items 3 and 4 with start 3 and index 2. The
        // moment with null images adds nothing and does not move dataStart.
        int listSize = mList.size(), dataStart = 0;
        for (int index = 0; index < listSize; index++) {
            Dynamic dynamic = mList.get(index);
            List<MediaInfo> images = dynamic.getImages();
            if (images != null) {
                for (MediaInfo info : images) {
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.setDid(dynamic.getDid());
                    albumInfo.setMediaInfo(info);
                    albumInfo.setPermission(dynamic.getPermission());
                    albumInfo.setStart(dataStart);
                    // Index into mList, used later to find the moment for any page.
                    albumInfo.setIndex(index);
                    mData.add(albumInfo);
                }
                dataStart += images.size();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast relies on the stored list being Serializable, as it arrived as a serializable
        // extra.
        outState.putSerializable("data", (Serializable) mList);
        outState.putInt("index", mPosition);
        outState.putInt("uid", mOwnerId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        //初始化data
        mAdapter = new AlbumAdapter();
        mAdapter.setData(mData);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips the call that fires when initAdapter jumps to the stored position, so the
                // first page is not handled twice. A real page change stops any playing video,
                // refreshes the header and footer for the new item and hides the bars.
                if (mPosition != position) {
                    stopPlayVideo();
                    // Set once a page change has happened. From then on every scroll tries to hide
                    // the bars, but startAnim ignores the call unless the state is DEFAULT.
                    mVisible = true;
                    mPosition = position;
                    setItemInfo();
                    startAnim();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mVisible) {
                    startAnim();
                }
            }
        });
        mAdapter.notifyDataSetChanged();
        // Jumps to the requested or restored item; setItemInfo is then called directly because
        // onPageSelected skips an unchanged position.
        mViewPager.setCurrentItem(mPosition);
        setItemInfo();
    }

    private void setItemInfo() {
        // mData must not be empty here, because the position is used without a check.
        AlbumInfo info = mData.get(mPosition);
        Dynamic dynamic = mList.get(info.getIndex());
        //设置相册点数
        if (dynamic.getImageCount() < 2) {
            mCountView.setVisibility(View.GONE);
        } else {
            mCountView.setVisibility(View.VISIBLE);
            // The position inside the moment is the flat index minus the moment's start, plus one.
            // Example: flat position 4 with start 3 and an image count of 2 shows 2/2. The total
            // comes from getImageCount, not from the number of flattened items.
            String countText = String.valueOf(mPosition - info.getStart() + 1).concat("/").concat(String.valueOf(dynamic.getImageCount()));
            mCountView.setText(countText);
        }
        //底部留言点赞
        setCommentCountView(dynamic.getComment());
        setLikeCountView(dynamic.getLike());
        //权限
        mLockView.setVisibility(info.getPermission() > 0 ? View.VISIBLE : View.GONE);
        //标题信息
        mTitleView.setText(DateTime.getDateTime(Math.round(dynamic.getTime())));
        //内容
        mContentView.setText(dynamic.getContent());
        mContentView.setVisibility(StringUtils.isEmpty(dynamic.getContent()) ? View.GONE : View.VISIBLE);
    }

    private void setCommentCountView(long commentCount) {
        // A count of zero or below leaves the label blank instead of showing 0.
        if (commentCount > 0) {
            mCommentNumView.setText(String.valueOf(commentCount));
        } else {
            mCommentNumView.setText("");
        }
    }

    private void setLikeCountView(long likeCount) {
        if (likeCount > 0) {
            mLikeNumView.setText(String.valueOf(likeCount));
        } else {
            mLikeNumView.setText("");
        }
    }

    private void toggleAnim() {
        // Acts as a single toggle. From DEFAULT, startAnim runs and sets PLAYING, so backAnim then
        // returns; from COMPLETE, startAnim returns and backAnim runs. Taps during either slide
        // are dropped.
        if (STATE == BACKING || STATE == PLAYING) return;
        startAnim();
        backAnim();
    }

    private void startAnim() {
        if (STATE != DEFAULT) return;
        // Cancels any leftover animator and pending finish message so that a stale message cannot
        // change the state after this slide starts.
        stopAnim();
        removeMessage();
        STATE = PLAYING;
        // A negative bar height: for example, a 120 px bar slides from 0 to -120, fully above its
        // place. The height is read at call time, so a bar not yet laid out gives 0 and no visible
        // move.
        int offset = -mActionView.getHeight();
        //rolling up
        mAnimator = ObjectAnimator.ofFloat(mActionView, "translationY", 0, offset);
        mAnimator.setDuration(DURATION);
        mAnimator.start();
        //状态栏和菜单栏
        mFooterView.setVisibility(View.GONE);
        mHandler.sendEmptyMessageDelayed(MSG_PLAY_FINISH, DURATION);
    }

    private void backAnim() {
        if (STATE != COMPLETE) return;
        stopAnim();
        removeMessage();
        STATE = BACKING;
        // The views hidden at the end of the slide-up are made visible before the bar slides back
        // down from above.
        mStatusView.setVisibility(View.VISIBLE);
        mActionView.setVisibility(View.VISIBLE);
        mFooterView.setVisibility(View.VISIBLE);
        int offset = -mActionView.getHeight();
        //rolling down
        mAnimator = ObjectAnimator.ofFloat(mActionView, "translationY", offset, 0);
        mAnimator.setDuration(DURATION);
        mAnimator.start();
        mHandler.sendEmptyMessageDelayed(MSG_BACK_FINISH, DURATION);
    }

    private void stopAnim() {
        if (mAnimator == null) return;
        if (mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        // The reference is dropped whether or not the animator was running, so later calls see no
        // animator.
        mAnimator = null;
    }

    private void removeMessage() {
        // Removes both message kinds so that neither a pending play-finish nor a pending
        // back-finish can change the state after a new slide begins.
        mHandler.removeMessages(MSG_PLAY_FINISH);
        mHandler.removeMessages(MSG_BACK_FINISH);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicEvent(DynamicEvent event) {
        switch (event.getId()) {
            case 1008: //点赞
                setDynamicLikeCount(event.getString("dynamicId"), event.getInt("count"));
                break;
            case 1009: //评论
                setDynamicCommentCount(event.getString("dynamicId"), event.getInt("count"));
                break;
        }
    }

    private void setDynamicLikeCount(String did, long count) {
        // Only the first moment with a matching id is updated. The label changes only when that
        // moment owns the page now shown; otherwise the new count appears when setItemInfo runs
        // for its page.
        for (int independentIndex = 0, listCount = mList.size(); independentIndex < listCount; independentIndex++) {
            Dynamic dynamic = mList.get(independentIndex);
            if (dynamic.getDid().equals(did)) {
                dynamic.setLike(count);
                if (independentIndex == mData.get(mPosition).getIndex()) {
                    setLikeCountView(count);
                }
                break;
            }
        }
    }

    private void setDynamicCommentCount(String did, int count) {
        // The same lookup as for likes, but it updates the comment count instead.
        for (int independentIndex = 0, listCount = mList.size(); independentIndex < listCount; independentIndex++) {
            Dynamic dynamic = mList.get(independentIndex);
            if (dynamic.getDid().equals(did)) {
                dynamic.setComment(count);
                if (independentIndex == mData.get(mPosition).getIndex()) {
                    setCommentCountView(count);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The toolbar menu passes true, so the owner may delete; a long press passes false, which
        // never offers delete.
        if (viewId == R.id.album_picture_menu_iv) {
            showMenuWindow(true);
        } else if (viewId == R.id.album_picture_home_iv) {
            doFinish(false);
        } else if (viewId == R.id.album_like_comment_view) {
            //查看朋友圈
            AlbumInfo info = mData.get(mPosition);
            Navigation.startMomentActivity(this, mList.get(info.getIndex()).getDid(), null);
        }
    }

    @Override
    protected boolean onActivityFinish(int requestCode) {
        // The base class's finish hook is routed through doFinish so that the result is set to
        // canceled first.
        doFinish(false);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses; unlike stopPlayVideo, it keeps the player and display references.
        pausePlayVideo();
    }

    @Override
    protected void onDestroy() {
        // Closes any open menu before the window goes away.
        dismissMenuWindow();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showMenuWindow(boolean isMine) {
        final AlbumInfo info = mData.get(mPosition);
        MediaInfo mediaInfo = info.getMediaInfo();
        // Items are added in display order: send always, save only when the item has media, delete
        // only for the owner from the toolbar menu. The listener maps the tapped position 0, 1 or
        // 2 to send, save and delete.
        ArrayList<Integer> data = new ArrayList<>();
        data.add(R.string.send_to_chat);
        if (mediaInfo != null) {
            data.add(getSaveText(mediaInfo.getType()));
        }
        if (isMine && mOwnerId == AppData.getUid()) {
            data.add(R.string.delete);
        }
        mMenuWindow = new BottomMenuWindow(this).setIntData(data).refreshItem().setListener((position, id) -> {
            // Cleared once an item is picked, so dismissMenuWindow only acts on a menu that is
            // still open.
            mMenuWindow = null;
            switch (position) {
                case 0: //转发
                    // The item was captured when the menu opened, so a later page change does not
                    // alter what is shared.
                    ShareInfo shareInfo = buildShareInfo(info.getMediaInfo());
                    if (shareInfo != null) {
                        Navigation.startSelectChatActivity(AlbumPictureActivity.this, shareInfo, 141);
                    }
                    break;
                case 1: //保存图片或视频
                    // Downloads at once when the check passes; otherwise the download waits for
                    // onRequestPermissionsResult with the same code 1002.
                    if (Permissions.check(AlbumPictureActivity.this, 1002, true)) {
                        downloadMediaFile(info.getMediaInfo());
                    }
                    break;
                case 2: //删除
                    showDeleteDialog(info.getDid());
                    break;
            }

        });
        mMenuWindow.show(mContainerView);
    }

    private int getSaveText(int mediaType) {
        // Type 1 gets the picture label; every other type gets the video label.
        return mediaType == 1 ? R.string.save_picture : R.string.save_video;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002:
                if (Permissions.granted(grantResults)) {
                    // After a grant, the item on the page shown at that moment is downloaded, not
                    // the one captured when the menu opened.
                    downloadMediaFile(mData.get(mPosition).getMediaInfo());
                }
                break;
        }
    }

    private ShareInfo buildShareInfo(MediaInfo mediaInfo) {
        ShareInfo shareInfo = null;
        // mediaInfo must not be null. Only types 1 and 2 produce a ShareInfo; any other type
        // returns null and the share is skipped.
        switch (mediaInfo.getType()) {
            case 2: //视频
                shareInfo = new ShareInfo();
                shareInfo.setType(4);
                shareInfo.setMediaInfo(mediaInfo);
                break;
            case 1: //图片
                shareInfo = new ShareInfo();
                shareInfo.setType(3);
                shareInfo.setMediaInfo(mediaInfo);
                break;
        }
        return shareInfo;
    }

    private void dismissMenuWindow() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
    }

    private void showDeleteDialog(String did) {
        // The dialog is built once and reused; the confirm listener is replaced on each call so
        // that it always carries the latest id.
        if (mMessageDialog == null) {
            mMessageDialog = new MessageDialog(this);
            mMessageDialog.setTitleText(R.string.delete);
            mMessageDialog.setContent(R.string.confirm_delete_dynamic_tip);
            mMessageDialog.setConfirmBtn(R.string.confirm);
            mMessageDialog.setCancelBtn(R.string.cancel);
        }
        mMessageDialog.setOnDialogConfirmListener(() -> {
            showLoadingDialog(R.string.delete_now);
            CommonGeneralReqData reqData = new CommonGeneralReqData();
            reqData.putString("did", did);
            // The reply comes back in onReceiveResult under the same request id 83, where the
            // loading dialog is dismissed.
            API.dynamicApi(AlbumPictureActivity.this, (byte) 83, reqData);
        });
        mMessageDialog.show();
    }

    private void downloadMediaFile(MediaInfo mediaInfo) {
        // Progress, success and failure arrive through this listener; the loading dialog opened in
        // onStarted is closed on both success and failure.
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
            public void onSuccess(MFile mFile) {
                mAdapter.notifyDataSetChanged(); //更新ViewPager
                dismissLoadingDialog();
                MediaManager.save(AlbumPictureActivity.this, mFile);
                // The file is handed to MediaManager, and the toast names the folder taken from
                // the file's path.
                String directory = FileUtils.getFileDir(mFile.getFilePath());
                AlbumPictureActivity.this.showToast(StringUtils.format(R.string.save_target_dir_success, directory));
            }

            @Override
            public void onFailed(int errorCode) {
                AlbumPictureActivity.this.showToast(R.string.download_failed);
                dismissLoadingDialog();
            }
        });
    }

    private void startPlayVideo(VideoDisplayView display) {
        // Stops any earlier video first so that only one player has this activity as its listener
        // at a time; a null display only stops.
        stopPlayVideo();
        if (display != null) {
            mDisplay = display;
            mPlayer = mDisplay.getVideoPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnPreparedListener(this);
            mDisplay.onStartPlay();
            mPlayer.start();
        }
    }

    private void pausePlayVideo() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    private void stopPlayVideo() {
        if (mPlayer != null) {
            // Pauses the player rather than stopping it, then drops both references so that the
            // callbacks below ignore it.
            mPlayer.pause();
            mPlayer = null;
        }
        if (mDisplay != null) {
            mDisplay.onStopPlay();
            mDisplay = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //循环播放
        if (mPlayer != null) {
            // Each completion rewinds and restarts, so a video loops until stopPlayVideo clears
            // mPlayer.
            mPlayer.seekTo(0);
            mPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
        //视频失败，回到开头
        if (mPlayer != null) {
            mPlayer.seekTo(0);
        }
        // Returning false reports the error as not handled, so the player's own error handling
        // still runs.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int arg1, int arg2) {
        switch (arg1) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                //播放器开始缓存
                if (mDisplay != null) {
                    mDisplay.startBuffering();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                //播放器结束缓存
                if (mDisplay != null) {
                    mDisplay.stopBuffering();
                }
                break;
        }
        // Only buffering start and end are acted on; returning false marks the info as not
        // handled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Ignored once stopPlayVideo has cleared the display.
        if (mDisplay != null) {
            mDisplay.onVideoPrepared();
        }
    }

    private void doFinish(boolean isDelete) {
        if (isDelete) {
            // OK with an empty intent tells the caller that a moment was deleted; any other exit
            // reports canceled.
            setResult(Activity.RESULT_OK, new Intent());
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        // Starts the slide-down only if the bars are hidden; the activity finishes right after in
        // either case.
        backAnim();
        silentlyFinish();
    }

    @SuppressWarnings("all")
    @Override
    public void onReceiveResult(int reqId, BaseRespData msgData) {
        switch (reqId) {
            case 83: //删除动态
                dismissLoadingDialog();
                // Three outcomes: a failed request shows the server's description, a false result
                // shows the delete-failed text, and a success with a non-empty id posts the global
                // event and closes with OK. A success with an empty id only dismisses the loading
                // dialog.
                if (msgData.isSuccess()) {
                    DynamicResultRespData respData = (DynamicResultRespData) msgData;
                    if (respData.isResult()) {
                        if (!StringUtils.isEmpty(respData.getDid())) {
                            // Event id 1006, carrying type 1 and the deleted id, goes to every
                            // subscriber before the screen closes.
                            DynamicEvent event = new DynamicEvent();
                            event.setId(1006);
                            event.put("type", 1);
                            event.put("dynamicId", respData.getDid());
                            //发送全局事件
                            EventBus.getDefault().post(event);
                            doFinish(true);
                        }
                    } else {
                        showToast(R.string.delete_failed);
                    }
                } else {
                    showToast(msgData.getDesc());
                }
                break;
        }
    }

    /**
     * Links the pager and this activity: it builds one display view per item and forwards taps
     * from those views to the video, bar and menu logic above.
     */
    public class AlbumAdapter extends MediaPagerAdapter implements MediaDisplayListener {
        private List<AlbumInfo> mDataList;

        public void setData(List<AlbumInfo> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getItemCount() {
            // Reads the same list object as mData, so changes to mData show after
            // notifyDataSetChanged.
            return mDataList.size();
        }

        @Override
        public View bindItem(LayoutInflater inflater, ViewGroup container, int position) {
            // Each page is inflated, added to the container here and then returned; the adapter
            // itself is passed in as the listener for taps.
            MediaDisplayView itemView = (MediaDisplayView) inflater.inflate(R.layout.item_media_display_layout, container, false);
            container.addView(itemView);
            itemView.init(this, mDataList.get(position).getMediaInfo(), "_256x256", true);
            return itemView;
        }

        @Override
        public void onArrowTap(VideoDisplayView display) {
            startPlayVideo(display);
        }

        @Override
        public void onPhotoTap() {
            // A tap on the picture hides or shows the bars.
            toggleAnim();
        }

        @Override
        public boolean onPhotoLongClick() {
            // A long press opens the menu without delete and consumes the event by returning true.
            showMenuWindow(false);
            return true;
        }
    }
}
