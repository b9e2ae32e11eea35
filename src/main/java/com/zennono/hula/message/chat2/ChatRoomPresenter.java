/*
 * Runs the chat screen for one conversation, named by a chat id and a chat type: type 1 reads the
 * id as a user id, type 2 as a group id, and type 3 looks up an official-account name.
 * setViewModel, setRepository and setBundle must run before onCreate, which builds the message
 * adapter over the repository and registers for EventBus events; onStart then loads messages,
 * adapters, the call manager, the title and the draft. User input arrives through onAction from
 * message rows and through onEvent from the view model, and most sends funnel into sendMessage.
 * EventBus handlers on the main thread update the repository and then refresh the list, often
 * through a 200 ms debounce. onDestroy unregisters, stops audio and nulls every collaborator.
 */
package com.zennono.hula.message.chat2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zennono.hula.call2.core.CallAdapter;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.OfficialDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.IMExtendC;
import com.zennono.hula.core.db.model.IMExtendD;
import com.zennono.hula.core.db.model.IMExtendE;
import com.zennono.hula.core.db.model.IMExtendI;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.event.ApplyEvent;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.event.FriendEvent;
import com.zennono.hula.core.event.GroupEvent;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.AudioPlayer;
import com.zennono.hula.core.tools.AudioPlayerListener;
import com.zennono.hula.core.tools.AudioRecorder;
import com.zennono.hula.core.tools.AudioRecorderListener;
import com.zennono.hula.core.tools.Frequent;
import com.zennono.hula.core.tools.LocalCache;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.tools.TaskTrigger;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.nav.Navigator;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameManager;
import com.zennono.hula.im.Draft;
import com.zennono.hula.im.IM;
import com.zennono.hula.message.R;
import com.zennono.hula.message.widgets.ChatImageView;
import com.zennono.hula.rtc.RtcManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * One object receives HTTP results, view callbacks, recorder and player callbacks and call
 * updates, so all of them read and change the same fields below.
 */
public class ChatRoomPresenter implements HttpReceiver, IChatRoomPresenter, SimpleViewListener,
        AudioRecorderListener, AudioPlayerListener, CallAdapter.CallListener {

    /**
     * Set to null in onDestroy. setMenuVisible, showToast, showLoading and dismissLoading check it
     * for null before use.
     */
    private BaseActivity mActivity;
    private IChatRoomViewModel mViewModel;
    /**
     * Holds the loaded messages, the scroll position, the highlight keyword and the id of the
     * playing audio. The message adapter reads from it, so every change here is followed by an
     * adapter notify.
     */
    private IChatDataRepository mRepository;
    private ChatMessageAdapter mAdapter;
    /**
     * This adapter and the two below are created on the first onStart, handed to the view model
     * once, and reused on later starts.
     */
    private ChatCallMemberAdapter mMemberAdapter;
    private ChatOptionsAdapter mOptionsAdapter;
    private ChatGameAdapter mGameAdapter;
    /**
     * Created in onCreate and set to null in onDestroy. It carries the debounced list refresh and
     * the delayed keyword clear.
     */
    private Handler mMainHandler;
    private AudioPlayer mAudioPlayer;
    private AudioRecorder mAudioRecorder;
    /**
     * Created in initCallManager during onStart, so it is null until the first onStart and again
     * after onDestroy.
     */
    private CallAdapter mCallAdapter;
    /**
     * Rate limiter. Rule key 2 is checked before text, audio, media, name-card, sticker, camera
     * and resend sends.
     */
    private Frequent mFrequent;
    private String mChatId;
    private int mChatType;
    /**
     * Room id taken from the last tapped live-room message. It is kept here so onPermissionsResult
     * can still call enterLiveRoom after request 1013 is granted.
     */
    private int mTempRid;
    /**
     * Read from the bundle key "right". Any value above zero makes isGroupMember return true
     * without a database lookup.
     */
    private int mMemberRight;
    /**
     * Output path handed to the photo or video camera and read back in onActivityResult for 103 or
     * 199. onSaveBundle keeps it, so the capture can still be found if the activity is recreated
     * while the camera is open.
     */
    private String mCameraFile;
    private String mLightKeyword;
    /**
     * Message id the repository uses to position the first load. It is not saved in onSaveBundle.
     */
    private String mLocationMoId;
    /**
     * Time of the last upload sound, used by playUploadSound to play it at most once per 1000 ms.
     */
    private long mSoundTime;

    /**
     * Only rule key 2 is registered. Every isFrequent(2) call in this class consults it.
     */
    ChatRoomPresenter(BaseActivity activity) {
        mActivity = activity;
        mFrequent = new Frequent();
        //1分钟内限制60条
        mFrequent.add(2, 500, 60 * 1000, 60);
    }

    /**
     * Must be called before onCreate, which immediately calls setMessageAdapter on it.
     */
    @Override
    public void setViewModel(IChatRoomViewModel viewModel) {
        mViewModel = viewModel;
    }

    /**
     * Must be called before onCreate, because the message adapter gets this repository there.
     */
    @Override
    public void setRepository(IChatDataRepository repository) {
        mRepository = repository;
    }

    /**
     * A null bundle leaves every field at its default. A missing "chat_type" gives 0, which falls
     * into the default branches: the menu and the input area are hidden and no title is loaded.
     */
    @Override
    public void setBundle(Bundle bundle) {
        if (bundle == null) return;
        mChatId = bundle.getString("chat_id");
        mChatType = bundle.getInt("chat_type", 0);
        mLocationMoId = bundle.getString("id");
        mLightKeyword = bundle.getString("keyword");
        mMemberRight = bundle.getInt("right");
        mCameraFile = bundle.getString("camera_file");
    }

    @Override
    public void onSaveBundle(Bundle bundle) {
        // Only id, type, right and the camera path are saved. The jump target "id" and the keyword
        // are not restored on recreation.
        bundle.putString("chat_id", mChatId);
        bundle.putInt("chat_type", mChatType);
        bundle.putInt("right", mMemberRight);
        // Keeping the camera path lets a capture that finishes after recreation still be saved and
        // sent.
        bundle.putString("camera_file", mCameraFile);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper. Since this runs in the
     * activity lifecycle, the posted runnables run on the main thread. Registration lasts until
     * onDestroy, not onStop, so events keep updating the list while the screen is stopped.
     */
    @Override
    public void onCreate() {
        mMainHandler = new Handler();
        mAdapter = new ChatMessageAdapter(mActivity, this);
        mAdapter.setRepository(mRepository);
        mViewModel.setMessageAdapter(mAdapter);

        //注册事件监听
        EventBus.getDefault().register(this);
    }

    /**
     * Order matters. initMessageList gives the repository its chat id before updateMessageList
     * loads messages. initCallManager creates mCallAdapter before checkCallChannel uses it.
     * checkLightKeyword needs the handler from onCreate. All of this runs on every start, so
     * messages reload each time the screen returns.
     */
    @Override
    public void onStart() {
        setMenuItem(mChatType);
        checkMenuVisible();
        setTitleText();

        initBackground();
        initMessageList();
        updateMessageList();
        initViewAdapters();
        initCallManager();

        setShowInputView();
        setShowFriendView();
        setShowFightView();

        checkLightKeyword();
        checkCallChannel();
        updateFightInfo();
        updateChatInfo();
        updateDraft();
    }

    /**
     * Passes the activity to the call adapter on each resume. Before the first onStart the adapter
     * is still null, and the call is skipped.
     */
    @Override
    public void onResume() {
        if (mCallAdapter != null) {
            mCallAdapter.window(mActivity);
        }
    }

    /**
     * Target of notifyListChanged. It checks mAdapter because the post may outlive onDestroy's
     * null assignment only until removeCallbacksAndMessages clears it.
     */
    private Runnable mNotifyRunnable = () -> {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Clears the search highlight in both the presenter and the repository and redraws.
     * checkLightKeyword schedules it 3000 ms after onStart.
     */
    private Runnable mKeywordRunnable = new Runnable() {
        public void run() {
            mLightKeyword = null;
            mRepository.setLightKeyword(null);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Callbacks from ChatMessageAdapter, which was built with this presenter as listener. Actions
     * 3, 4 and 9 read their value from obj[0] rather than from the row, yet a negative position
     * still drops them.
     */
    @Override
    public void onAction(int action, int position, View view, Object... obj) {
        if (position < 0) return;
        switch (action) {
            case 1: {//查看头像
                IMMessage msg = mRepository.getMessageItem(position);
                // A sender id of zero or less is not a user, so no profile is opened.
                if (msg.getFrom() > 0) {
                    Navigation.startHomePageActivity(mActivity, 118, msg.getFrom());
                }
                break;
            }
            case 2: {//设置消息@成员
                IMMessage msg = mRepository.getMessageItem(position);
                if (msg.getFrom() > 0) {
                    UserObject user = mRepository.getUserInfo(msg.getFrom());
                    if (user != null) {
                        // The member's display name in this chat is inserted as an @ mention in
                        // the input.
                        String name = mRepository.getMemberName(user, mChatId, true);
                        mViewModel.inputAtResult(user.getUid(), name);
                    }
                }
                break;
            }
            case 3: {//查看名片资料
                // obj[0] must be an Integer. Any other type throws ClassCastException on the cast.
                int uid = (int) obj[0];
                if (uid > 0) {
                    Navigation.startHomePageActivity(mActivity, 118, uid);
                }
                break;
            }
            case 4: {//添加好友
                int uid = (int) obj[0];
                if (uid > 0) {
                    mViewModel.showFriendApplyDialog(uid);
                }
                break;
            }
            case 5: {//隐藏所有
                mViewModel.restoreInputState();
                break;
            }
            case 6: {//消息点击
                onMessageItemClick(position);
                break;
            }
            case 7: {//消息弹出菜单
                IMMessage msg = mRepository.getMessageItem(position);
                // No menu is shown while IM still reports the message as sending or uploading.
                if (!IM.isSendingOrUploading(msg.getMoid())) {
                    mViewModel.showMessageMenuDialog(position, msg);
                }
                break;
            }
            case 8: {//消息重发
                IMMessage msg = mRepository.getMessageItem(position);
                // Only the current user's own messages can be resent, and only when IM is not busy
                // with them and their state is neither 6 nor 10.
                if (msg.getFrom() == AppData.getUid()) {
                    if (!IM.isSendingOrUploading(msg.getMoid()) &&
                            msg.getState() != 6 &&
                            msg.getState() != 10) {
                        resendMessage(msg);
                        // The adapter is notified even when resendMessage returned early because
                        // of the rate limit.
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 9: {//URL点击
                Navigation.startBrowserActivity(mActivity,
                        "", (String) obj[0]);
                break;
            }
        }
    }

    /**
     * Callbacks from the view model. obj carries action-specific values: a String and an int[] for
     * 2, a Boolean for 5, a moid String for 14 and 16, and an int and a moid for 17.
     */
    @Override
    public void onEvent(int action, Object... obj) {
        switch (action) {
            case 2: {//发送消息
                sendTextMessage((String) obj[0], (int[]) obj[1]);
                break;
            }
            case 3: { //查看我的好友资料
                if (mChatType == 1) {
                    // For a single chat the chat id is the peer's user id; StringUtils.parseInt
                    // turns it back into an int.
                    Navigation.startHomePageActivity(mActivity, 118, StringUtils.parseInt(mChatId));
                }
                break;
            }
            case 4: { //添加好友
                if (mChatType == 1) {
                    applyAddFriend();
                }
                break;
            }
            case 5: {//语音状态
                if (mAudioRecorder != null) {
                    // Unboxing obj[0] throws if the view passes null instead of a Boolean.
                    mAudioRecorder.setCanceled((Boolean) obj[0]);
                }
                break;
            }
            case 6: {//开始语音
                startAudioRecord();
                break;
            }
            case 7: {//停止录音
                stopAudioRecorder(false);
                break;
            }
            case 8: {//检查麦位
                checkCallRoom();
                break;
            }
            case 9: {//加入麦位
                joinCallRoom();
                break;
            }
            case 10: {//发送名片消息
                sendNameCardMessage((int) obj[0], (String) obj[1]);
                break;
            }
            case 11: {//加载下一页数据
                // The adapter is refreshed only when nextPage reports that it loaded more.
                if (mRepository.nextPage()) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 12: {
                mRepository.clearScrollPosition();
                mViewModel.restoreInputState();
                break;
            }
            case 13: {//通知发送好友申请
                onSendFriendRequest((int) obj[0], (String) obj[1]);
                break;
            }
            case 14: {//转发消息
                // Forwarding looks the message up by its moid, so it works whatever the message's
                // current position.
                IMMessage msg = mRepository.getMessageItem((String) obj[0]);
                if (msg != null) {
                    ShareInfo info = new ShareInfo();
                    info.setType(10);
                    info.setMessage(msg);
                    Navigation.startSelectChatActivity(mActivity, info, 141);
                }
                break;
            }
            case 15: {//复制消息
                ClipboardManager cmb = (ClipboardManager)
                        mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    // The clip gets a null label. Only the text in obj[0] is copied.
                    cmb.setPrimaryClip(ClipData.newPlainText(null, (String) obj[0]));
                    showToast(R.string.copy_ok);
                }
                break;
            }
            case 16: {//消息重发
                IMMessage msg = mRepository.getMessageItem((String) obj[0]);
                if (msg != null) {
                    resendMessage(msg);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 17: {//删除消息
                deleteMessage((int) obj[0], (String) obj[1]);
                break;
            }
            case 18: {//滚动监听
                mRepository.clearScrollPosition();
                break;
            }
            case 19: {//发送表情
                sendSmilieMessage((String) obj[0]);
                break;
            }
            case 1: {//选择@成员
                // The member picker is opened with request 192, whose result becomes an @ mention
                // in onActivityResult.
                if (mChatType == 2) {
                    Navigation.startChatGroupRemindActivity(mActivity, 192,
                            mChatId, true);
                }
                break;
            }
        }
    }

    /**
     * 获取列表滚动位置
     *
     * @return 位置
     */
    @Override
    public int getScrollPosition() {
        return mRepository.getScrollPosition();
    }

    @Override
    public boolean isLastFlag() {
        return mRepository.isLastFlag();
    }

    @Override
    public void onAudioVolumeUpdated(int volume) {
        mViewModel.updateAudioVolume(volume);
    }

    /**
     * The record view is hidden on every finish. A message is sent only for a valid recording
     * without error, using the path and duration the recorder reports afterwards.
     */
    @Override
    public void onAudioRecordFinish(boolean invalid, boolean isError) {
        mViewModel.hideRecordView(invalid, isError);
        if (mAudioRecorder == null || invalid || isError) return;
        String path = mAudioRecorder.getPath();
        long duration = mAudioRecorder.getTime();
        sendAudioMessage(path, duration);
    }

    /**
     * Clears the playing id even on error, so the item stops showing as playing.
     */
    @Override
    public void onAudioPlayFinish(boolean error) {
        mRepository.setPlayingAudio(null);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only request 36 is handled; both friend-request paths send that code. The loading dialog is
     * dismissed first. A successful response is cast to ResultRespData, and a false result shows
     * the generic error tip.
     */
    @Override
    public void onReceiveResult(int requestCode, BaseRespData response) {
        if (requestCode == 36) {
            dismissLoading();
            if (response.isSuccess()) {
                ResultRespData rr = (ResultRespData) response;
                if (!rr.isResult()) {
                    showToast(R.string.default_error_tip);
                } else {
                    showToast(R.string.message_sent_tip);
                }
            } else {
                showToast(response.getDesc());
            }
        }
    }

    /**
     * The call adapter sees every permission result first so it can act on its own request codes.
     * The four codes below match the Permissions.check calls in the options listener,
     * startAudioRecord and the live-room click. A denied grant returns without doing anything.
     */
    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mCallAdapter != null) {
            mCallAdapter.onPermissionsResult(mActivity, requestCode, grantResults);
        }
        switch (requestCode) {
            case 1010: {//拍照
                if (!Permissions.granted(grantResults)) return;
                mViewModel.restoreInputState();
                // Repeats the photo launch from the options listener, now that the permission has
                // been granted.
                mCameraFile = PathManager.getCameraImagePathName();
                Navigation.openPhotoCamera(mActivity, null,
                        mCameraFile, 103);
                break;
            }
            case 1009: {//录音
                if (!Permissions.granted(grantResults)) return;
                startAudioRecord();
                break;
            }
            case 1008: {//拍摄视频
                if (!Permissions.granted(grantResults)) return;
                mViewModel.restoreInputState();
                mCameraFile = PathManager.getCameraVideoPathName();
                Navigation.openVideoCamera(mActivity, null,
                        mCameraFile, 199);
                break;
            }
            case 1013: {//语音直播
                if (!Permissions.granted(grantResults)) return;
                enterLiveRoom();
                break;
            }
        }
    }

    /**
     * 进入语音直播间
     */
    private void enterLiveRoom() {
        if (mTempRid <= 0) return;
        if (RtcManager.getEngineType() == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            return;
        } else if (RtcManager.getEngineType() == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            return;
        }
        Navigation.startVoiceLiveActivity(mActivity, mTempRid);
    }

    /**
     * The call adapter and GameManager.exitGame receive every result, whatever the code, before
     * this switch runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallAdapter != null) {
            mCallAdapter.onActivityResult(mActivity, requestCode, resultCode, data);
        }
        GameManager.exitGame(mActivity, requestCode);
        switch (requestCode) {
            case 129: {//选择名片
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int result = data.getIntExtra("result", 0);
                        // The picked contact's user id comes back in "result". A value of zero or
                        // less means nothing was chosen.
                        if (result > 0) {
                            shareNameCard(result);
                        }
                    }
                }
                break;
            }
            case 101:
            case 102: {
                // The gallery results 101 and 102 check only that data is present, not resultCode.
                // The "artwork" flag is passed on as the original-image choice.
                if (data != null) {
                    List<MediaInfo> list = (ArrayList<MediaInfo>)
                            data.getSerializableExtra("selected_list");
                    boolean artwork = data.getBooleanExtra("artwork", false);
                    sendMediaMessage((ArrayList<MediaInfo>) list, artwork);
                }
                break;
            }
            case 103: {//拍照
                if (resultCode == Activity.RESULT_OK) {
                    MediaInfo info = new MediaInfo();
                    // The capture is saved before the rate check, so a limited capture stays on
                    // disk but is not sent.
                    MediaManager.saveImage(mActivity, mCameraFile, info);
                    if (mFrequent.isFrequent(2)) {
                        showToast(R.string.chat_often_limit_tip);
                        return;
                    }
                    sendImageMessage(info, 0, false);
                }
                break;
            }
            case 199: {//拍摄视频
                if (resultCode == Activity.RESULT_OK) {
                    MediaInfo info = new MediaInfo();
                    MediaManager.saveVideo(mActivity, mCameraFile, info);
                    if (mFrequent.isFrequent(2)) {
                        showToast(R.string.chat_often_limit_tip);
                        return;
                    }
                    sendVideoMessage(info);
                }
                break;
            }
            case 192: {//成员一览
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The member picker returns the uid and the name to insert as an @ mention.
                    int uid = data.getIntExtra("uid", 0);
                    String result = data.getStringExtra("result");
                    mViewModel.inputAtResult(uid, result);
                }
                break;
            }
            case 201: {//发送礼物结果
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int id = data.getIntExtra("id", 0);
                        int count = data.getIntExtra("result", 0);
                        int uid = data.getIntExtra("uid", 0);
                        // Builds a gift message from the gift id, the count and the recipient uid
                        // returned by the gift screen. It goes straight to sendMessage without a
                        // rate check.
                        IMMessage msg = IM.buildGift(mChatId, mChatType, id, count, uid);
                        if (msg != null) {
                            sendMessage(msg);
                        }
                    }
                }
                break;
            }
            case 200: {//礼物送给某人
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int uid = data.getIntExtra("uid", 0);
                        if (uid > 0) {
                            // Choosing oneself as the recipient is ignored. Any other uid opens
                            // the gift screen with request 201, which is handled above.
                            if (uid != AppData.getUid()) {
                                Navigation.startSendGiftActivity(mActivity, mChatId, mChatType,
                                        uid, 201);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    //----------------------IM事件监听----------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        switch (event.getId()) {
            case 1464: {
                // Event 1464 only re-evaluates whether the chat-info menu is shown.
                if (isCurrent(event.getString("chatId"))) {
                    checkMenuVisible();
                }
                break;
            }
            // Event 1402 is not filtered by chat id. It reloads the title, the menu and the whole
            // message list.
            case 1402: {
                checkMenuVisible();
                setTitleText();
                updateMessageList();
                break;
            }
            case 1404: {//消息状态更新
                if (isCurrent(event.getString("chatId"))) {
                    // Updates one message's state through the debounced refresh, then reports
                    // chatting to TaskTrigger and may play the upload sound.
                    String moid = event.getString("moId");
                    int state = event.getInt("state");
                    mRepository.updateMessageState(moid, state);
                    notifyListChanged();
                    TaskTrigger.onChattingOK(mChatType);
                    playUploadSound(event);
                }
                break;
            }
            case 1406: {
                if (isCurrent(event.getString("chatId"))) {
                    String moid = event.getString("moId");
                    int state = event.getInt("state");
                    boolean result = event.getBoolean("result");

                    // A successful result also stores the media URL. A failed one updates only the
                    // state.
                    if (result) {
                        String url = event.getString("url");
                        mRepository.updateMessageMedia(moid, url, null, state);
                        notifyListChanged();
                    } else {
                        mRepository.updateMessageState(moid, state);
                        notifyListChanged();
                    }
                }
                break;
            }
            case 1405: {
                if (isCurrent(event.getString("chatId"))) {
                    String moid = event.getString("moId");
                    int state = event.getInt("state");
                    String url = event.getString("url");
                    String content = event.getString("content");
                    mRepository.updateMessageMedia(moid, url, content, state);
                    notifyListChanged();
                }
                break;
            }
            case 1460: {
                if (isCurrent(event.getString("chatId"))) {
                    String moid = event.getString("moId");
                    mRepository.deleteMessage(moid);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 1461: {
                if (isCurrent(event.getString("chatId"))) {
                    String array = event.getString("list");
                    mRepository.deleteMessages(array);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 1462: {
                if (isCurrent(event.getString("chatId"))) {
                    mRepository.clearMessage();
                    mRepository.clearScrollPosition();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Event 1401 is not filtered by chat id. It rechecks the group call channel and asks
            // the caches to refresh this chat's user, group or official data.
            case 1401: {
                checkCallChannel();
                updateChatInfo();
                break;
            }
            case 1403:
            case 1442: {
                if (isCurrent(event.getString("chatId"))) {
                    // Loads the new message by moid, and resets the unread count to zero because
                    // the chat is on screen.
                    mRepository.appendMessage(event.getString("moId"));
                    IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), mChatId, 0);
                    setTitleText();
                    // New messages go in at adapter position 0.
                    mAdapter.notifyItemInserted(0);
                    // The list follows the new message only when the view model reports the list
                    // at its last item, so a reader who has scrolled back stays in place.
                    if (mViewModel.isListLastItem()) {
                        mAdapter.notifyDataSetChanged();
                        mViewModel.postToBottom();
                    }
                }
                break;
            }
            case 1421:
            case 1426:
            case 1427: {
                if (isCurrent(event.getString("groupId"))) {
                    setTitleText();
                }
                break;
            }
            case 1430: {
                if (isCurrent(event.getString("chatId"))) {
                    // Finishes with discard set to true, so the draft for this chat is cleared,
                    // not saved.
                    finishActivity(true);
                }
                break;
            }
            case 1431: {
                if (isCurrent(event.getString("chatId"))) {
                    // Toggles whether sender names are shown, then redraws through the debounced
                    // refresh.
                    mRepository.updateShowName(event.getBoolean("show"));
                    notifyListChanged();
                }
                break;
            }
            case 1428:
            case 1429: {
                if (isCurrent(event.getString("groupId"))) {
                    setTitleText();
                    checkMenuVisible();
                    checkCallChannel();
                }
                break;
            }
            case 1451: {
                String groupId = event.getString("groupId");
                // An empty group id is treated as applying to every chat, so the background is
                // reloaded.
                if (StringUtils.isEmpty(groupId) || isCurrent(groupId)) {
                    initBackground();
                }
                break;
            }
        }
    }

    /**
     * Only group event 1 is handled; it refreshes the title when it names this group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupEvent(GroupEvent event) {
        switch (event.getId()) {
            case 1: {
                if (isCurrent(event.getString("groupId"))) {
                    setTitleText();
                }
                break;
            }
        }
    }

    //--------------------缓存数据事件监听------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            case 501: {
                notifyListChanged();
                if (isCurrent(event.getInt("userId"))) {
                    setTitleText();
                    setShowFriendView();
                }
                break;
            }
            case 503: {
                if (isCurrent(event.getString("groupId"))) {
                    setTitleText();
                }
                break;
            }
            case 506:
            case 507: {
                notifyListChanged();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        switch (event.getId()) {
            case 2001: {//用户信息修改
                notifyListChanged();
                if (isCurrent(event.getInt("userId"))) {
                    setTitleText();
                }
                break;
            }
        }
    }

    /**
     * Events 304 and 305 re-evaluate the add-friend panel when they concern this chat's peer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyEvent(ApplyEvent event) {
        switch (event.getId()) {
            case 304:
            case 305: {//好友申请
                if (isCurrent(event.getInt("userId"))) {
                    setShowFriendView();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendEvent(FriendEvent event) {
        // When this chat's peer is removed, the draft is dropped and the screen closes silently.
        // It does not go through finishActivity, so no draft is saved and no 1448 event is posted.
        switch (event.getId()) {
            case 1104: {//删除好友
                if (isCurrent(event.getInt("userId"))) {
                    Draft.getInstance().remove(mChatId);
                    if (mActivity != null) {
                        mActivity.silentlyFinish();
                    }
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvent event) {
        switch (event.getId()) {
            case 624:
            case 625: {
                // Any exception from the call check is printed and swallowed, so a failing check
                // does not break event delivery.
                try {
                    checkCallChannel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Hides the call bar unless the user is a group member and at least two members are listed.
     * For example, [5] hides it and [5, 7] shows it with a count of 2. Before onStart creates
     * mMemberAdapter, nothing is shown.
     */
    @Override
    public void updateCallMembers(List<Integer> list) {
        if (!isGroupMember() || list == null || list.size() < 2) {
            mViewModel.hideCallView();
            return;
        }
        if (mMemberAdapter != null) {
            mViewModel.showCallView();
            mViewModel.updateCallView(list.size());
            mMemberAdapter.update(list);
            mMemberAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Debounces refreshes by dropping any pending post and posting again 200 ms out. Ten state
     * events within 100 ms therefore produce one refresh, 200 ms after the last. After onDestroy
     * the handler is null and this does nothing.
     */
    private void notifyListChanged() {
        if (mMainHandler != null) {
            mMainHandler.removeCallbacks(mNotifyRunnable);
            mMainHandler.postDelayed(mNotifyRunnable, 200);
        }
    }

    /**
     * Back is ignored while recording. The screen closes, saving the draft, only when the view
     * model's onKeyBack returns true.
     */
    @Override
    public void onKeyBack() {
        if (isAudioRecording()) return;
        if (mViewModel.onKeyBack()) {
            finishActivity(false);
        }
    }

    @Override
    public void onHomeBtnClick() {
        // Cancels any recording rather than sending it, then stops playback before closing.
        stopAudioRecorder(true);
        stopAudioPlayer();
        finishActivity(false);
    }

    @Override
    public void onMenuItemClick() {
        stopAudioRecorder(true);
        stopAudioPlayer();
        // Recording is cancelled and playback stopped before the chat-info screen opens with
        // request 138.
        Navigation.startChatInfoActivity(mActivity, mChatId, mChatType,
                138);
    }

    /**
     * Cancels recording, stops playback and resets the input. EventBus registration is kept until
     * onDestroy.
     */
    @Override
    public void onStop() {
        stopAudioRecorder(true);
        stopAudioPlayer();
        mViewModel.restoreInputState();
    }

    /**
     * Unregisters first, so no event handler runs against the fields nulled below.
     * removeCallbacksAndMessages(null) drops any pending refresh or keyword-clear runnable.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if (mRepository != null) {
            mRepository.onDestroy();
            mRepository = null;
        }
        if (mViewModel != null) {
            mViewModel.onDestroy();
            mViewModel = null;
        }
        if (mCallAdapter != null) {
            mCallAdapter.onDestroy();
            mCallAdapter = null;
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord(true);
            mAudioRecorder = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay();
            mAudioPlayer = null;
        }
        mMemberAdapter = null;
        mGameAdapter = null;
        mOptionsAdapter = null;
        mAdapter = null;
        mActivity = null;
    }

    /**
     * 设置聊天界面右侧菜单
     *
     * @param chatType 类型
     */
    private void setMenuItem(int chatType) {
        switch (chatType) {
            case 1: {
                mActivity.setMenuIcon(R.drawable.menu_menu);
                break;
            }
            case 2: {
                mActivity.setMenuIcon(R.drawable.menu_menu);
                break;
            }
        }
    }

    /**
     * 请求并校验是否显示会话详情按钮
     */
    private void checkMenuVisible() {
        switch (mChatType) {
            case 1: {
                setMenuVisible(true);
                break;
            }
            case 2: {
                setMenuVisible(isGroupMember());
                break;
            }
            default: {
                setMenuVisible(false);
            }
        }
    }


    /**
     * The title may use the screen width minus 136 dp. On a 1080 px screen at 3 px per dp that is
     * 1080 − 408 = 672 px. The member-count suffix is passed in separately.
     */
    private void setTitleText() {
        int maxWidth = ScreenUtils.getScreenWidth(mActivity) -
                ScreenUtils.dipToPx(mActivity, 136);
        CompatUtils.setText(mActivity.getTitleView(), getTitle(), maxWidth, getTitleSuffix());
    }

    /**
     * 会话名称
     *
     * @return 返回
     */
    private String getTitle() {
        String title = "";
        switch (mChatType) {
            case 1: {
                int uid = StringUtils.parseInt(mChatId);
                title = Users.getName(uid);
                break;
            }
            case 2: {//查询群聊名称
                title = IMGroupDBManager.getInstance().getGroupName(AppData.getUid(), mChatId);
                if (StringUtils.isNullOrEmpty(title)) {
                    title = mActivity.getString(R.string.im_group);
                }
                break;
            }
            case 3: {//查询公众号名称
                title = OfficialDBManager.getInstance().getName(AppData.getUid(), mChatId);
                break;
            }
        }
        return title;
    }

    /**
     * 会话标题后置内容
     *
     * @return 内容
     */
    private String getTitleSuffix() {
        String suffix = "";
        if (mChatType == 2) {
            int count = IMGroupDBManager.getInstance().getMemberCount(AppData.getUid(), mChatId);
            if (count > 0) {
                suffix = "(" + count + ")";
            }
        }
        return suffix;
    }

    /**
     * 初始化聊天背景
     */
    private void initBackground() {
        String json = ChatSettingDBManager.getInstance().getBackground(AppData.getUid(), mChatId);
        if (StringUtils.isEmpty(json)) {
            json = Prefs.getChatGlobalBackground();
        }
        if (!StringUtils.isEmpty(json)) {
            JSONObject object = JsonUtils.toJsonObj(json);
            int type = object.optInt("type");
            //使用应用内置的背景
            if (type == 1) {
                int position = object.optInt("value");
                // Index 0, or an index at or past the array length, returns without calling
                // setBackground, so whatever background was set before stays. For example, with 5
                // entries, value 3 sets entry 3 and value 5 sets nothing.
                if (position != 0) {
                    TypedArray array = mActivity.getResources()
                            .obtainTypedArray(R.array.chat_background);
                    if (position < array.length()) {
                        mViewModel.setBackground(array.getResourceId(position, 0));
                    }
                    // A TypedArray must be recycled once its values are read.
                    array.recycle();
                }
                return;
            }
            //使用背景文件
            if (type == 2) {
                String value = object.optString("value");
                if (!StringUtils.isEmpty(value)) {
                    value = PathManager.getChatBackgroundDir() + "/" + value;
                    mViewModel.setBackground(value);
                }
                return;
            }
        }
        //使用默认背景
        mViewModel.setBackground(null);
    }

    /**
     * 初始化消息列表
     */
    private void initMessageList() {
        // Must run before initMessages, so the repository knows which chat it is loading.
        mRepository.init(mChatId, mChatType);
        mRepository.setLightKeyword(mLightKeyword);
    }

    /**
     * 更新消息列表
     */
    private void updateMessageList() {
        mRepository.initMessages(mLocationMoId);
        IMChatDBManager.getInstance().updateUnreadCount(AppData.getUid(), mChatId, 0);
        mAdapter.notifyDataSetChanged();
        mViewModel.scrollToPosition();
    }

    /**
     * 初始化麦位管理器
     */
    private void initCallManager() {
        if (mCallAdapter == null) {
            mCallAdapter = new CallAdapter();
        }
        mCallAdapter.setChatId(mChatId);
        mCallAdapter.setChatType(mChatType);
        mCallAdapter.setListener(this);
    }

    /**
     * The options depend on the chat type, and the game list is refreshed on each start. The
     * member adapter's content arrives later through updateCallMembers.
     */
    private void initViewAdapters() {
        if (mOptionsAdapter == null) {
            mOptionsAdapter = new ChatOptionsAdapter(mActivity, mOptionsListener);
            mViewModel.setOptionsAdapter(mOptionsAdapter);
        }
        mOptionsAdapter.updateData(mChatType);
        mOptionsAdapter.notifyDataSetChanged();

        if (mGameAdapter == null) {
            mGameAdapter = new ChatGameAdapter(mActivity, mGamesListener);
            mViewModel.setGamesAdapter(mGameAdapter);
        }
        mGameAdapter.updateData();
        mGameAdapter.notifyDataSetChanged();

        if (mMemberAdapter == null) {
            //加载麦位成员滚动
            mMemberAdapter = new ChatCallMemberAdapter(mActivity, mMemberListener);
            mViewModel.setCallAdapter(mMemberAdapter);
        }
    }

    /**
     * 设置输入部分的显示类型
     */
    private void setShowInputView() {
        switch (mChatType) {
            case 1:
            case 2: {
                mViewModel.showInputView();
                break;
            }
            default: {
                mViewModel.hideInputView();
                break;
            }
        }
    }

    /**
     * 设置好友面板显示状态
     */
    private void setShowFriendView() {
        if (mChatType == 1) {
            int uid = StringUtils.parseInt(mChatId);
            boolean isFriend = Relation.isFriend(uid);
            boolean isBlack = Relation.inBlacklist(uid);
            if (!isFriend && !isBlack) {
                UserObject user = Cache.getUserRepository().get(uid);
                mViewModel.showFriendView(user == null ? null : user.getAvatarUrl());
            } else {
                mViewModel.hideFriendView();
            }
        } else {
            mViewModel.hideFriendView();
        }
    }

    /**
     * Chat types 1 and 2 show the fight button, and all others hide it.
     */
    private void setShowFightView() {
        switch (mChatType) {
            case 1:
            case 2: {
                mViewModel.showFightButton();
                break;
            }
            default: {
                mViewModel.hideFightButton();
                break;
            }
        }
    }

    /**
     * 检查消息高亮
     */
    private void checkLightKeyword() {
        if (mLightKeyword != null) {
            mMainHandler.postDelayed(mKeywordRunnable, 3000);
        }
    }

    /**
     * 检查多人语音占线状态
     */
    private void checkCallChannel() {
        if (mChatType == 2) {
            if (isGroupMember()) {
                if (mCallAdapter != null) {
                    mCallAdapter.check();
                }
            }
        }
    }

    /**
     * 更新约战数据信息
     */
    private void updateFightInfo() {
        switch (mChatType) {
            case 1: {
                mViewModel.updateFightSelf(AppData.getAvatarUrl(), AppData.getNickname());
                int uid = StringUtils.parseInt(mChatId);
                UserObject user = Cache.getUserRepository().get(uid);
                if (user != null) {
                    mViewModel.updateFightTarget(user.getAvatarUrl(), Users.getName(user));
                }
                break;
            }
            case 2: {
                mViewModel.updateFightSelf(AppData.getAvatarUrl(), AppData.getNickname());
                ChatGroup group = IMGroupDBManager.getInstance()
                        .getSimple(AppData.getUid(), mChatId);
                if (group != null) {
                    // The group is updated with false before its icon and name are read.
                    group.update(false);
                    mViewModel.updateFightTarget(group.getGroupIcon(), group.getGroupName());
                }
                break;
            }
        }
    }

    /**
     * 结束聊天页面
     */
    private void finishActivity(boolean discard) {
        CharSequence content = discard ? null : mViewModel.getInputContent();
        Draft.getInstance().updateDraft(mChatId, content);

        //清除未读标记
        IMEvent event = new IMEvent();
        event.setId(1448);
        event.put("chatId", mChatId);
        event.put("count", 0);
        EventBus.getDefault().post(event);
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.smoothFinish();
    }

    /**
     * 发送一条好友请求
     *
     * @param uid     好友ID
     * @param content 验证内容
     */
    private void onSendFriendRequest(int uid, String content) {
        String remark = Prefs.getApplyRemark(uid);
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("fuid", uid);
        data.putString("content", content);
        data.putString("remark", remark);
        mActivity.showLoadingDialog(R.string.dispose_now);
        API.userApi(this, (byte) 36, data);
    }

    /**
     * 判断是否群组成员
     *
     * @return 是/否
     */
    private boolean isGroupMember() {
        if (mChatType == 2) {
            if (mMemberRight > 0) {
                return true;
            } else {
                Chat chat = IMChatDBManager.getInstance().getItem(AppData.getUid(), mChatId);
                return chat != null && chat.getState() == 0;
            }
        }
        return false;
    }

    //----------------语音播放----------------

    private void startAudioPlayer(String filename) {
        if (mAudioPlayer == null) {
            mAudioPlayer = new AudioPlayer(this);
        }
        mAudioPlayer.startPlay(filename);
    }

    /**
     * Clears the playing id even when no player exists, so the list never shows a stale playing
     * item.
     */
    private void stopAudioPlayer() {
        mRepository.setPlayingAudio(null);
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay();
        }
    }

    //----------------语音录制----------------

    private void startAudioRecord() {
        if (Permissions.check(mActivity, 1009, true)) {
            if (mAudioRecorder == null) {
                mAudioRecorder = new AudioRecorder(this);
            }
            if (mAudioRecorder.canRecord()) {
                stopAudioPlayer();
                mAdapter.notifyDataSetChanged();
                // Shown first, so a start that fails can hide it again through onAudioRecordFinish.
                mViewModel.showRecordView();
                mAudioRecorder.startRecord(PathManager.getIMAudioPathName());
                mAudioRecorder.postAudioVolume();
            }
        }
    }

    /**
     * onEvent 7 passes false to keep the recording. The lifecycle paths pass true to cancel it.
     */
    private void stopAudioRecorder(boolean cancel) {
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord(cancel);
        }
    }

    private boolean isAudioRecording() {
        return mAudioRecorder != null && mAudioRecorder.isRecording();
    }

    /**
     * Non-members get the call bar hidden through updateCallMembers(null). Members trigger a fresh
     * call check.
     */
    private void checkCallRoom() {
        if (mChatType == 2) {
            if (!isGroupMember()) {
                updateCallMembers(null);
                return;
            }
            if (mCallAdapter != null) {
                mCallAdapter.check();
            }
        }
    }

    /**
     * Non-members see the res_code_1602 tip instead of joining.
     */
    private void joinCallRoom() {
        if (mChatType == 2) {
            if (isGroupMember()) {
                if (mCallAdapter != null) {
                    mCallAdapter.join(mActivity);
                }
            } else {
                showToast(R.string.res_code_1602);
            }
        }
    }

    /**
     * 转发名片
     *
     * @param result 返回结果
     */
    private void shareNameCard(int result) {
        Object value = null;
        if (mChatType == 1) {
            int uid = StringUtils.parseInt(mChatId);
            value = Cache.getUserRepository().get(uid);
        } else {
            value = IMGroupDBManager.getInstance().getGroup(AppData.getUid(), mChatId);
        }
        if (value != null) {
            mViewModel.showNameCardDialog(mChatType, result, Users.getName(result), value);
        }
    }

    /**
     * 申请添加好友
     */
    private void applyAddFriend() {
        int uid = StringUtils.parseInt(mChatId);
        if (uid <= 0) return;
        String content = Prefs.getApplyContent();
        // Falls back to the introduce text with the user's own nickname.
        if (StringUtils.isEmpty(content)) {
            content = mActivity.getString(R.string.introduce_prefix, AppData.getNickname());
        }
        // An empty saved remark falls back to the cached nickname, or to an empty string when the
        // user is not cached.
        String remark = Prefs.getApplyRemark(uid);
        if (StringUtils.isEmpty(remark)) {
            UserObject user = Cache.getUserRepository().get(uid);
            remark = (user == null ? "" : user.getNickName());
        }
        CommonGeneralReqData data = CommonGeneralReqData.newInstance();
        data.putInt("fuid", uid);
        data.putString("content", content);
        data.putString("remark", remark);
        // Unlike onSendFriendRequest, this goes through showLoading, which checks mActivity first.
        showLoading(R.string.dispose_now);
        API.userApi(this, (byte) 36, data);
    }

    //------------发送各种消息-------------

    /**
     * 发送文本类型的消息
     *
     * @param text 文本内容
     * @param uids @列表
     */
    private void sendTextMessage(String text, int[] uids) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        IMMessage msg = IM.buildText(mChatId, mChatType, text, uids);
        if (msg != null) {
            sendMessage(msg);
        }
    }

    /**
     * 发送语音消息
     *
     * @param path     文件路径
     * @param duration 时长
     */
    private void sendAudioMessage(String path, long duration) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        IMMessage msg = IM.buildAudio(mChatId, mChatType, path, duration);
        if (msg != null) {
            sendMessage(msg);
        }
    }

    /**
     * 发送图片/视频类型的消息
     *
     * @param images 本地文件列表
     * @param original 是否原图
     */
    private void sendMediaMessage(ArrayList<MediaInfo> images, boolean original) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        int size = images.size();
        for (int i = 0; i < size; i++) {
            MediaInfo img = images.get(i);
            if (img.getType() == 2) {
                sendVideoMessage(img);
            } else {
                sendImageMessage(img, i, original);
            }
        }
    }

    /**
     * 构建图片类型消息并发送
     *
     * @param info 文件对象
     */
    private void sendImageMessage(MediaInfo info, int index, boolean original) {
        IMMessage msg = IM.buildImage(index, mChatId, mChatType, info, original);
        if (msg != null) {
            sendMessage(msg);
        } else {
            showToast(R.string.file_not_exist_or_error);
        }
    }

    /**
     * 构建视频类型消息并发送
     *
     * @param info 文件对象
     */
    private void sendVideoMessage(MediaInfo info) {
        IMMessage msg = IM.buildVideo(mChatId, mChatType, info);
        if (msg != null) {
            sendMessage(msg);
        } else {
            showToast(R.string.file_not_exist_or_error);
        }
    }

    /**
     * 发送名片消息
     *
     * @param uid  好友id
     * @param text 附加信息
     */
    private void sendNameCardMessage(int uid, String text) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        if (Cache.getUserRepository().get(uid) == null) return;
        IMMessage msg = IM.buildNameCard(mChatId, mChatType, uid);
        if (msg != null) {
            sendMessage(msg);
        }
        if (!StringUtils.isEmpty(text)) {
            msg = IM.buildText(mChatId, mChatType, text);
            sendMessage(msg);
        }
    }

    /**
     * 发送表情包消息
     *
     * @param name 表情ID
     */
    private void sendSmilieMessage(String name) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        IMMessage msg = IM.buildSmilie(mChatId, mChatType, name);
        if (msg != null) {
            sendMessage(msg);
        }
    }

    /**
     * 发送单条消息
     *
     * @param msg 消息实体
     */
    private void sendMessage(IMMessage msg) {
        IM.sendMessage(msg);
        mRepository.appendMessage(msg);
        IM.checkChat(mChatId, mChatType, msg.getMoid(), msg.getTime());
        mAdapter.notifyDataSetChanged();
        mViewModel.postToBottom();
    }

    /**
     * 消息重新发送
     *
     * @param msg 消息
     */
    private void resendMessage(IMMessage msg) {
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.chat_often_limit_tip);
            return;
        }
        int type = msg.getContentType();
        if (type == 1 ||
                type == 6 ||
                type == 11 ||
                type == 15) {
            IM.sendMessage(msg);
        } else if (msg.getState() < 3) {
            IM.startUploadFile(msg);
        } else {
            IM.startSendMessage(msg);
        }
    }

    /**
     * 删除消息
     *
     * @param position 索引
     * @param moid     moid
     */
    private void deleteMessage(int position, String moid) {
        IMMessageDBManager.getInstance().deleteItem(AppData.getUid(), mChatId, moid);
        String last = IMMessageDBManager.getInstance().getLast(AppData.getUid(), mChatId);
        IMChatDBManager.getInstance().updateMessage(AppData.getUid(), mChatId, last);
        mRepository.deleteMessage(moid);
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only successful events for content type 2 make a sound, at most once per 1000 ms. Two such
     * events 400 ms apart play it once.
     */
    private void playUploadSound(IMEvent e) {
        if (e.getInt("contentType") == 2 &&
                e.getBoolean("result")) {
            if (System.currentTimeMillis() - mSoundTime > 1000) {
                mSoundTime = System.currentTimeMillis();
                Sounder.getInstance().playOnce(R.raw.sound_upload_voice);
            }
        }
    }

    /**
     * Dispatches on content type. Types without a case do nothing. Types 3 and 5 cancel any
     * recording before the viewer opens.
     */
    private void onMessageItemClick(int position) {
        IMMessage message = mRepository.getMessageItem(position);
        if (message == null) return;
        switch (message.getContentType()) {
            case 3:
            case 5: {
                mViewModel.restoreInputState();
                stopAudioRecorder(true);
                viewImages(message);
                break;
            }
            case 2: {
                startPlayAudio(position, message);
                break;
            }
            case 11: {//查看好友资料
                IMExtendN extend = message.getIMExtend(IMExtendN.class);
                if (extend != null) {
                    Navigation.startHomePageActivity(mActivity, 118, extend.getUid());
                }
                break;
            }
            case 25: {//查看通话
                IMExtendC extend = message.getIMExtend(IMExtendC.class);
                if (extend != null) {
                    if (mCallAdapter != null) {
                        mCallAdapter.open(mActivity, extend.getType());
                        IMMessageDBManager.getInstance().updateRead(AppData.getUid(),
                                message.getMoid(), true);
                        // The call message is marked read in both the database and the repository,
                        // so the row redraws without a reload.
                        mRepository.updateMessageRead(message.getMoid());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19: {
                IMExtendD extend = message.getIMExtend(IMExtendD.class);
                if (extend != null) {
                    Navigation.startMomentActivity(mActivity, extend.getDid(), null);
                }
                break;
            }
            case 29: {
                IMExtendS extend = message.getIMExtend(IMExtendS.class);
                if (extend != null && extend.getRoomId() > 0) {
                    // The room id is stored before the permission check. If the check triggers a
                    // request, onPermissionsResult 1013 still has the id.
                    mTempRid = extend.getRoomId();
                    if (Permissions.check(mActivity, 1013, true)) {
                        enterLiveRoom();
                    }
                }
                break;
            }
            case 6: {
                IMExtendS extend = message.getIMExtend(IMExtendS.class);
                if (extend != null) {
                    GameManager.joinGame(mActivity, mChatId, mChatType, extend);
                }
                break;
            }
            case 10: {//查看群简介
                IMExtendI extend = message.getIMExtend(IMExtendI.class);
                if (extend != null) {
                    ChatGroup group = new ChatGroup();
                    group.setIcon(extend.getIcon());
                    group.setGid(extend.getGroupId());
                    Navigation.startChatGroupInfoActivity(mActivity, group, extend.getUid(),
                            2, 151);
                }
                break;
            }
            case 26: {
                IMExtendE extend = message.getIMExtend(IMExtendE.class);
                if (extend != null) {
                    // A link wins. Otherwise the extend JSON is read: target 9 opens the game
                    // named in "extra", and any other target goes to Navigator.
                    if (!StringUtils.isEmpty(extend.getLink())) {
                        Navigation.startBrowserActivity(mActivity,
                                message.getContent(), extend.getLink());
                    } else if (!StringUtils.isEmpty(extend.getExtend())) {
                        JSONObject object = JsonUtils.toJsonObj(extend.getExtend());
                        if (object != null) {
                            int target = object.optInt("target");
                            if (target == 9) {
                                String game = object.optString("extra");
                                GameManager.enterGame(mActivity, extend.getGameId(), game);
                            } else {
                                Navigator.go(mActivity, object);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Each media message is prepended, so the viewer's list runs in the reverse order of the data
     * list. Its rect goes in at the same index. With data [image A, text, image B] and A tapped,
     * ips is [B, A] and pos is 1. If the tapped item has no media, pos stays 0.
     */
    private void viewImages(IMMessage item) {
        ArrayList<Rect> list = new ArrayList<>();
        ArrayList<MediaInfo> ips = new ArrayList<>();
        List<IMMessage> dataList = mRepository.getDataList();
        int size = dataList.size();
        MediaInfo current = null;
        for (int i = 0; i < size; i++) {
            IMMessage im = dataList.get(i);
            MediaInfo info = mRepository.getMediaInfo(im);
            if (info != null) {
                ips.add(0, info);
                list.add(0, getItemRect(i));
            }
            if (im.isThis(item)) {
                current = info;
            }
        }
        int pos = 0;
        if (current != null) {
            pos = ips.indexOf(current);
        }
        Navigation.startMediaDisplayActivity(mActivity, mChatId, "_256x256",
                pos, list, ips);
    }

    /**
     * Uses the data index as the layout position. It returns null when that row is not laid out,
     * so the rect list can contain nulls.
     */
    private Rect getItemRect(int position) {
        View view = mViewModel.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            return ViewTools.getViewRect(ViewTools.findView(view, ChatImageView.class));
        }
        return null;
    }

    /**
     * 语音播放操作
     *
     * @param position 位置
     * @param message  消息
     */
    private void startPlayAudio(int position, IMMessage message) {
        //正在播放，停止
        if (mRepository.isAudioPlaying(position)) {
            stopAudioPlayer();
            mAdapter.notifyDataSetChanged();
            return;
        }
        if (isAudioRecording()) return;
        //获取权限
        if (Permissions.check(mActivity, 1002, true)) {
            if (IM.isDownloading(message.getMoid())) {
                showToast(R.string.file_is_downloading);
            } else {
                String filename = LocalCache.audio(message.getUrl());
                if (FileUtils.exists(filename)) {
                    doPlayAudio(filename, message);
                } else {
                    IM.startDownLoadFile(message);
                }
            }
        }
    }

    /**
     * The playing id is set before the player starts so the adapter draws this item as playing.
     * Event 1449 then reports the played moid for this chat.
     */
    private void doPlayAudio(String filename, IMMessage message) {
        //更新消息的已读状态
        IMMessageDBManager.getInstance().updateRead(AppData.getUid(), message.getMoid(), true);
        mRepository.updateMessageRead(message.getMoid());
        mRepository.setPlayingAudio(message.getMoid());
        startAudioPlayer(filename);
        mAdapter.notifyDataSetChanged();

        IMEvent ime = new IMEvent();
        ime.setId(1449);
        ime.put("chatId", mChatId);
        ime.put("moId", message.getMoid());
        EventBus.getDefault().post(ime);
    }

    /**
     * 更新聊天对象信息
     */
    private void updateChatInfo() {
        switch (mChatType) {
            case 1: {
                Cache.getUserRepository().check(StringUtils.parseInt(mChatId));
                break;
            }
            case 2: {
                Cache.getGroupRepository().check(mChatId);
                break;
            }
            case 3: {
                Cache.getOfficialRepository().check(mChatId);
                break;
            }
        }
    }

    private void updateDraft() {
        // Restores the text saved by finishActivity into the input.
        CharSequence text = Draft.getInstance().get(mChatId);
        mViewModel.inputChatDraft(text);
    }

    private void setMenuVisible(boolean visible) {
        if (mActivity != null) {
            mActivity.setMenuVisible(visible);
        }
    }

    private void showToast(int resId) {
        if (mActivity != null) {
            mActivity.showToast(resId);
        }
    }

    private void showToast(String message) {
        if (mActivity != null) {
            mActivity.showToast(message);
        }
    }

    private void showLoading(int messageId) {
        if (mActivity != null) {
            mActivity.showLoadingDialog(messageId);
        }
    }

    private void dismissLoading() {
        if (mActivity != null) {
            mActivity.dismissLoadingDialog();
        }
    }

    private boolean isCurrent(String chatId) {
        return StringUtils.equals(mChatId, chatId);
    }

    /**
     * Compares the chat id with a user id through StringUtils.equals, so only a numeric chat id
     * can match.
     */
    private boolean isCurrent(int uid) {
        return StringUtils.equals(mChatId, uid);
    }

    /**
     * Opens the profile of the tapped call member, with request 118.
     */
    private SimpleOnItemClickListener mMemberListener = (position) -> {
        if (position < 0) return;
        int uid = mMemberAdapter.getItem(position);
        Navigation.startHomePageActivity(mActivity,
                118, uid);
    };

    private SimpleOnItemClickListener mGamesListener = (position) -> {
        if (position < 0) return;
        Game g = mGameAdapter.getItem(position);
        GameManager.startGame(mActivity, mChatId, mChatType, g);
    };

    /**
     * ChatOptions.getId maps the tapped option's resource id to an option number.
     */
    private SimpleOnItemClickListener mOptionsListener = (position) -> {
        if (position < 0) return;
        int resId = mOptionsAdapter.getItem(position);
        switch (ChatOptions.getId(resId)) {
            case 1: {//选择相册
                mViewModel.restoreInputState();
                Navigation.startMediaGalleryActivity(mActivity, 101);
                break;
            }
            case 2: {//拍照
                if (Permissions.check(mActivity, 1010, true)) {
                    mViewModel.restoreInputState();
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(mActivity, null,
                            mCameraFile, 103);
                }
                break;
            }
            case 3: {//拍视频
                if (Permissions.check(mActivity, 1008, true)) {
                    mViewModel.restoreInputState();
                    mCameraFile = PathManager.getCameraVideoPathName();
                    Navigation.openVideoCamera(mActivity, null,
                            mCameraFile, 199);
                }
                break;
            }
            case 4: {//语音通话
                if (mChatType == 1) {
                    // mCallAdapter is set in onStart. In group chats the call is started only for
                    // members.
                    mCallAdapter.call(mActivity);
                } else if (mChatType == 2) {
                    if (isGroupMember()) {
                        mCallAdapter.call(mActivity);
                    } else {
                        showToast(R.string.call_chat_room_member_tip);
                    }
                }
                break;
            }
            case 5: {//选择名片
                if (mChatType == 1) {
                    // A single chat passes its peer's uid to the contacts picker, and other chats
                    // pass 0. The chosen contact returns under request 129.
                    int uid = StringUtils.parseInt(mChatId);
                    Navigation.startSelectContactsActivity(mActivity, uid,
                            true, 129);
                } else {
                    Navigation.startSelectContactsActivity(mActivity, 0,
                            true, 129);
                }
                break;
            }
            case 6: {//发送礼物
                // A single chat opens the gift screen for the peer directly. A group first picks a
                // recipient with request 200, which onActivityResult then chains into the gift
                // screen with 201.
                if (mChatType == 1) {
                    int uid = StringUtils.parseInt(mChatId);
                    Navigation.startSendGiftActivity(mActivity, mChatId, mChatType,
                            uid, 201);
                } else {
                    Navigation.startChatGroupRemindActivity(mActivity, 200,
                            mChatId, false);
                }
                break;
            }
        }
    };
}
