/*
 * Composes and sends a topic post. The screen takes an optional share and starting media from the
 * intent or the saved state, needs a subject picked through SubjectListDialog, and holds either
 * one picture or video or a shared link. Posting uploads the first source media through
 * XLoadManager and sends request 116 for the topic. When the moments preference is on, it also
 * sends request 87 for a moment. mRequest counts the replies still pending, and the last reply
 * handled in onReceiveResult closes the screen. Gallery, camera and permission results feed new
 * media back into mSourceList.
 */
package com.zennono.hula.discover.plaza;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.GetSubjectListRespData;
import com.zennono.hula.core.data.SimpleGeneralReqData;
import com.zennono.hula.core.db.mgt.SubjectDBManager;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Subject;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class TopicPostActivity extends BaseActivity implements HttpReceiver, View.OnClickListener,
        SubjectListDialog.OnSubjectListListener {

    /**
     * Number of post requests still waiting for a reply. startPostContent sets it to 1 for the
     * topic and raises it to 2 when the moment is also sent. Each 87 or 116 reply decrements it.
     */
    private AtomicInteger mRequest;
    /**
     * Last result of checkMenuVisible. It also decides whether leaving the screen asks for
     * confirmation first.
     */
    private boolean       mMenuVisible;
    /**
     * True while an upload or post is in flight. It blocks repeated menu taps and the back key.
     */
    private boolean       mPosting;
    /**
     * True when the share is of type 2, a link post with no media of its own. In that case posting
     * is allowed even with an empty mSourceList.
     */
    private boolean       mShareLink;

    private ShareInfo mShareInfo;    // 分享信息
    private MediaInfo mMediaInfo;    // 选择第一张图片

    /**
     * Null or empty means no subject has been chosen yet, which hides the post menu.
     */
    private String mTitleId;         // 专题分类id
    /**
     * Built for request 116 and kept so the reply can store its did and broadcast it.
     */
    private Dynamic mTopic;          // 专题
    /**
     * Built for request 87 only when the moments preference is on; it stays null otherwise.
     */
    private Dynamic mDynamic;        // 动态

    private ImageView mMomentCheckView;
    private ImageView mImageView;
    private ImageView mShareImageView;
    private ImageView mShareArrowView;
    private View      mShareView;
    private View      mShareLiveView;
    private View      mLinkTextView;
    private View      mArrowView;
    private View      mImageGroup;
    private View      mMomentsView;
    private TextView  mSubjectView;
    private TextView  mShareTitleView;
    private TextView  mShareTextView;
    private EditText  mContentView;

    /**
     * Path the camera writes to. It is saved with the instance state because the activity may be
     * recreated while the camera runs, and request 103 reads it back.
     */
    private String mCameraFile;

    private List<Subject>    mSubjectList;
    private SubjectListDialog mSubjectDialog;

    /**
     * Media chosen on this screen. Only index 0 is shown on the tile and uploaded.
     */
    private ArrayList<MediaInfo> mSourceList;
    /**
     * Media as uploaded, or taken straight from a link share. It becomes the images of each posted
     * Dynamic.
     */
    private ArrayList<MediaInfo> mResultList;

    private CenterMenuDialog mPhotoDialog;
    private MessageDialog    mExitDialog;
    private MessageDialog    mPostDialog;

    /**
     * The order matters: getBundle creates the lists and reads the share before initViewData uses
     * them. initView must find the views before anything sets them. startSubjectDialog comes last
     * and opens the subject picker when no subject was passed in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_post_layout);
        initActionBar(true, R.string.post_topic_title);
        createTextMenu(R.string.post);
        getBundle(savedInstanceState);
        initView();
        initViewData();
        initSubjectInfo();
        initMomentsView();
        checkMenuVisible();
        startSubjectDialog();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mContentView = (EditText) findView(R.id.topic_post_content_et);
        mImageView = (ImageView) findView(R.id.topic_post_images_iv);
        mArrowView = findView(R.id.topic_post_video_arrow_view);
        mSubjectView = (TextView) findView(R.id.topic_post_subject_tv);
        mMomentsView = findView(R.id.topic_post_moments_view);
        mMomentCheckView = (ImageView) findView(R.id.topic_post_moments_iv);
        mShareView = findView(R.id.dynamic_share_link_item_view);
        mShareLiveView = findView(R.id.dynamic_share_link_live_view);
        mLinkTextView = findView(R.id.dynamic_share_link_text_view);
        mShareImageView = (ImageView) findView(R.id.dynamic_share_link_image_iv);
        mShareArrowView = (ImageView) findView(R.id.dynamic_share_link_arrow_view);
        mShareTitleView = (TextView) findView(R.id.dynamic_share_link_title_tv);
        mShareTextView = (TextView) findView(R.id.dynamic_share_link_content_tv);
        mSubjectView.setOnClickListener(this);
        mMomentsView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mContentView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkMenuVisible();
            }
        });
        // The image tile is square, a third of the screen width less 28dp. For example, a 1080px
        // screen at density 3 gives (1080 - 84) / 3 = 332px.
        int width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dipToPx(this, 28f);
        mImageGroup = findView(R.id.topic_post_images_group_view);
        ViewGroup.LayoutParams params = mImageGroup.getLayoutParams();
        params.width = params.height = width / 3;
        mImageGroup.setLayoutParams(params);
    }

    /**
     * Saved state wins over the intent. Only the saved state carries camera_file. Any starting
     * media becomes the first source entry, ahead of share media added later.
     */
    private void getBundle(Bundle savedInstanceState) {
        mRequest = new AtomicInteger();
        mSourceList = new ArrayList<>();
        mResultList = new ArrayList<>();
        mSubjectList = new ArrayList<>();
        if (savedInstanceState != null) {
            mShareInfo = (ShareInfo) savedInstanceState.getSerializable("share_info");
            mMediaInfo = (MediaInfo) savedInstanceState.getSerializable("media_info");
            mTitleId = savedInstanceState.getString("subject");
            mCameraFile = savedInstanceState.getString("camera_file");
        } else {
            mShareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
            mMediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");
            mTitleId = getIntent().getStringExtra("subject");
        }
        if (mMediaInfo != null) {
            mSourceList.add(mMediaInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the share, the initial media, the subject and the camera path are written to the
        // saved state. This matches the keys getBundle reads back.
        outState.putSerializable("share_info", mShareInfo);
        outState.putSerializable("media_info", mMediaInfo);
        outState.putString("subject", mTitleId);
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a share, only the media tile is shown. A share of any type but 2 prefills the text
     * and appends its media after the starting media. Type 2 hides the tile and shows the link
     * card, relying on mShareLink to allow posting.
     */
    private void initViewData() {
        if (mShareInfo == null) {
            mImageGroup.setVisibility(View.VISIBLE);
            updateMediaInfo();
            checkMenuVisible();
        } else {
            mContentView.setText(mShareInfo.getContent());
            mContentView.setSelection(mContentView.getText().length());
            // Type 2 is the link share; every other type is treated as a media post.
            if (mShareInfo.getType() != 2) {
                mImageGroup.setVisibility(View.VISIBLE);
                List<MediaInfo> list = mShareInfo.getMediaList();
                if (list != null && !list.isEmpty()) {
                    mSourceList.addAll(list);
                }
                updateMediaInfo();
                checkMenuVisible();
            } else {
                mShareLink = true;
                mImageGroup.setVisibility(View.GONE);
                initShareView();
                checkMenuVisible();
            }
        }
    }

    /**
     * The thumbnail comes from the first share media: a locally cached image if there is one, else
     * the remote image with the "_128x128" suffix. The play arrow shows for playable media and the
     * live badge when the subclass is 2.
     */
    private void initShareView() {
        mShareView.setVisibility(View.VISIBLE);
        List<MediaInfo> list = mShareInfo.getMediaList();
        if (list != null && !list.isEmpty()) {
            MediaInfo media = list.get(0);
            String local = LocalCache.image(media.getUrl());
            if (!StringUtils.isEmpty(local)) {
                ImageLoader.loadLocal(this, local, mShareImageView);
            } else {
                ImageLoader.loadDynamic(this, media.getUrl(), "_128x128", mShareImageView);
            }
            mShareArrowView.setVisibility(FileTools.canPlay(media) ? View.VISIBLE : View.GONE);
            mShareLiveView.setVisibility(mShareInfo.getSubclass() == 2 ? View.VISIBLE : View.GONE);
        }
        DyExtend excerpt = mShareInfo.getDyExtend();
        if (excerpt != null) {
            String title = excerpt.getOriginTitle();
            String content = excerpt.getOriginal();
            // The text block is hidden only when both the title and the original text are empty.
            // Otherwise each line shows only if it has text.
            if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)) {
                mLinkTextView.setVisibility(View.GONE);
            } else {
                if (!StringUtils.isEmpty(title)) {
                    mShareTitleView.setText(title);
                    mShareTitleView.setVisibility(View.VISIBLE);
                } else {
                    mShareTitleView.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(content)) {
                    mShareTextView.setText(content);
                    mShareTextView.setVisibility(View.VISIBLE);
                } else {
                    mShareTextView.setVisibility(View.GONE);
                }
            }
        } else {
            mShareTitleView.setText("");
            mShareTextView.setText("");
            mLinkTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first source media only when its file exists on the device. Otherwise, including
     * an empty list, the tile returns to the add-picture icon and the arrow hides. A non-empty
     * list still counts as postable in checkMenuVisible.
     */
    private void updateMediaInfo() {
        if (mSourceList != null && !mSourceList.isEmpty()) {
            MediaInfo mediaInfo = mSourceList.get(0);
            mArrowView.setVisibility(FileTools.canPlay(mediaInfo) ? View.VISIBLE : View.GONE);
            if (FileUtils.exists(mediaInfo.getFile())) {
                ImageLoader.loadLocal(this, mediaInfo.getFile(), mImageView);
            } else {
                mArrowView.setVisibility(View.GONE);
                ImageLoader.clear(this, mImageView);
                mImageView.setImageResource(R.drawable.icon_dynamic_picture_addition);
            }
        } else {
            mArrowView.setVisibility(View.GONE);
            ImageLoader.clear(this, mImageView);
            mImageView.setImageResource(R.drawable.icon_dynamic_picture_addition);
        }
    }

    private void addResultList(List<MediaInfo> list) {
        if (list != null && !list.isEmpty()) {
            mResultList.addAll(list);
        }
    }

    private void checkMenuVisible() {
        // The menu needs both postable content and a subject. For example, one media and tid "a"
        // shows the menu, while a link share with no tid hides it.
        boolean canPost = (mSourceList != null && !mSourceList.isEmpty()) || mShareLink;
        mMenuVisible = canPost && !StringUtils.isEmpty(mTitleId);
        setMenuVisible(mMenuVisible);
    }

    private void initMomentsView() {
        // The checkbox mirrors a stored preference, so the choice carries over between visits to
        // this screen.
        boolean momentCheck = Prefs.getTopicToMoments();
        mMomentCheckView.setImageResource(momentCheck ?
                R.drawable.item_checkbox_checked : R.drawable.item_checkbox_normal);
    }

    /**
     * The title is read from the local subject database, so nothing is shown until that subject is
     * stored. It runs again after reply 111 inserts the fetched list.
     */
    private void initSubjectInfo() {
        if (!StringUtils.isEmpty(mTitleId)) {
            Subject subject = SubjectDBManager.getInstance().getSubject(mTitleId);
            if (subject != null) {
                mSubjectView.setText(subject.getTitle());
            }
        }
    }

    private void getSubjectList() {
        CommonGeneralReqData data = new CommonGeneralReqData();
        data.setStart(0d);
        data.putString("code", Language.getLanguage());
        // Request 111 fetches subjects from start 0 for the current language. The reply arrives in
        // onReceiveResult.
        API.dynamicApi(this, (byte) 111, data);
    }

    /**
     * The dialog is built once and reused. Item 0 opens the camera behind permission 1010 with
     * result 103. Item 1 opens the gallery behind permission 1002 with result 101.
     * onRequestPermissionsResult repeats the same action once the permission is granted.
     */
    private void showPhotoDialog() {
        if (mPhotoDialog == null) {
            mPhotoDialog = new CenterMenuDialog(this)
                    .setIntData(new int[]{R.string.shoot, R.string.select_from_photo_album2})
                    .refreshItem()
                    .setListener((pos, content) -> {
                        if (pos == 0) {
                            if (Permissions.check(TopicPostActivity.this, 1010, true)) {
                                // A fresh path is taken before each shot, so case 103 reads the
                                // file of the latest shot.
                                mCameraFile = PathManager.getCameraImagePathName();
                                Navigation.openPhotoCamera(TopicPostActivity.this,
                                        null, mCameraFile, 103);
                            }
                        } else {
                            if (Permissions.check(TopicPostActivity.this, 1002, true)) {
                                Navigation.startMediaGalleryActivity(TopicPostActivity.this,
                                        101, null);
                            }
                        }
                    });
        }
        mPhotoDialog.show();
    }

    private void dismissPhotoDialog() {
        if (mPhotoDialog != null) {
            mPhotoDialog.dismiss();
            mPhotoDialog = null;
        }
    }

    /**
     * Returns whether a confirmation was shown, which happens only when a post is ready. Otherwise
     * callers leave at once. The confirm action reports -1 for a share before finishing.
     */
    public boolean showExitDialog() {
        if (mMenuVisible) {
            if (mExitDialog == null) {
                mExitDialog = new MessageDialog(this);
                mExitDialog.setTitleText(R.string.hint);
                mExitDialog.setContent(R.string.dynamic_exit_post_tip);
                mExitDialog.setCancelBtn(R.string.cancel);
                mExitDialog.setConfirmBtn(R.string.exit);
            }
            mExitDialog.setOnDialogConfirmListener(() -> {
                if (mShareInfo != null) {
                    postShareEvent(-1);
                }
                silentlyFinish();
            });
            mExitDialog.show();
        }
        return mMenuVisible;
    }

    private void dismissExitDialog() {
        if (mExitDialog != null) {
            mExitDialog.dismiss();
            mExitDialog = null;
        }
    }

    /**
     * Not cancelable, so the wait message stays until a reply or an upload error dismisses it.
     */
    public void showPostDialog() {
        if (mPostDialog == null) {
            mPostDialog = new MessageDialog(this);
            mPostDialog.setTitleText(R.string.please_wait);
            mPostDialog.setContent(R.string.posting_now);
            mPostDialog.setCancelable(false);
        }
        mPostDialog.show();
    }

    private void dismissPostDialog() {
        if (mPostDialog != null) {
            mPostDialog.dismiss();
            mPostDialog = null;
        }
    }

    /**
     * Touching outside does not close the picker. Cancelling it while no subject is set closes the
     * whole screen, since a topic cannot be posted without one.
     */
    private void initSubjectDialog() {
        if (mSubjectDialog == null) {
            mSubjectDialog = new SubjectListDialog(this);
            mSubjectDialog.setListener(this);
            mSubjectDialog.setCancelable(true);
            mSubjectDialog.setCanceledOnTouchOutside(false);
            mSubjectDialog.setOnCancelListener(dialog -> {
                if (StringUtils.isEmpty(mTitleId)) {
                    smoothFinish();
                }
            });
        }
    }

    /**
     * The picker is opened automatically only when no subject was passed in. The list is still
     * loaded so a later tap on the subject shows it.
     */
    private void startSubjectDialog() {
        initSubjectDialog();
        checkSubjectList();
        if (StringUtils.isEmpty(mTitleId)) {
            showSubjectDialog();
        }
    }

    /**
     * mSubjectList is created in getBundle, so the null branch is never taken after onCreate. A
     * cached list fills the dialog directly. An empty one shows loading and sends request 111.
     */
    private void checkSubjectList() {
        if (mSubjectList != null) {
            if (!mSubjectList.isEmpty()) {
                if (mSubjectDialog != null) {
                    mSubjectDialog.clearState();
                    mSubjectDialog.update(mSubjectList);
                }
            } else {
                if (mSubjectDialog != null) {
                    mSubjectDialog.clearState();
                    mSubjectDialog.showLoading();
                }
                getSubjectList();
            }
        }
    }

    private void showSubjectDialog() {
        if (mSubjectDialog != null) {
            mSubjectDialog.show();
        }
    }

    /**
     * Called when request 111 fails. It offers a retry, which comes back through onSubjectRefresh.
     */
    public void showSubjectRefresh() {
        if (mSubjectDialog != null) {
            mSubjectDialog.clearState();
            mSubjectDialog.showRefresh();
        }
    }

    private void dismissSubjectDialog() {
        if (mSubjectDialog != null) {
            mSubjectDialog.dismiss();
            mSubjectDialog = null;
        }
    }

    /**
     * Trims the text before StringUtils.replaceLine. Both posted Dynamics use this same text.
     */
    private String getContent() {
        return StringUtils.replaceLine(mContentView.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topic_post_images_iv) {
            showPhotoDialog();
        }
        else if (v.getId() == R.id.topic_post_subject_tv) {
            checkSubjectList();
            showSubjectDialog();
        }
        else if (v.getId() == R.id.topic_post_moments_view) {
            // The toggle is written to the preference at once, so it persists even if the post is
            // abandoned.
            boolean flag = !Prefs.getTopicToMoments();
            Prefs.setTopicToMoments(flag);
            mMomentCheckView.setImageResource(flag ?
                    R.drawable.item_checkbox_checked : R.drawable.item_checkbox_normal);
        }
    }

    /**
     * mPosting stops double taps from sending twice. A link share skips the upload and attaches
     * the share media directly. Any other post first uploads its source media.
     */
    @Override
    public void onMenuItemClick() {
        if (mPosting) {
            return;
        }
        if (mTitleId == null) {
            showToast(R.string.select_subject_tip);
        } else {
            showPostDialog();
            mPosting = true;
            if (mShareLink) {
                addResultList(mShareInfo.getMediaList());
                startPostContent();
            } else {
                startUploadFile();
            }
        }
    }

    /**
     * mResultList is cleared so an earlier attempt leaves nothing behind. Only the first source
     * media is uploaded. Each emitted MediaInfo is collected, and onCompleted moves on to posting.
     * If nothing was emitted, startPostContent reports an upload failure.
     */
    private void startUploadFile() {
        mResultList.clear();
        Observable.from(Collections.singleton(mSourceList.get(0)))
                .concatMap(XLoadManager::uploadMediaFile)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MediaInfo>() {
                    @Override
                    public void onCompleted() {
                        mPosting = false;
                        startPostContent();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(R.string.post_failed_tip);
                        mPosting = false;
                        dismissPostDialog();
                    }

                    @Override
                    public void onNext(MediaInfo mediaInfo) {
                        mResultList.add(mediaInfo);
                    }
                });
    }

    private void startPostContent() {
        // An empty result means the upload yielded nothing, so posting stops and the wait dialog
        // closes.
        if (mResultList == null || mResultList.isEmpty()) {
            mPosting = false;
            showToast(R.string.upload_failed);
            dismissPostDialog();
            return;
        }
        // The count is reset before sending, so replies from an earlier attempt do not carry over.
        mRequest.set(1);
        // Both Dynamics share this time value, in milliseconds as a double.
        double time = System.currentTimeMillis();
        mTopic = new Dynamic();
        mTopic.setOwner(AppData.getUid());
        mTopic.setTid(mTitleId);
        // The subject's title as shown, for the row that the lists insert from event 1005.
        mTopic.setTitle(mSubjectView.getText().toString());
        mTopic.setContent(getContent());
        // The topic is type 2 and carries the subject title. The moment below is type 1 and has no
        // title.
        mTopic.setType(2);
        mTopic.setImages(mResultList);
        mTopic.setCode(Language.getLanguage());
        mTopic.setTime(time);
        buildExtend(mTopic);
        SimpleGeneralReqData data1 = new SimpleGeneralReqData();
        data1.setParams(mTopic.toString());
        API.dynamicApi(TopicPostActivity.this, (byte) 116, data1);
        // Optionally also post the same content to moments
        if (Prefs.getTopicToMoments()) {
            mRequest.addAndGet(1);
            mDynamic = new Dynamic();
            mDynamic.setOwner(AppData.getUid());
            mDynamic.setTid(mTitleId);
            mDynamic.setContent(getContent());
            mDynamic.setType(1);
            mDynamic.setImages(mResultList);
            mDynamic.setCode(Language.getLanguage());
            mDynamic.setTime(time);
            buildExtend(mDynamic);
            SimpleGeneralReqData data2 = new SimpleGeneralReqData();
            data2.setParams(mDynamic.toString());
            API.dynamicApi(TopicPostActivity.this, (byte) 87, data2);
        }
    }

    /**
     * Only link shares (type 2) carry the excerpt and subclass. buildJson runs on the excerpt
     * before it is attached to the Dynamic.
     */
    private void buildExtend(Dynamic dynamic) {
        if (mShareInfo != null && mShareInfo.getType() == 2) {
            DyExtend excerpt = mShareInfo.getDyExtend();
            if (excerpt != null) {
                excerpt.buildJson();
                dynamic.setDyExtend(excerpt);
            }
            dynamic.setSubclass(mShareInfo.getSubclass());
        }
    }

    /**
     * This class uses the codes 1 for a successful post, 0 for a failed one and -1 for leaving
     * without posting. Listeners can tell which share it concerns from type and moId.
     */
    private void postShareEvent(int result) {
        if (mShareInfo != null) {
            ShareEvent event = new ShareEvent();
            event.setId(1701);
            event.put("type", mShareInfo.getType());
            event.put("moId", mShareInfo.getId());
            event.put("code", result);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onSubjectRefresh() {
        checkSubjectList();
    }

    /**
     * Picking a subject stores its tid and title and rechecks the menu. A null pick is ignored.
     */
    @Override
    public void onSubjectOptionClick(Subject subject) {
        if (subject != null) {
            mTitleId = subject.getTid();
            mSubjectView.setText(subject.getTitle());
            checkMenuVisible();
        }
    }

    /**
     * Every finish with a share reports code -1 before the base class handles it.
     */
    @Override
    protected boolean onActivityFinish(int result) {
        if (mShareInfo != null) {
            ShareEvent event = new ShareEvent();
            event.setId(1701);
            event.put("type", mShareInfo.getType());
            event.put("moId", mShareInfo.getId());
            event.put("code", -1);
            EventBus.getDefault().post(event);
        }
        return super.onActivityFinish(result);
    }

    @Override
    public void onHomeBtnClick() {
        // The base action runs only when no exit confirmation was shown.
        if (!showExitDialog()) {
            super.onHomeBtnClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed while posting, or when the exit confirmation has just been
        // shown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && (mPosting || showExitDialog())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveResult(int method, BaseRespData response) {
        switch (method) {
            case 111:
                // A non-empty list is stored in the database and replaces the cache. The dialog is
                // refreshed even when the list is empty, and initSubjectInfo can now find the
                // preset subject's title.
                if (response.isSuccess()) {
                    List<Subject> list = ((GetSubjectListRespData) response).getList();
                    if (list != null && !list.isEmpty()) {
                        SubjectDBManager.getInstance().insertOrIgnore(list);
                        mSubjectList.clear();
                        mSubjectList.addAll(list);
                    }
                    if (mSubjectDialog != null) {
                        mSubjectDialog.clearState();
                        mSubjectDialog.update(mSubjectList);
                    }
                    initSubjectInfo();
                    dismissLoadingDialog();
                } else {
                    dismissLoadingDialog();
                    showSubjectRefresh();
                    showToast(response.getDesc());
                }
                break;
            // Reply for the moment. On success it broadcasts event 1005 with the posted Dynamic
            // and its new did.
            case 87:
                if (response.isSuccess()) {
                    DynamicResultRespData data = (DynamicResultRespData) response;
                    if (mDynamic != null) {
                        mDynamic.setDid(data.getDid());
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1005);
                        event.put("result", true);
                        event.put("type", mDynamic.getType());
                        event.put("dynamic", mDynamic.toString());
                        event.put("shareId", mShareInfo != null ? mShareInfo.getId() : null);
                        EventBus.getDefault().post(event);
                    }
                    // The reply that brings the count to zero finishes the screen. For example,
                    // with moments on the count starts at 2; the first reply leaves 1 and the
                    // screen stays, and the second reaches 0 and closes it.
                    if (mRequest.decrementAndGet() <= 0) {
                        mPosting = false;
                        dismissPostDialog();
                        postShareEvent(1);
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                } else {
                    showToast(response.getDesc());
                    // When the last reply fails, a share still closes the screen with RESULT_OK
                    // after reporting code 0. A plain post stays open with mPosting cleared, so it
                    // can be sent again.
                    if (mRequest.decrementAndGet() <= 0) {
                        mPosting = false;
                        dismissPostDialog();
                        postShareEvent(0);
                        if (mShareInfo != null) {
                            setResult(RESULT_OK);
                            silentlyFinish();
                        }
                    }
                }
                break;
            // Reply for the topic, handled the same way as 87 but with mTopic.
            case 116:
                if (response.isSuccess()) {
                    DynamicResultRespData data1 = (DynamicResultRespData) response;
                    if (mTopic != null) {
                        mTopic.setDid(data1.getDid());
                        DynamicEvent event = new DynamicEvent();
                        event.setId(1005);
                        event.put("result", true);
                        event.put("type", mTopic.getType());
                        event.put("dynamic", mTopic.toString());
                        event.put("shareId", mShareInfo != null ? mShareInfo.getId() : null);
                        EventBus.getDefault().post(event);
                    }
                    if (mRequest.decrementAndGet() <= 0) {
                        mPosting = false;
                        dismissPostDialog();
                        postShareEvent(1);
                        setResult(RESULT_OK);
                        silentlyFinish();
                    }
                } else {
                    showToast(response.getDesc());
                    if (mRequest.decrementAndGet() <= 0) {
                        mPosting = false;
                        dismissPostDialog();
                        postShareEvent(0);
                        if (mShareInfo != null) {
                            setResult(RESULT_OK);
                            silentlyFinish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 101 and 102 both return a gallery selection under "selected_list". A non-empty
        // selection replaces the current sources; an empty one or a cancel changes nothing.
        switch (requestCode) {
            case 101:
            case 102: {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.
                            getSerializableExtra("selected_list");
                    if (list != null && !list.isEmpty()) {
                        mSourceList.clear();
                        mSourceList.addAll(list);
                        updateMediaInfo();
                        checkMenuVisible();
                    }
                }
                break;
            }
            // MediaManager.saveImage fills a new MediaInfo from the file at mCameraFile. It then
            // replaces any earlier media.
            case 103: {
                if (resultCode == RESULT_OK) {
                    MediaInfo media = new MediaInfo();
                    MediaManager.saveImage(this, mCameraFile, media);
                    mSourceList.clear();
                    mSourceList.add(media);
                    updateMediaInfo();
                    checkMenuVisible();
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once granted, each case repeats the action that showPhotoDialog started for the same
        // request code.
        switch (requestCode) {
            case 1002:
                if (Permissions.granted(grantResults)) {
                    Navigation.startMediaGalleryActivity(this, 101, null);
                }
                break;
            case 1010:
                if (Permissions.granted(grantResults)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile, 103);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Each dialog is closed before the window goes away. The dismiss helpers also null their
        // field.
        dismissLoadingDialog();
        dismissExitDialog();
        dismissPhotoDialog();
        dismissPostDialog();
        dismissSubjectDialog();
        super.onDestroy();
    }

}
