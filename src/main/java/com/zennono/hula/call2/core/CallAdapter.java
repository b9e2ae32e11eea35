/*
 * Turns a chat screen's call button, join prompt and activity results into call actions on the
 * shared CallManager, keeping the chat id, chat type and any members picked for a new call. call()
 * and open() first bring forward or report an existing call. Otherwise chat type 1 goes through a
 * menu to start(), and other chat types query the group channel's members to open member selection
 * (answered through onActivityResult() with request code 196), offer to join, or report the group
 * full. start() and join() check the network, ask first on mobile data, then run phoning() or
 * enter(), which map CallManager result codes to toasts or dialogs. Toasts, dialogs and listener
 * updates are posted through one Handler, and onDestroy() stops further posting.
 */
package com.zennono.hula.call2.core;

import android.content.Intent;
import android.os.Handler;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.call2.widgets.CallMenuDialog;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.PermissionDialog;
import com.zennono.hula.core.utils.NetworkUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers set the chat id and chat type before call(), open(), check() or join(), because
 * getChannelId() and the branches in those methods read them.
 */
public class CallAdapter {
    /**
     * Receives the member ids found in the group channel, or null to clear them: check() and
     * join() send null when no query runs, and enter() sends null when the query finds nobody.
     */
    public interface CallListener {
        void updateCallMembers(List<Integer> list);
    }

    /**
     * Holds the ids chosen on the member-selection screen and is passed to startPhoning(). call()
     * and open() clear it, so open() and the menu path start phoning with an empty list.
     */
    private List<Integer> mMembers = new ArrayList<>();
    private CallListener mListener;
    private String mChatId;
    private int mChatType;
    private CallMenuDialog mMenuDialog;
    private PermissionDialog mPermissionDialog;
    private MessageDialog mTipsDialog;
    /**
     * Made with the no-argument constructor, so it posts to the Looper of the thread that builds
     * the adapter. Query callbacks reach the UI and the listener through it, and onDestroy() sets
     * it to null.
     */
    private Handler mHandler = new Handler();

    public CallAdapter() {
    }

    public void setChatId(String id) {
        mChatId = id;
    }

    /**
     * The signalling channel of this chat's group call (Call.setCallId).
     */
    private String getChannelId() {
        // With chat id "42" this gives "call_42" followed by the value of Call.TYPE_GROUP_CALL.
        // call(), check() and enter() all build the name here, so they query the same channel.
        return "call_" + mChatId + Call.TYPE_GROUP_CALL;
    }

    public void setChatType(int type) {
        mChatType = type;
    }

    public void setListener(CallListener listener) {
        mListener = listener;
    }

    /**
     * Shows the floating call window again only while a current call is in state 2, 3, 4 or 5.
     * Nothing happens when RtcManager reports a conflict for 1 or when there is no call.
     */
    public void window(BaseActivity baseActivity) {
        if (RtcManager.conflicting(1)) {
            return;
        }

        ICall call = CallManager.getInstance().getCall();
        if (call != null && call.getState() != 6) {
            int state = call.getState();
            if (state == 2 || state == 3 || state == 4 || state == 5) {
                CallAlertWindow.checkAlertWindow(baseActivity);
            }
        }
    }

    public void call(BaseActivity baseActivity) {
        // 1012 is the permission request code. When the check fails, a later grant with that code
        // makes onPermissionsResult() run call() again.
        if (Permissions.check(baseActivity, 1012, true)) {
            mMembers.clear();
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                // A call for this chat is brought to the front unless it is in state 6 or the
                // activity is finishing. A call for another chat only shows a toast (type 1 gets
                // call_tip_exists_video_call, any other type the audio one), and nothing new
                // starts.
                if (StringUtils.equals(mChatId, call.getChatId())) {
                    if (call.getState() == 6 || baseActivity.isFinishing()) {
                        return;
                    }
                    call.startActivity(baseActivity);
                } else {
                    if (call.getType() == 1) {
                        showToast(baseActivity, R.string.call_tip_exists_video_call);
                    } else {
                        showToast(baseActivity, R.string.call_tip_exists_audio_call);
                    }
                }
                return;
            }

            // Chat type 1 chooses through the menu dialog. Every other chat type goes to the group
            // channel, which first needs user permission 3.
            if (mChatType == 1) {
                showMenuDialog(baseActivity);
            } else {
                if (!UserPermission.check(3)) {
                    showPermissionDialog(baseActivity, 3);
                    return;
                }
                // The reply picks the next step: no members opens member selection, 9 or more
                // shows the full toast, and 1 to 8 offer to join. For example, 3 members bring up
                // the join dialog, and its confirm button runs join().
                SignalManager.getInstance().queryMemberList(getChannelId(), (code, text, resp) -> {
                    List<Integer> members = SignalManager.parseMembers(resp);
                    // The listener hears about the members before the branch, so it also gets the
                    // list when the group is full.
                    update(members);
                    if (members == null || members.isEmpty()) {
                        createGroup(baseActivity);
                        return;
                    }
                    // 9 or more members counts as full here, the same as in enter().
                    if (members.size() >= 9) {
                        showToast(baseActivity, R.string.call_group_full_member);
                        return;
                    }
                    showJoinDialog(baseActivity);
                });
            }
        }
    }

    /**
     * The member query runs only for chat type 2 with no call of one's own and no conflict for 1.
     * Every other path clears the listener with null.
     */
    public void check() {
        if (RtcManager.conflicting(1)) {
            update(null);
            return;
        }

        if (mChatType != 2) {
            update(null);
            return;
        }

        ICall call = CallManager.getInstance().getCall();
        if (call == null) {
            // update() posts the parsed list through the handler, whichever thread the reply comes
            // on.
            SignalManager.getInstance().queryMemberList(getChannelId(), (code, text, resp) -> {
                List<Integer> members = SignalManager.parseMembers(resp);
                update(members);
            });
        } else {
            update(null);
        }
    }

    /**
     * Joining needs user permission 3. With a call of one's own, the listener gets null instead.
     */
    public void join(BaseActivity baseActivity) {
        if (!UserPermission.check(3)) {
            showPermissionDialog(baseActivity, 3);
            return;
        }

        ICall call = CallManager.getInstance().getCall();
        // Only without a current call: no connection shows the network dialog and stops, mobile
        // data runs enter() only after the confirm button, and any other network runs enter() at
        // once.
        if (call == null) {
            if (!NetworkUtils.isConnected(baseActivity)) {
                showNetworkStateADialog(baseActivity);
                return;
            }
            if (NetworkUtils.isMobile(baseActivity)) {
                showNetworkTypeADialog(baseActivity, () -> enter(baseActivity));
            } else {
                enter(baseActivity);
            }
        } else {
            update(null);
        }
    }

    /**
     * Queries the channel again when joining, so the count is the one at join time and not the one
     * seen when the join dialog opened. An empty reply clears the listener, 9 or more members show
     * the full toast, and otherwise startJoining() runs.
     */
    private void enter(BaseActivity baseActivity) {
        SignalManager.getInstance().queryMemberList(getChannelId(), (code, text, resp) -> {
            List<Integer> members = SignalManager.parseMembers(resp);
            if (members == null || members.isEmpty()) {
                update(null);
                return;
            }
            if (members.size() >= 9) {
                showToast(baseActivity, R.string.call_group_full_member);
                return;
            }

            update(members);
            // The call starts with the queried members.
            int result = CallManager.getInstance().startJoining(mChatId, members);
            // Result 2 shows the existing-call toast for the current call's type, and 1 or 5 show
            // the open-failed toast. 6 shows an occupied dialog whose text depends on
            // RtcManager.getEngineType(): engine type 2 gets the live text and any other type the
            // game text. Other codes show nothing.
            if (result == 2) {
                ICall call = CallManager.getInstance().getCall();
                if (call != null) {
                    if (call.getType() == 1) {
                        showToast(baseActivity, R.string.call_tip_exists_video_call);
                    } else {
                        showToast(baseActivity, R.string.call_tip_exists_audio_call);
                    }
                }
            } else if (result == 1 || result == 5) {
                showToast(baseActivity, R.string.call_tip_open_failed);
            } else if (result == 6) {
                int type = RtcManager.getEngineType();
                if (type == 2) {
                    showOccupiedDialog(baseActivity, R.string.engine_occupied_tip_call_live);
                } else {
                    showOccupiedDialog(baseActivity, R.string.engine_occupied_tip_call_game);
                }
            }
        });
    }

    /**
     * Uses the same existing-call handling as call(), then starts a call of kind to with an empty
     * member list, skipping the menu and the channel query.
     */
    public void open(BaseActivity baseActivity, int to) {
        if (Permissions.check(baseActivity, 1012, true)) {
            mMembers.clear();
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                if (StringUtils.equals(mChatId, call.getChatId())) {
                    if (call.getState() == 6 || baseActivity.isFinishing()) {
                        return;
                    }
                    call.startActivity(baseActivity);
                } else {
                    if (call.getType() == 1) {
                        showToast(baseActivity, R.string.call_tip_exists_video_call);
                    } else {
                        showToast(baseActivity, R.string.call_tip_exists_audio_call);
                    }
                }
                return;
            }

            start(baseActivity, to);
        }
    }

    private void start(BaseActivity baseActivity, int to) {
        // Checks again for a current call because start() is also reached later, from the menu
        // dialog and from onActivityResult(), after call() made its own check.
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            if (call.getType() == 1) {
                showToast(baseActivity, R.string.call_tip_exists_video_call);
            } else {
                showToast(baseActivity, R.string.call_tip_exists_audio_call);
            }
            return;
        }

        if (!NetworkUtils.isConnected(baseActivity)) {
            showNetworkStateADialog(baseActivity);
            return;
        }
        // On mobile data, phoning() runs only from the confirm button of the network-type dialog.
        if (NetworkUtils.isMobile(baseActivity)) {
            showNetworkTypeADialog(baseActivity, () -> phoning(baseActivity, to));
        } else {
            phoning(baseActivity, to);
        }
    }

    private void phoning(BaseActivity baseActivity, int to) {
        // mMembers holds what onActivityResult() stored, or nothing after call() or open() cleared
        // it.
        int result = CallManager.getInstance().startPhoning(to, mChatId, mMembers);
        if (result == 2) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                if (call.getType() == 1) {
                    showToast(baseActivity, R.string.call_tip_exists_video_call);
                } else {
                    showToast(baseActivity, R.string.call_tip_exists_audio_call);
                }
            }
        } else if (result == 1 || result == 5) {
            showToast(baseActivity, R.string.call_tip_open_failed);
        } else if (result == 6) {
            int type = RtcManager.getEngineType();
            if (type == 2) {
                showOccupiedDialog(baseActivity, R.string.engine_occupied_tip_call_live);
            } else {
                showOccupiedDialog(baseActivity, R.string.engine_occupied_tip_call_game);
            }
        }
    }

    public void onActivityResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent data) {
        // 196 is the request code that createGroup() passes to the member-selection screen. Only
        // an OK result with a non-empty "result" list replaces mMembers and starts kind 3. A
        // missing or empty list changes nothing.
        if (requestCode == 196) {
            if (resultCode == BaseActivity.RESULT_OK && data != null) {
                List<Integer> array = data.getIntegerArrayListExtra("result");
                if (array != null && !array.isEmpty()) {
                    mMembers.clear();
                    mMembers.addAll(array);
                    start(baseActivity, 3);
                }
            }
        }
    }

    public void onPermissionsResult(BaseActivity baseActivity, int requestCode, int[] grantResults) {
        // Only request 1012 from call() is handled: a grant runs call() again, and a denial does
        // nothing.
        if (requestCode == 1012) {
            if (Permissions.granted(grantResults)) {
                call(baseActivity);
            }
        }
    }

    private void showMenuDialog(BaseActivity baseActivity) {
        // The menu dialog and its listener are built once and reused until dismissMenuDialog().
        // Option 2 needs user permission 2, option 1 needs permission 3, and other values do
        // nothing.
        if (mMenuDialog == null) {
            mMenuDialog = new CallMenuDialog(baseActivity);
            mMenuDialog.setListener(to -> {
                if (to == 2) {
                    if (!UserPermission.check(2)) {
                        showPermissionDialog(baseActivity, 2);
                        return;
                    }
                    start(baseActivity, to);
                } else if (to == 1) {
                    if (!UserPermission.check(3)) {
                        showPermissionDialog(baseActivity, 3);
                        return;
                    }
                    start(baseActivity, to);
                }
            });
        }
        mMenuDialog.show();
    }

    private void dismissMenuDialog() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
            mMenuDialog = null;
        }
    }

    private void showJoinDialog(BaseActivity baseActivity) {
        // Posted because it is called from the member-query callback. The finishing check keeps
        // the dialog from showing on an activity that is closing.
        postRunnable(() -> {
            try {
                if (baseActivity == null || baseActivity.isFinishing()) {
                    return;
                }

                // One tips dialog is shared by every show*Dialog method, so each of them resets
                // the confirm listener, the content and both buttons. Here confirm runs join().
                MessageDialog dialog = getTipsDialog(baseActivity);
                dialog.setOnDialogConfirmListener(() -> join(baseActivity));
                dialog.setContent(R.string.call_tip_exists_group_call);
                dialog.setConfirmBtn(R.string.call_chat_room_join_btn);
                dialog.setCancelBtn(R.string.cancel);
                dialog.show();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void showNetworkStateADialog(BaseActivity baseActivity) {
        postRunnable(() -> {
            try {
                if (baseActivity == null || baseActivity.isFinishing()) {
                    return;
                }

                MessageDialog dialog = getTipsDialog(baseActivity);
                // Clears any listener left by an earlier use, such as join() set by
                // showJoinDialog().
                dialog.setOnDialogConfirmListener(null);
                dialog.setContent(R.string.call_tip_network_not_available);
                dialog.setConfirmBtn(R.string.confirm);
                dialog.setCancelBtn(null);
                dialog.show();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void showNetworkTypeADialog(BaseActivity baseActivity, MessageDialog.OnDialogConfirmListener listener) {
        postRunnable(() -> {
            try {
                if (baseActivity == null || baseActivity.isFinishing()) {
                    return;
                }

                MessageDialog dialog = getTipsDialog(baseActivity);
                dialog.setOnDialogConfirmListener(listener);
                dialog.setContent(R.string.call_tip_network_type);
                dialog.setConfirmBtn(R.string.confirm_know);
                dialog.setCancelBtn(R.string.cancel);
                dialog.show();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void showOccupiedDialog(BaseActivity baseActivity, int messageId) {
        postRunnable(() -> {
            try {
                if (baseActivity == null || baseActivity.isFinishing()) {
                    return;
                }

                MessageDialog dialog = getTipsDialog(baseActivity);
                dialog.setOnDialogConfirmListener(null);
                dialog.setContent(messageId);
                dialog.setConfirmBtn(R.string.confirm_know);
                dialog.setCancelBtn(null);
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Built on first use with a title and made non-cancelable by the back key or by touching
     * outside, so the user has to press one of its buttons.
     */
    private MessageDialog getTipsDialog(BaseActivity baseActivity) {
        if (mTipsDialog == null) {
            mTipsDialog = new MessageDialog(baseActivity);
            mTipsDialog.setTitleText(R.string.hint);
            mTipsDialog.setCancelable(false);
            mTipsDialog.setCanceledOnTouchOutside(false);
        }
        return mTipsDialog;
    }

    private void dismissTipsDialog() {
        if (mTipsDialog != null) {
            mTipsDialog.dismiss();
            mTipsDialog = null;
        }
    }

    private void showPermissionDialog(BaseActivity baseActivity, int permission) {
        postRunnable(() -> {
            try {
                if (baseActivity == null || baseActivity.isFinishing()) {
                    return;
                }
                // The listener is set again on every show: choice 0 opens the task list and any
                // other choice opens the VIP screen.
                if (mPermissionDialog == null) {
                    mPermissionDialog = new PermissionDialog(baseActivity);
                }
                mPermissionDialog.setListener(which -> {
                    if (which == 0) {
                        Navigation.startTaskListActivity(baseActivity, 0);
                    } else {
                        Navigation.startVipActivity(baseActivity);
                    }
                });
                mPermissionDialog.setPermission(permission);
                mPermissionDialog.show();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void dismissPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    private void createGroup(BaseActivity baseActivity) {
        postRunnable(() -> {
            try {
                if (baseActivity == null || baseActivity.isFinishing()) {
                    return;
                }

                // Request code 196 sends the picked ids back through onActivityResult().
                Navigation.startSelectGroupMemberActivity(baseActivity, mChatId, true, null, 196);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    private void showToast(BaseActivity baseActivity, int msgId) {
        postRunnable(() -> {
            try {
                if (baseActivity == null || baseActivity.isFinishing()) {
                    return;
                }
                baseActivity.showToast(msgId);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * The listener is always called from the posted runnable. If mListener is null by the time the
     * runnable runs, the update is dropped.
     */
    private void update(List<Integer> members) {
        postRunnable(() -> {
            if (mListener != null) {
                mListener.updateCallMembers(members);
            }
        });
    }

    /**
     * After onDestroy() sets the handler to null, every later toast, dialog and listener update is
     * dropped without notice.
     */
    private void postRunnable(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * Dialogs are dismissed and set to null, so any later show builds new ones. Runnables already
     * posted still run, but update() then finds no listener.
     */
    public void onDestroy() {
        dismissPermissionDialog();
        dismissMenuDialog();
        dismissTipsDialog();

        mHandler = null;
        mListener = null;
    }
}
