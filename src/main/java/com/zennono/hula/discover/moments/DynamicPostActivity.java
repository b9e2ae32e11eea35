/*
 * Lets the user write a moment and post it. A moment has text, a visibility choice, and either a
 * grid of photos or videos the user picks or shoots, or a fixed link card when a ShareInfo of type
 * 2 arrives. On the post menu, each picked item is uploaded in order and the uploaded results are
 * collected in mResultList. A Dynamic built from them is sent as request 87. Its reply, and for
 * forwarded shares a follow-up request 118, arrive in onReceiveResult, which posts EventBus events
 * and closes the screen. mSourceList is the one selection that the adapter shows, that gallery and
 * camera results replace or extend, and that the upload reads.
 */
package com.zennono.hula.discover.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.DynamicResultRespData;
import com.zennono.hula.core.data.ForwardTopicRespData;
import com.zennono.hula.core.data.SimpleGeneralReqData;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.event.DynamicEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener2;
import com.zennono.hula.core.tools.FileTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.TaskTrigger;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;
import com.zennono.hula.discover.core.adapter.PhotoGridAdapter;
import com.zennono.hula.discover.core.widgets.NineGridViewV2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 分享动态页面
 */
public class DynamicPostActivity extends BaseActivity implements
        HttpReceiver, SimpleOnItemClickListener2,
        View.OnClickListener{

    /**
     * Shows mSourceList in the grid. An item of type -1 opens the shoot-or-pick menu rather than
     * the preview.
     */
    private PhotoGridAdapter mAdapter;
    private EditText mContentView;
    private NineGridViewV2 mGridView;
    private TextView mPermissionView;
    private TextView mShareTextView;
    private TextView mShareTitleView;
    private View mShareView;
    private ImageView mShareImageView;
    /**
     * True when the grid holds media or a link is shared. It shows the post menu and decides
     * whether leaving asks for confirmation first.
     */
    private boolean mMenuVisible;
    private CenterMenuDialog mPermissionDialog;
    private CenterMenuDialog mPhotoMenuDialog;
    private MessageDialog mPostDialog;
    private MessageDialog mExitDialog;
    private String mCameraFile;
    /**
     * Index of the item picked in the permission menu, 0 until the user picks one. It is sent as
     * the Dynamic's permission.
     */
    private int mPermission;
    /**
     * Set from the post click until the reply or a failure. While set, repeat post clicks are
     * ignored and back is swallowed.
     */
    private boolean mPosting;
    private ShareInfo mShareInfo;
    /**
     * The list received at launch, kept unchanged so saved state can pass it on again.
     */
    private ArrayList<MediaInfo> mMediaList;
    /**
     * The current selection, edited by gallery, preview and camera results and read by the upload.
     */
    private ArrayList<MediaInfo> mSourceList;
    /**
     * Uploaded media for the request, filled by the upload stream or, for a link share, by the
     * share's own media.
     */
    private ArrayList<MediaInfo> mResultList;
    /**
     * True when saved state held a selection, so neither media_list nor the share's media are
     * added again on top of it.
     */
    private boolean mSourceRestored;
    /**
     * The last built request body, kept so the reply can set the returned id on it and broadcast
     * it.
     */
    private Dynamic mDynamic;
    /**
     * True for a share of type 2. The grid is hidden and the share's own media are posted without
     * upload.
     */
    private boolean mShareLink;
    private View mShareLiveView;
    private ImageView mShareArrowView;
    private View mLinkTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_post_layout);
        initActionBar(true, R.string.post_dynamic);
        createTextMenu(R.string.post);
        // getBundle must run before initViewData, which reads the share and selection it fills.
        // initAdapter must also come before initViewData, since that fills the adapter.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initViewData();
    }

    /**
     * Saved state wins over the intent. Saved state also holds the current selection and camera
     * file (see onSaveInstanceState); when present, mSourceList is restored from it. Otherwise
     * mSourceList is rebuilt from media_list, and a share's own media is added later, in
     * initViewData.
     */
    private void getBundle(Bundle bundle) {
        mSourceList = new ArrayList<>();
        mResultList = new ArrayList<>();
        if (bundle != null) {
            mShareInfo = (ShareInfo) bundle.getSerializable("share_info");
            mMediaList = (ArrayList<MediaInfo>) bundle.getSerializable("media_list");
            mCameraFile = bundle.getString("camera_file");
            ArrayList<MediaInfo> saved = (ArrayList<MediaInfo>) bundle.getSerializable("source_list");
            mSourceRestored = saved != null;
            if (mSourceRestored) {
                mSourceList.addAll(saved);
            }
        } else {
            mShareInfo = (ShareInfo) getIntent().getSerializableExtra("share_info");
            mMediaList = (ArrayList<MediaInfo>) getIntent().getSerializableExtra("media_list");
        }
        if (mMediaList != null && !mSourceRestored) {
            mSourceList.addAll(mMediaList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("media_list", mMediaList);
        outState.putSerializable("share_info", mShareInfo);
        // Saving the selection lets getBundle restore picks made in the gallery or camera, instead
        // of the launch list.
        outState.putSerializable("source_list", mSourceList);
        // The path must survive recreation, because the camera result in onActivityResult reads
        // it.
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mContentView = (EditText) findView(R.id.dynamic_post_content_et);
        mGridView = (NineGridViewV2) findView(R.id.dynamic_post_images_gv);
        View plView = findView(R.id.dynamic_post_permission_view);
        mPermissionView = (TextView) findView(R.id.dynamic_post_permission_tv);
        mShareView = findView(R.id.dynamic_share_link_item_view);
        mShareLiveView = findView(R.id.dynamic_share_link_live_view);
        mShareImageView = (ImageView) findView(R.id.dynamic_share_link_image_iv);
        mLinkTextView = findView(R.id.dynamic_share_link_text_view);
        mShareArrowView = (ImageView) findView(R.id.dynamic_share_link_arrow_view);
        mShareTitleView = (TextView) findView(R.id.dynamic_share_link_title_tv);
        mShareTextView = (TextView) findView(R.id.dynamic_share_link_content_tv);
        plView.setOnClickListener(this);
        //初始化九宫格预览视图，设置视图大小
        int vw = ScreenUtils.getScreenWidth(this) - ScreenUtils.dipToPx(this, 28.0F);
        mGridView.setViewSize(vw);
    }

    private void initAdapter() {
        mAdapter = new PhotoGridAdapter(this);
        mGridView.setAdapter(mAdapter);
        mAdapter.setListener(this);
        mAdapter.notifyDataSetChanged();
    }

    private void initViewData() {
        // Without a share, only the launch or restored selection is shown.
        if (mShareInfo == null){
            mGridView.setVisibility(View.VISIBLE);
            updateSourceList();
            checkMenuVisible();
            return;
        }
        mContentView.setText(mShareInfo.getContent());
        mContentView.setSelection(mContentView.getText().length());
        // Any share type other than 2 is edited like a normal post: its media join the grid and
        // are uploaded.
        if (mShareInfo.getType() != 2){
            mGridView.setVisibility(View.VISIBLE);
            // Skipped after a restore, because the saved selection already reflects the share's
            // media and any edits the user made to them.
            if (!mSourceRestored) {
                addSourceList(mShareInfo.getMediaList());
            }
            updateSourceList();
            checkMenuVisible();
        }else{
            // Type 2 shows a read-only card. checkMenuVisible then enables posting even though the
            // grid is empty.
            mShareLink = true;
            mGridView.setVisibility(View.GONE);
            initShareView();
            checkMenuVisible();
        }
    }

    private void initShareView(){
        mShareView.setVisibility(View.VISIBLE);
        List<MediaInfo> medias = mShareInfo.getMediaList();
        // Only the first media item feeds the card. A locally cached image is preferred; otherwise
        // the 128x128 variant is loaded from its URL.
        if (medias != null && !medias.isEmpty()){
            MediaInfo media = medias.get(0);
            String path = LocalCache.image(media.getUrl());
            if (!StringUtils.isEmpty(path)){
                ImageLoader.loadLocal(this, path, mShareImageView);
            }else{
                ImageLoader.loadDynamic(this, media.getUrl(), "_128x128", mShareImageView);
            }
            // The arrow shows only when FileTools.canPlay accepts the item. mShareLiveView shows
            // only for subclass 2.
            mShareArrowView.setVisibility(FileTools.canPlay(media) ? View.VISIBLE : View.GONE);
            mShareLiveView.setVisibility(mShareInfo.getSubclass() == 2 ? View.VISIBLE : View.GONE);
        }
        DyExtend extend = mShareInfo.getDyExtend();
        if (extend != null){
            // A sourced share shows the source text and an @name title that setShareSource fills
            // from the user cache. Otherwise the original title and text each show only when
            // non-empty, and the link block hides when both are empty.
            if (extend.fromSource()){
                mLinkTextView.setVisibility(View.VISIBLE);
                mShareTitleView.setVisibility(View.VISIBLE);
                mShareTextView.setVisibility(View.VISIBLE);
                mShareTextView.setText(extend.getSource());
                setShareSource(extend.getSourceOwner());
            }else{
                String title = extend.getOriginTitle();
                String content = extend.getOriginal();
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
            }
        }else{
            // Without an extension, both texts are cleared and the link block is hidden.
            mShareTitleView.setText("");
            mShareTextView.setText("");
            mLinkTextView.setVisibility(View.GONE);
        }
    }

    private void setShareSource(int uid){
        // The name is set from the repository callback. A null user leaves the title as it was.
        Cache.getUserRepository().check(object -> {
            if (object != null){
                String name = Users.getName(object);
                mShareTitleView.setText("@"+name);
            }
        }, uid);
    }

    private void addSourceList(List<MediaInfo> infoList){
        // Null or empty lists are ignored, so callers may pass a share's media list without
        // checking it.
        if (infoList != null && !infoList.isEmpty()){
            mSourceList.addAll(infoList);
        }
    }

    private void addResultList(List<MediaInfo> infoList){
        if (infoList != null && !infoList.isEmpty()){
            mResultList.addAll(infoList);
        }
    }

    private void updateSourceList(){
        // Every change to mSourceList is followed by this call and checkMenuVisible, so the grid
        // and the post menu stay in step.
        mAdapter.setDataList(mSourceList);
        mAdapter.setAddition();
        mAdapter.notifyDataSetChanged();
    }

    private void checkMenuVisible() {
        mMenuVisible = mAdapter.containsMedia() || mShareLink;
        setMenuVisible(mMenuVisible);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Any other item opens the preview at that position with the whole selection. Its result
        // comes back under 102.
        if (mAdapter.getItem(position).getType() == -1) {
            showPhotoDialog();
        } else {
            Navigation.startMediaPreviewActivity(this, 102, position, mSourceList);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dynamic_post_permission_view) {
            showPermissionDialog();
        }
    }

    @Override
    protected boolean onActivityFinish(int resultCode) {
        // Leaving with a share reports code -1 for it, the same event the exit dialog sends.
        // onReceiveResult sends 1 for success and 0 for failure.
        if (mShareInfo != null){
            ShareEvent event = new ShareEvent();
            event.setId(1701);
            event.put("type", mShareInfo.getType());
            event.put("moId", mShareInfo.getId());
            event.put("code", -1);
            EventBus.getDefault().post(event);
        }
        return super.onActivityFinish(resultCode);
    }

    @Override
    public void onHomeBtnClick() {
        // showExitDialog returns true when it opened the confirm dialog. Only otherwise does the
        // normal home action run.
        if (!showExitDialog()) {
            super.onHomeBtnClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while posting or when the exit dialog opens. An empty draft leaves
        // normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (mPosting || showExitDialog())) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveResult(int msgId, BaseRespData resp) {
        // Reply to the request sent by startPostDynamic. The wait dialog and the posting flag are
        // reset whatever the outcome.
        if (msgId == 87) {
            mPosting = false;
            dismissPostDialog();
            if (resp.isSuccess()) {
                DynamicResultRespData data = (DynamicResultRespData) resp;
                if (mDynamic != null){
                    // The returned id is set on the local Dynamic before its string form is
                    // broadcast under event 1005, along with the share id when there is one.
                    mDynamic.setDid(data.getDid());
                    DynamicEvent event = new DynamicEvent();
                    event.setId(1005);
                    event.put("result", true);
                    event.put("type", mDynamic.getType());
                    event.put("dynamic", mDynamic.toString());
                    event.put("shareId", mShareInfo == null ? null : mShareInfo.getId());
                    EventBus.getDefault().post(event);
                }
                if (mShareInfo != null){
                    TaskTrigger.onGameShareOK(mShareInfo.getGameId());
                    // A forward needs a second call, 118, carrying the share's forward id. The
                    // screen then closes only when that reply arrives.
                    if (mShareInfo.isForward()){
                        CommonGeneralReqData data2 = new CommonGeneralReqData();
                        data2.putString("did", mShareInfo.getForward());
                        API.dynamicApi(this, (byte) 118, data2);
                    }else{
                        ShareEvent event = new ShareEvent();
                        event.setId(1701);
                        event.put("type", mShareInfo.getType());
                        event.put("moId", mShareInfo.getId());
                        event.put("code", 1);
                        EventBus.getDefault().post(event);
                        silentlyFinish();
                    }
                }else{
                    silentlyFinish();
                }
            } else {
                showToast(resp.getDesc());
                // On failure without a share, the screen stays open with the draft so the user can
                // post again; mPosting is already false.
                if (mShareInfo != null){
                    ShareEvent event = new ShareEvent();
                    event.setId(1701);
                    event.put("type", mShareInfo.getType());
                    event.put("moId", mShareInfo.getId());
                    event.put("code", 0);
                    EventBus.getDefault().post(event);
                    silentlyFinish();
                }
            }
            return;
        }
        if (msgId == 118){
            // The 118 reply closes the screen with RESULT_OK whether or not it succeeded. Only
            // success posts event 1010 with the new id and total, and shows the toast.
            if (resp.isSuccess()){
                ForwardTopicRespData data = (ForwardTopicRespData) resp;
                DynamicEvent event = new DynamicEvent();
                event.setId(1010);
                event.put("dynamicId", data.getDid());
                event.put("total", data.getTotal());
                EventBus.getDefault().post(event);
                showToast(R.string.forward_success_tip);
            }
            setResult(RESULT_OK);
            silentlyFinish();
            return;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
            case 102:
                // Gallery (101) and preview (102) return the full new selection, which replaces
                // mSourceList rather than adding to it.
                if (resultCode == RESULT_OK && data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<MediaInfo> list = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    mSourceList.clear();
                    mSourceList.addAll(list);
                    updateSourceList();
                    checkMenuVisible();
                }
                break;
            case 103:
                // The photo written to mCameraFile, which was set before the camera launched, is
                // saved into a new MediaInfo and appended.
                if (resultCode == RESULT_OK) {
                    MediaInfo info2 = new MediaInfo();
                    MediaManager.saveImage(this, mCameraFile, info2);
                    mSourceList.add(info2);
                    updateSourceList();
                    checkMenuVisible();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Resumes the photo menu's actions once their permission is granted: 1002 opens the
            // gallery and 1010 the camera. A denial does nothing.
            case 1002:
                if (Permissions.granted(grantResults)) {
                    // The gallery gets 1 instead of true when the adapter already holds an item of
                    // type 1, the same choice the photo menu makes.
                    if (mAdapter.containsType(1)){
                        Navigation.startMediaGalleryActivity(this, 101, 1, mSourceList);
                    }else {
                        Navigation.startMediaGalleryActivity(this, 101, true, mSourceList);
                    }
                }
                break;
            case 1010:
                if (Permissions.granted(grantResults)) {
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this, null, mCameraFile, 103);
                }
                break;
        }
    }

    @Override
    public void onMenuItemClick() {
        if (mPosting) {
            return;
        }
        showPostDialog();
        mPosting = true;
        // Results from an earlier failed attempt are cleared, so they are not posted twice.
        mResultList.clear();
        // A link share posts the share's existing media directly and skips the upload.
        if(mShareLink){
            addResultList(mShareInfo.getMediaList());
            startPostDynamic();
        }else{
            startUploadFile();
        }
    }

    private void startUploadFile() {
        // An empty selection cannot be uploaded. The dialog and flag are reset so the user can try
        // again.
        if (mSourceList == null || mSourceList.isEmpty()) {
            mPosting = false;
            showToast(R.string.upload_failed);
            dismissPostDialog();
            return;
        }
        // concatMap uploads one file at a time in selection order, so mResultList keeps the grid's
        // order. An error in any file ends the stream, and nothing is posted.
        Observable.from(mSourceList)
                .concatMap(XLoadManager::uploadMediaFile)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MediaInfo>() {
                    @Override
                    public void onCompleted() {
                        startPostDynamic();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(R.string.post_failed_tip);
                        mPosting = false;
                        dismissPostDialog();
                    }

                    @Override
                    public void onNext(MediaInfo info) {
                        mResultList.add(info);
                    }
                });
    }

    private void startPostDynamic() {
        // Guards both paths. A link share without media, or an upload stream that completed empty,
        // ends here.
        if (mResultList == null || mResultList.isEmpty()) {
            mPosting = false;
            showToast(R.string.upload_failed);
            dismissPostDialog();
            return;
        }
        // A fresh Dynamic is built on each attempt: type 1, empty title, current time and the
        // picked permission. Its toString output is sent as the request parameters.
        mDynamic = new Dynamic();
        mDynamic.setOwner(AppData.getUid());
        mDynamic.setContent(getContent());
        mDynamic.setPermission(mPermission);
        mDynamic.setTime(System.currentTimeMillis());
        mDynamic.setTitle("");
        mDynamic.setType(1);
        mDynamic.setImages(mResultList);
        buildExtend(mDynamic);
        SimpleGeneralReqData data2 = new SimpleGeneralReqData();
        data2.setParams(mDynamic.toString());
        API.dynamicApi(this, (byte) 87, data2);
    }

    private void buildExtend(Dynamic dynamic) {
        // Only link shares (type 2) carry the extension and subclass. buildJson is called on the
        // extension before it is attached.
        if (mShareInfo != null && mShareInfo.getType() == 2){
            DyExtend extend = mShareInfo.getDyExtend();
            if (extend != null){
                extend.buildJson();
                dynamic.setDyExtend(extend);
            }
            dynamic.setSubclass(mShareInfo.getSubclass());
        }
    }

    private String getContent() {
        return StringUtils.replaceLine(mContentView.getText().toString().trim());
    }

    public boolean showExitDialog() {
        // When the post menu is hidden there is nothing to lose, so returning false lets the
        // caller leave directly.
        if (mMenuVisible) {
            if (mExitDialog == null) {
                mExitDialog = new MessageDialog(this);
                mExitDialog.setTitleText(R.string.hint);
                mExitDialog.setContent(R.string.dynamic_exit_post_tip);
                mExitDialog.setCancelBtn(R.string.cancel);
                mExitDialog.setConfirmBtn(R.string.exit);
            }
            mExitDialog.setOnDialogConfirmListener(() -> {
                // Confirming sends the same -1 share event as onActivityFinish, then closes.
                if (mShareInfo != null) {
                    ShareEvent event = new ShareEvent();
                    event.setId(1701);
                    event.put("type", mShareInfo.getType());
                    event.put("moId", mShareInfo.getId());
                    event.put("code", -1);
                    EventBus.getDefault().post(event);
                }
                silentlyFinish();
            });
            mExitDialog.show();
        }
        return mMenuVisible;
    }

    private void showPhotoDialog() {
        if (mPhotoMenuDialog == null) {
            // Menu index 0 shoots and any other index picks from the album, matching the order of
            // resIds.
            int[] resIds = new int[]{R.string.shoot, R.string.select_from_photo_album2};
            mPhotoMenuDialog = new CenterMenuDialog(this).setIntData(resIds).refreshItem()
                    .setListener((type, content) -> {
                        if (type == 0){
                            // When check returns false, the same action runs later from
                            // onRequestPermissionsResult under this request code, once the
                            // permission is granted.
                            if (Permissions.check(this, 1010, true)) {
                                mCameraFile = PathManager.getCameraImagePathName();
                                Navigation.openPhotoCamera(this, null, mCameraFile, 103);
                            }
                        }else{
                            if (Permissions.check(this, 1002, true)) {
                                if (mAdapter.containsType(1)){
                                    Navigation.startMediaGalleryActivity(this, 101, 1, mSourceList);
                                }else {
                                    Navigation.startMediaGalleryActivity(this, 101, true, mSourceList);
                                }
                            }
                        }
                    });
        }
        mPhotoMenuDialog.show();
    }

    public void showPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new CenterMenuDialog(this).setArrData(R.array.dynamic_permissions).refreshItem()
                    .setListener((type, content) -> {
                        // The picked index becomes mPermission and its label becomes the shown
                        // text. The dialog is reused until onDestroy.
                        mPermission = type;
                        mPermissionView.setText(content);
                    });
        }
        mPermissionDialog.show();
    }

    public void showPostDialog() {
        if (mPostDialog == null) {
            mPostDialog = new MessageDialog(this);
            mPostDialog.setTitleText(R.string.please_wait);
            mPostDialog.setContent(R.string.posting_now);
            // Not cancelable, so it stays until dismissPostDialog runs on a reply or a failure.
            mPostDialog.setCancelable(false);
        }
        mPostDialog.show();
    }

    private void dismissPhotoDialog() {
        if (mPhotoMenuDialog != null) {
            mPhotoMenuDialog.dismiss();
            mPhotoMenuDialog = null;
        }
    }

    private void dismissExitDialog() {
        if (mExitDialog != null) {
            mExitDialog.dismiss();
            mExitDialog = null;
        }
    }

    private void dismissMenuDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    private void dismissPostDialog() {
        // Each dismiss helper also drops its reference, so the next show builds a new dialog.
        if (mPostDialog != null) {
            mPostDialog.dismiss();
            mPostDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // All four dialogs are closed before the activity is destroyed.
        dismissExitDialog();
        dismissMenuDialog();
        dismissPostDialog();
        dismissPhotoDialog();
        super.onDestroy();
    }
}
