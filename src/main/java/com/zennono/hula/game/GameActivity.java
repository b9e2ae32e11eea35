/*
 * Hosts the Cocos2d-x game screen and bridges it to app features through a GameHelper. onCreate
 * builds the helper, lets it read launch arguments, binds GameService with it, and applies screen,
 * orientation and touch settings from it around the Cocos setup. Instance methods show and reuse
 * dialogs (input, share, ad video, session expired, reward toast) whose results are routed back to
 * the helper. Static methods log and forward each call to the shared helper. onDestroy tears down
 * the helper, the dialogs and the service binding.
 */
package com.zennono.hula.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.RewardToast;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.platform.AdvertisingDialog;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 游戏界面
 */
public class GameActivity extends Cocos2dxActivity {

    private static final String TAG = "GameActivity";

    /**
     * This is static so the static entry points below can reach it. It is replaced on every
     * onCreate and set to null in the onDestroy of the instance that made it. A static call outside
     * that window finds it null.
     */
    private static GameHelper sHelper;
    /**
     * The helper this instance created and bound with; onDestroy uses it rather than sHelper,
     * which a newer instance may have replaced.
     */
    private GameHelper mHelper;
    /**
     * The dialogs below are created on first use and reused until onDestroy dismisses them; the ad
     * dialog is also dropped after a reward.
     */
    private GameInputDialog mInputDialog;
    private ShareDialog mShareDialog;
    private AdvertisingDialog mVideoDialog;
    private MessageDialog mExpiredDialog;
    private RewardToast mRewardToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag and orientation are set before super.onCreate, and multi-touch after it;
        // each reads values the helper took from the intent or saved state in getBundle.
        Logger.error(TAG, "onCreate");
        // 1、初始化游戏辅助类
        sHelper = new GameHelper(this);
        mHelper = sHelper;

        // 2、处理启动参数
        sHelper.getBundle(getIntent(), savedInstanceState);

        // 3、绑定游戏服务
        bindService();

        // 4、保持屏幕常亮
        setScreenOn();

        // 5、游戏方向动态绑定
        setOrientation();

        // 6、初始化
        super.onCreate(savedInstanceState);

        // 7、关闭 Cocos 虚拟按键
        super.setEnableVirtualButton(false);

        // 8、设置多点触控
        setMultipleTouch();

        // 9、游戏创建处理核心代码
        sHelper.onCreate();
    }


    /**
     * Runs before super.onCreate, so the binding starts while the Cocos setup is still ahead.
     */
    private void bindService() {
        // sHelper is the ServiceConnection. BIND_AUTO_CREATE starts GameService if it is not
        // running. The binding is released in onDestroy with this same helper, kept in mHelper.
        bindService(new Intent(this, GameService.class), sHelper, Context.BIND_AUTO_CREATE);
    }


    private void setScreenOn() {
        Window window = getWindow();
        // The keep-screen-on flag is added only when a window exists.
        if (window != null) {
            // 保持屏幕常亮
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    private void setOrientation() {
        int orientation = sHelper.getOrientation();
        // The helper's value is not an ActivityInfo constant: 1 means portrait and 2 landscape,
        // zero or below leaves the orientation unchanged, and any other value is shifted down by
        // one, so 3 requests constant 2.
        if (orientation > 0) {
            switch (orientation) {
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(orientation - 1);
                    break;
            }
        }
    }


    /**
     * 设置多点触控
     */
    private void setMultipleTouch() {
        // getGLSurfaceView may be null, in which case the helper's multi-touch preference is not
        // applied.
        Cocos2dxGLSurfaceView glSurfaceView = getGLSurfaceView();
        if (glSurfaceView != null) {
            glSurfaceView.setMultipleTouchEnabled(sHelper.isMultipleTouch());
        }
    }

    /**
     * 如果 Activity 被系统销毁保存当前数据
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The helper writes its state before super; onCreate passes the same bundle back to
        // getBundle when the activity is re-created.
        sHelper.saveBundle(outState);
        super.onSaveInstanceState(outState);
    }


    /**
     * 会话过期
     */
    public void showSessionExpiredDialog(String title) {
        // Any exception while building or showing the dialog is printed and swallowed, so the
        // session message may simply not appear.
        try {
            if (mExpiredDialog == null) {
                mExpiredDialog = new MessageDialog(this);
                // Not cancelable, so back or outside taps cannot close it; confirm is the only way
                // out.
                mExpiredDialog.setCancelable(false);
            }

            // The same dialog is refilled on each call, so the newest title replaces earlier text.
            mExpiredDialog.setTitleText(R.string.hint);
            mExpiredDialog.setContent(title);
            mExpiredDialog.setConfirmBtn(R.string.confirm);
            // Confirming ends the whole process rather than just closing the screen.
            mExpiredDialog.setOnDialogConfirmListener(() -> Cocos2dxHelper.terminateProcess());
            mExpiredDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置广告奖励
     */
    public void setAdvertisingState() {
        // With no dialog yet, opening one creates and shows it first so the reward state has a
        // dialog to land on.
        if (mVideoDialog == null) {
            openAdvertisingDialog();
        }
        mVideoDialog.setRewordState();
    }


    /**
     * 打开广告界面
     */
    public void openAdvertisingDialog() {
        // Reuses the open dialog or creates one; setAdvertisingState relies on this leaving
        // mVideoDialog non-null.
        if (mVideoDialog == null) {
            mVideoDialog = new AdvertisingDialog(this);
        }

        // The listener is set on every open, replacing the previous one.
        mVideoDialog.setListener(new AdvertisingDialog.OnDialogListener() {

            @Override
            public void onConfirmWatch() {
                // Playing the video is left to the helper.
                sHelper.openAdvertisingVideo();
            }

            @Override
            public void onGetReward(String amount) {
                // Toast first, then dismiss, which also nulls mVideoDialog so the next open builds
                // a new dialog, and only then the helper claims the reward.
                showRewardToast(amount);
                dismissAdvertisingDialog();

                sHelper.getAdvertisingReward();
            }
        });

        mVideoDialog.show();
    }


    /**
     * 关闭广告界面
     */
    private void dismissAdvertisingDialog() {
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
    }


    /**
     * 显示奖励界面
     */
    public void showRewardToast(String count) {
        if (mRewardToast == null) {
            // Created once and reused for every reward.
            mRewardToast = new RewardToast(this);
        }

        mRewardToast.show(count, "type", "count");
    }


    /**
     * 显示输入框
     */
    public void showInputDialog(String hint) {
        if (mInputDialog == null) {
            mInputDialog = new GameInputDialog(this);
        }
        // Each show replaces the listener; typed text goes to the helper, and the dialog is kept
        // for reuse.
        mInputDialog.setListener(text -> {
            sHelper.sendText(text);
        });
        mInputDialog.show();
    }


    /**
     * 关闭输入框
     */
    public void hideInputDialog() {
        // The dialog is only dismissed, not released, so showInputDialog reuses it.
        if (mInputDialog != null) {
            mInputDialog.dismiss();
        }
    }


    /**
     * 显示分享弹框
     *
     * @param type      1：聊天分享，2：朋友圈分享
     * @param module    模块
     * @param gameId    游戏 ID
     * @param title     标题
     * @param content   内容
     * @param imagePath 图片路径
     * @param params    携带数据
     * @param category  游戏类型
     * @param requestId 请求代码
     */
    public void showShareWindow(int type, int module, String gameId, String title, String content, String imagePath, String params, int category, int requestId) {
        // One share dialog serves both share types; setType switches it per call.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(this);
        }
        mShareDialog.setType(type);
        // Both listeners are replaced per call so cancel and channel choice report the requestId
        // of the latest request.
        mShareDialog.setOnCancelListener(dialog -> {
            sHelper.cancelShareWindow(requestId);
        });
        mShareDialog.setListener(channel -> {
            // The channel chosen in the dialog becomes the first argument of share; the other
            // values pass through unchanged.
            sHelper.share(channel, module, gameId, title, content, imagePath, params, category, requestId);
        });
        mShareDialog.show();
    }


    /**
     * 游戏开始
     */
    public static void gameStart(int gameId) {
        // Each static entry point below logs and delegates to sHelper, whichever instance set it
        // last, so calls reach the most recent GameActivity's helper.
        Logger.error(TAG, "gameStart");
        sHelper.gameStart(gameId);
    }


    /**
     * 获取客户端信息
     */
    public static void getClientInfo(int time) {
        Logger.error(TAG, "getClientInfo");
        sHelper.getClientInfo(time);
    }


    public static void clearMailMessage() {
        Logger.error(TAG, "clearMailMessage");
        sHelper.clearMailMessage();
    }


    public static void sendMessage(int contentType, String roomId, String member, String content, String url, String extend) {
        // Logs every argument, including message content, before forwarding.
        Logger.error(TAG, "sendMessage", "contentType", contentType, "roomId", roomId, "member", member, "content", content, "url", url, "extend", extend);
        sHelper.sendMessage(contentType, roomId, member, content, url, extend);
    }


    public static void openAdvertising() {
        Logger.error(TAG, "openAdvertising");
        sHelper.showAdvertisingDialog();
    }


    public static void openBrowser(String title, String url) {
        Logger.error(TAG, "openBrowser", "title", title, "url", url);
        sHelper.openBrowser(title, url);
    }


    public static void startPay(int productId, int payType) {
        Logger.error(TAG, "startPay", "productId", productId);
        sHelper.startPay(productId, payType);
    }


    public static void getMessageList(String roomId, int count, int desc, int category) {
        Logger.error(TAG, "startPay", "roomId", roomId, "count", count, "desc", desc);
        sHelper.getMessageList(roomId, count, desc, category);
    }


    public static void sendGauntlet(int gauntletId, String title, String content, String extra, int id) {
        Logger.error(TAG, "sendGauntlet", "title", title, "content", content, "extra", extra);
        sHelper.sendGauntlet(gauntletId, title, content, extra, id);
    }


    public static void startPlayAudio(String moId, int category) {
        Logger.error(TAG, "startPlayAudio", "moId", moId);
        sHelper.startPlayAudio(moId, category);
    }


    public static void stopPlayAudio() {
        Logger.error(TAG, "stopPlayAudio");
        sHelper.stopPlayAudio();
    }


    public static void startRecordAudio(String roomId, String member, int category) {
        Logger.error(TAG, "startRecordAudio", "roomId", roomId, "member", member);
        sHelper.startRecordAudio(roomId, member, category);
    }


    public static void stopRecordAudio() {
        Logger.error(TAG, "stopRecordAudio");
        sHelper.stopRecordAudio();
    }


    public static void sendNotification(String id, String title, String body, String delay, String extra, int repeat, int duration, int launch) {
        // Values such as delay arrive as text and go to the helper unchanged.
        Logger.error(TAG, "sendNotification", "id", id, "title", title, "body", body, "delay", delay, "extra", extra, "repeat", repeat, "duration", duration, "launch", launch);
        sHelper.sendNotification(id, title, body, delay, extra, repeat, duration, launch);
    }


    public static void shareToChat(int module, String gameId, String title, String content, String imagePath, String params, int category, int requestId) {
        // Chat share goes through the helper with type 1 and the caller's category.
        sHelper.showShareWindow(1, module, gameId, title, content, imagePath, params, category, requestId);
    }


    public static void shareToMoments(int module, String gameId, String title, String content, String imagePath, String params, int requestId) {
        // Moments share uses type 2 and always category 0, since the caller supplies none.
        sHelper.showShareWindow(2, module, gameId, title, content, imagePath, params, 0, requestId);
    }


    public static void joinVoiceChannel(String channelId, int uid) {
        // Only channelId is logged; uid is still forwarded.
        Logger.error(TAG, "joinVoiceChannel", "channelId", channelId);
        sHelper.joinVoiceChannel(channelId, uid);
    }


    public static void enableVoiceChannel(int enable, int uid) {
        Logger.error(TAG, "enableVoiceChannel", "enable", enable);
        sHelper.enableVoiceChannel(enable, uid);
    }


    public static void leaveVoiceChannel() {
        Logger.error(TAG, "leaveVoiceChannel");
        sHelper.leaveVoiceChannel();
    }


    public static void showInput(String params, int category) {
        Logger.error(TAG, "showInput", "params", params);
        sHelper.showInput(params, category);
    }


    public static void hideInput() {
        Logger.error(TAG, "hideInput");
        sHelper.hideInput();
    }


    public static void vibrate(int time) {
        // Uses the helper's context for the vibration, with time passed as given.
        ApolloUtils.vibrateOnceNow(sHelper.getContext(), time);
    }


    public static void saveToAlbum(String sourcePath, String targetPath, int recycle, int category) {
        Logger.error(TAG, "saveToAlbum", "sourcePath", sourcePath, "targetPath", targetPath, "recycle", recycle);
        // recycle and category are forwarded as given; the helper decides what they mean.
        sHelper.saveImage(sourcePath, targetPath, recycle, category);
    }


    public static void makeFriends(int uid, String content, int follow, int category) {
        Logger.error(TAG, "makeFriends", "uid", uid, "content", content, "follow", follow);
        sHelper.makeFriends(uid, content, follow, category);
    }


    public static void getUserMailList(int start, int count) {
        Logger.error(TAG, "getUserMailList", "start", start);
        sHelper.getUserMailList(start, count);
    }


    public static void clearUserMailList(int category) {
        Logger.error(TAG, "clearUserMailList");
        sHelper.clearUserMailList(category);
    }


    public static void updateUserMail(int cmd, int state, int flag, int mailId, int category) {
        // All five update fields go to the helper; category is forwarded but not logged.
        Logger.error(TAG, "updateUserMail", "cmd", cmd, "state", state, "flag", flag, "mailId", mailId);
        sHelper.updateUserMail(cmd, state, flag, mailId, category);
    }


    public static void giveUserItem(int uid, int itemId, int itemCount, int category) {
        Logger.error(TAG, "giveUserItem", "uid", uid, "iid", itemId, "count", itemCount);
        sHelper.giveUserItem(uid, itemId, itemCount, category);
    }


    public static void updateFriendApply(int uid, int state, int category) {
        Logger.error(TAG, "updateFriendApply", "uid", uid, "state", state);
        sHelper.updateFriendApply(uid, state, category);
    }


    public static void acceptFriendApply(int uid, String remark, int category) {
        Logger.error(TAG, "acceptFriendApply", "uid", uid, "remark", remark);
        sHelper.acceptFriendApply(uid, remark, category);
    }


    public static void deleteFriend(int uid, int category) {
        Logger.error(TAG, "deleteFriend", "uid", uid);
        sHelper.deleteFriend(uid, category);
    }


    public static void createChatGroup(String name, int type, int category) {
        Logger.error(TAG, "createChatGroup", "name", name, "type", type);
        sHelper.createChatGroup(name, type, category);
    }


    public static void setChatGroupId(String groupId) {
        Logger.error(TAG, "setChatGroupId", "groupId", groupId);
        sHelper.setChatGroupId(groupId);
    }


    public static void sendGroupMessage(String content, int category) {
        Logger.error(TAG, "sendGroupMessage", "content", content);
        sHelper.sendGroupMessage(content, category);
    }


    public static void addGroupMember(int uid, int groupId) {
        Logger.error(TAG, "addGroupMember", "uid", uid);
        sHelper.addGroupMember(uid, groupId);
    }


    public static void delGroupMember(int uid, int groupId) {
        Logger.error(TAG, "delGroupMember", "uid", uid);
        sHelper.delGroupMember(uid, groupId);
    }


    public static void quitChatGroup(int groupId) {
        Logger.error(TAG, "quitChatGroup");
        sHelper.quitChatGroup(groupId);
    }


    public static void dismissChatGroup(int groupId) {
        Logger.error(TAG, "dismissChatGroup");
        sHelper.dismissChatGroup(groupId);
    }


    public static void transferChatGroup(int uid, int groupId) {
        Logger.error(TAG, "transferChatGroup", "uid", uid);
        sHelper.transferChatGroup(uid, groupId);
    }


    public static void inviteGroupMember(String title, String content, String extra, int id) {
        Logger.error(TAG, "inviteGroupMember", "title", title, "content", content, "extra", extra);
        // Invitations skip the share dialog and call share directly with channel 1, module 2, game
        // id "1", no image, the extra as params and category 0.
        sHelper.share(1, 2, "1", title, content, null, extra, 0, id);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The helper hears resume after the Cocos activity has resumed, and pause after it has
        // paused.
        sHelper.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        sHelper.onPause();
    }


    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the helper's teardown, dialog dismissal and unbinding
        // follow.
        super.onDestroy();

        // 1、Helper 的销毁操作
        mHelper.onDestroy();

        // 2、销毁界面
        if (mInputDialog != null) {
            // Each dialog is dismissed and its field nulled, so the methods that create on demand
            // would build a fresh one.
            mInputDialog.dismiss();
            mInputDialog = null;
        }
        if (mShareDialog != null) {
            mShareDialog.dismiss();
            mShareDialog = null;
        }
        if (mVideoDialog != null) {
            mVideoDialog.dismiss();
            mVideoDialog = null;
        }
        if (mExpiredDialog != null) {
            mExpiredDialog.dismiss();
            mExpiredDialog = null;
        }
        if (mRewardToast != null) {
            mRewardToast.dismiss();
            mRewardToast = null;
        }

        // 3、解绑服务
        if (mHelper != null) {
            // Unbinding needs the same connection object passed to bindService, so this
            // instance's own helper is used. sHelper is cleared only if it is still that helper.
            unbindService(mHelper);
            // A newer instance's onCreate may already have installed its own helper; this check
            // leaves that one in place.
            if (sHelper == mHelper) {
                sHelper = null;
            }
            mHelper = null;
        }
    }


}
