/*
 * Shows one group voice/video call screen for the call held by CallManager, and closes without
 * drawing anything when no call exists. Its layout switches between three panels by call state:
 * waiting for members, an incoming ringing screen with answer and hang-up buttons, and the in-call
 * controls over a video grid. Call events arrive on the main thread through EventBus and redraw
 * the state, update the member and video views, or end the screen. Button taps change the call's
 * settings and the RTC engine, then refresh the matching button from the value they just stored. A
 * horizontal RecyclerView shows the member avatars while the call rings.
 */
package com.zennono.hula.call2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.call2.widgets.RenderVideoLayout;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.PermissionDialog;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.rtc.RtcManager;
import com.zennono.hula.rtc.SignalManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs only while CallManager holds a call; the base class gets mTimeView and mPointView through
 * getTipView and getProgressView.
 */
public class GroupCallActivity extends CallActivity implements View.OnClickListener {

    private View mHeaderView;
    private View mInfoView;
    private ImageView mAvatarView;
    private TextView mTargetView;
    private TextView mDescView;
    private TextView mPointView;
    private ImageView mHideView;
    private ImageView mMenuView;

    private View mCallView;
    private ImageView mHangupView;
    private ImageView mAnwserView;

    private View mMemberView;
    private RecyclerView mRecyclerView;

    private View mPhoneView;
    private View mOptionsView;
    private ImageView mAudioImageView;
    private TextView mAudioTextView;
    private ImageView mHandsImageView;
    private TextView mHandsTextView;
    private ImageView mVideoImageView;
    private TextView mVideoTextView;
    private ImageView mStopView;
    private ImageView mToggleView;
    private TextView mTimeView;

    private RenderVideoLayout mRenderLayout;
    private PermissionDialog mPermissionDialog;

    /**
     * Set only in onCreate when a call exists; updateMembers and setUserInfo use it without a null
     * check.
     */
    private UserRepository mRepository;
    /**
     * Built in initView and fed only by updateMembers, which happens on the ringing path.
     */
    private GroupMemberAdapter mMemberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.hideStatusBar(this);
        // Without a call nothing is inflated and no views are found, so every later method that
        // touches views relies on this branch having run.
        if (CallManager.getInstance().getCall() != null) {
            mRepository = Cache.getUserRepository();
            setContentView(R.layout.activity_group_call_layout);
            initView();
            initViewState();
            // Syncs the video grid and all three toggle buttons with the call as it is now, so a
            // screen reopened from the minimized window shows the settings already in effect.
            updateVideos();
            setSpeakerphone();
            setMuteAudio();
            setMuteVideo();
            // Registered last so that no event handler runs before the views exist.
            EventBus.getDefault().register(this);
        } else {
            silentlyFinish();
        }
    }

    private void initView() {
        mRenderLayout = findView(R.id.group_call_render_rv);

        mInfoView = findView(R.id.group_call_target_view);
        mAvatarView = findView(R.id.group_call_avatar_iv);
        mTargetView = findView(R.id.group_call_target_tv);
        mDescView = findView(R.id.group_call_desc_tv);
        mPointView = findView(R.id.group_call_point_tv);

        mHeaderView = findView(R.id.group_call_top_view);
        mHideView = findView(R.id.group_call_hide_iv);
        mMenuView = findView(R.id.group_call_menu_iv);

        mCallView = findView(R.id.group_call_calling_view);
        mHangupView = findView(R.id.group_call_hangup_iv);
        mAnwserView = findView(R.id.group_call_answer_iv);

        mMemberView = findView(R.id.group_call_member_view);
        mRecyclerView = findView(R.id.group_call_member_rv);

        mPhoneView = findView(R.id.group_call_phoning_view);
        mOptionsView = findView(R.id.group_call_option_view);
        mAudioImageView = findView(R.id.group_call_toggle_mute_iv);
        mAudioTextView = findView(R.id.group_call_toggle_mute_tv);
        mHandsImageView = findView(R.id.group_call_hands_free_iv);
        mHandsTextView = findView(R.id.group_call_hands_free_tv);
        mVideoImageView = findView(R.id.group_call_open_camera_iv);
        mVideoTextView = findView(R.id.group_call_open_camera_tv);
        mStopView = findView(R.id.group_call_stop_iv);
        mToggleView = findView(R.id.group_call_toggle_camera_iv);
        mTimeView = findView(R.id.group_call_time_tv);

        mHideView.setOnClickListener(this);
        mMenuView.setOnClickListener(this);
        mHangupView.setOnClickListener(this);
        mAnwserView.setOnClickListener(this);
        mAudioImageView.setOnClickListener(this);
        mHandsImageView.setOnClickListener(this);

        mVideoImageView.setOnClickListener(this);
        mStopView.setOnClickListener(this);
        mToggleView.setOnClickListener(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Horizontal strip with 6 dp spacing between avatars.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        SpacingDecoration decoration = new SpacingDecoration(ScreenUtils.dipToPx(this, 6), 0);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mMemberAdapter = new GroupMemberAdapter();
        mRecyclerView.setAdapter(mMemberAdapter);
    }

    /**
     * Reads the state again on every call, so it serves both first setup and the 614 event. A
     * state outside 1 to 5 leaves all views as they are, and a null call does nothing.
     */
    private void initViewState() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            switch (call.getState()) {
                // outgoing: waiting for members to join
                case 1:
                case 2:
                    setPhoningState();
                    startPlayAudio();
                    stopProgress();
                    ApolloUtils.stopVibrate();
                    break;
                // incoming: ringing
                case 3:
                    // Only the ringing path shows the caller's avatar and name and fills the
                    // member strip.
                    setUserInfo(call.getTarget());
                    setCallingState();
                    updateMembers();
                    startPlayAudio();
                    startProgress();
                    ApolloUtils.startVibrate(this, 0, 1000, 1000);
                    break;
                // connected
                case 4:
                case 5:
                    setTalkingState();
                    stopPlayAudio();
                    stopProgress();
                    ApolloUtils.stopVibrate();
                    break;
            }
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. Ids not listed here are ignored. Most
     * ending cases share one sequence: stopAnything, an optional tip, then delayFinish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvent event) {
        switch (event.getId()) {
            // volume report
            case 619:
                // Volume reports can come in before the layout is ready, so a missing render
                // layout is skipped.
                if (mRenderLayout != null) {
                    int uid = event.getInt("userId");
                    int volume = event.getInt("volume");
                    mRenderLayout.updateVolume(uid, volume);
                }
                break;
            // On a state change the UI is rebuilt from the current state. Any ongoing vibration is
            // stopped first, so a short one-shot pattern replaces a repeating ringing pattern.
            case 614:
                hideTipText();
                initViewState();
                ApolloUtils.stopVibrate();
                ApolloUtils.startVibrate(this, -1, 0, 100, 50, 100);
                break;
            // call time tick
            case 617:
                final ICall call = CallManager.getInstance().getCall();
                if (call != null) {
                    // Redraws the elapsed time on each tick. It shares mTimeView with the waiting
                    // text set in setPhoningState.
                    mTimeView.setText(TimeUtils.format(call.getCallTime()));
                }
                break;
            // member list changed
            case 616:
                ICall call2 = CallManager.getInstance().getCall();
                // In state 6 the change is ignored. While ringing (state 3) the avatar strip is
                // shown, so it is refreshed; in any other state the video grid is rebuilt instead.
                if (call2 != null && call2.getState() != 6) {
                    if (call2.getState() == 3) {
                        updateMembers();
                    } else {
                        updateVideos();
                    }
                }
                break;
            // member left
            case 609:
                // Code 4 adds a toast naming the member, and the finish flag then decides whether
                // the whole screen closes or only the video grid is refreshed.
                if (event.getInt("code") == 4) {
                    showToast(StringUtils.format(R.string.call_tip_group_member_busy, event.getString("uid")));
                }
                if (event.getBoolean("finish")) {
                    stopAnything();
                    delayFinish();
                } else {
                    updateVideos();
                }
                break;
            case 615:
                stopAnything();
                showTipText(R.string.call_tip_self_cancel, false);
                delayFinish();
                break;
            case 613:
                stopAnything();
                delayFinish();
                break;
            case 608:
                stopAnything();
                showTipText(R.string.call_tip_self_refuse, false);
                delayFinish();
                break;
            case 610:
                stopAnything();
                showTipText(R.string.call_tip_user_handup, false);
                delayFinish();
                break;
            case 601:
                stopAnything();
                showTipText(R.string.call_msg_user_no_answer, false);
                delayFinish();
                break;
            case 602:
            // A failed call to one member only shows a toast and keeps the screen open; a uid of 0
            // shows nothing.
            case 603: {
                int uid = event.getInt("uid");
                if (uid != 0) {
                    showToast(StringUtils.format(R.string.call_tip_call_failed, Users.getName(uid)));
                }
                break;
            }
            case 604:
                stopAnything();
                showTipText(R.string.call_msg_call_failed, false);
                delayFinish();
                break;
            case 612:
            case 628:
                stopAnything();
                // These two ids and 626 pass true as the second showTipText argument, while the
                // other ending cases pass false. Only these two play the hang-up sound.
                showTipText(R.string.call_tip_call_finish, true);
                Sounder.getInstance().playOnce(R.raw.sound_hangup);
                delayFinish();
                break;
            case 626:
                stopAnything();
                showTipText(R.string.call_group_full_member, true);
                delayFinish();
                break;
        }
    }

    /**
     * Shows the call's member ids at once, then asks the repository to check those users and
     * redraws when its callback comes back. bind reads only the local cache, so this second redraw
     * is what replaces default avatars with users loaded after the first pass.
     */
    private void updateMembers() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            if (mMemberAdapter != null) {
                List<Integer> members = call.getMemberList();
                mMemberAdapter.setMembers(members);
                mMemberAdapter.notifyDataSetChanged();
                mRepository.checkList(result -> {
                    // Rechecks the adapter in case it is gone by the time the callback returns.
                    if (mMemberAdapter != null) {
                        mMemberAdapter.notifyDataSetChanged();
                    }
                }, members);
            }
        }
    }

    /**
     * The render layout decides by itself which members get video tiles; this only asks it to redo
     * that.
     */
    private void updateVideos() {
        if (mRenderLayout != null) {
            mRenderLayout.updateVideo();
        }
    }

    /**
     * The avatar and name fill in once the repository callback runs. A null user leaves both views
     * as they were.
     */
    private void setUserInfo(int uid) {
        mRepository.check(object -> {
            if (object != null) {
                ImageLoader.loadMedium(this, object.getAvatarUrl(), mAvatarView);
                mTargetView.setText(Users.getName(object));
            }
        }, uid);

    }

    /**
     * A mute_audio setting of 1 shows the checked icon; any other value, including the default,
     * shows the plain one.
     */
    private void setMuteAudio() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            if (call.getSetting("mute_audio") == 1) {
                mAudioImageView.setImageResource(R.drawable.icon_group_call_mute_btn_checked);
                mAudioImageView.setBackgroundResource(R.drawable.btn_setting_checked);
            } else {
                mAudioImageView.setImageResource(R.drawable.icon_group_call_mute_btn);
                mAudioImageView.setBackgroundResource(R.color.transparent);
            }
        }
    }

    /**
     * Reads the video state for the local user's uid only. The switch-camera button is visible
     * only while that state is 1, so it cannot be tapped with the camera off.
     */
    private void setMuteVideo() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            if (call.getVideoState(AppData.getUid()) == 1) {
                mVideoImageView.setImageResource(R.drawable.icon_group_call_open_camera_btn_checked);
                mVideoImageView.setBackgroundResource(R.drawable.btn_setting_checked);
                mToggleView.setVisibility(View.VISIBLE);
            } else {
                mVideoImageView.setImageResource(R.drawable.icon_group_call_open_camera_btn);
                mVideoImageView.setBackgroundResource(R.color.transparent);
                mToggleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the live speaker route from RtcManager instead of a stored setting.
     */
    private void setSpeakerphone() {
        if (RtcManager.isSpeakerphone()) {
            mHandsImageView.setImageResource(R.drawable.icon_group_call_freehand_btn_checked);
            mHandsImageView.setBackgroundResource(R.drawable.btn_setting_checked);
        } else {
            mHandsImageView.setImageResource(R.drawable.icon_group_call_freehand_btn);
            mHandsImageView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * This and setTalkingState set the same visibility and texts. setCallingState is the opposite:
     * the grid, header and controls are hidden, and the caller info, member strip and answer bar
     * are shown.
     */
    private void setPhoningState() {
        mRenderLayout.setVisibility(View.VISIBLE);
        mHeaderView.setVisibility(View.VISIBLE);
        mInfoView.setVisibility(View.GONE);
        mMemberView.setVisibility(View.GONE);
        mCallView.setVisibility(View.GONE);
        mPhoneView.setVisibility(View.VISIBLE);
        mTimeView.setText(R.string.call_waiting);
        mDescView.setText(R.string.call_invite_audio_chat);
    }

    private void setCallingState() {
        mRenderLayout.setVisibility(View.GONE);
        mHeaderView.setVisibility(View.GONE);
        mInfoView.setVisibility(View.VISIBLE);
        mMemberView.setVisibility(View.VISIBLE);
        mCallView.setVisibility(View.VISIBLE);
        mPhoneView.setVisibility(View.GONE);
        // Clears any timer or tip text left in the shared time view while ringing.
        mTimeView.setText("");
        mDescView.setText(R.string.call_invite_audio_chat);
    }

    private void setTalkingState() {
        mRenderLayout.setVisibility(View.VISIBLE);
        mHeaderView.setVisibility(View.VISIBLE);
        mInfoView.setVisibility(View.GONE);
        mMemberView.setVisibility(View.GONE);
        mCallView.setVisibility(View.GONE);
        mPhoneView.setVisibility(View.VISIBLE);
        mTimeView.setText(R.string.call_waiting);
        mDescView.setText(R.string.call_invite_audio_chat);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.group_call_hide_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                // Minimizing is allowed in any state except 1 and 6. It hands the call to the
                // floating window, posts a notification and closes this screen without ending the
                // call. Otherwise the tap does nothing.
                if (call.getState() != 1 && call.getState() != 6) {
                    call.onMinimize();
                    CallAlertWindow.startAlertWindow(this);
                    notifyNotification(call.getType(), call.getTarget());
                    finishActivity();
                }
            } else {
                silentlyFinish();
            }
        } else if (id == R.id.group_call_menu_iv) {
            // Without permission 3 the dialog is shown and the member picker is never opened.
            if (!UserPermission.check(3)) {
                showPermissionDialog(3);
                return;
            }
            ICall call2 = CallManager.getInstance().getCall();
            if (call2 != null) {
                // The 196 here is the same request code that onActivityResult checks to take back
                // the chosen members.
                Navigation.startSelectGroupMemberActivity(this, call2.getChatId(), false, call2.getMemberList(), 196);
            }
        } else if (id == R.id.group_call_hangup_iv) {
            // Ringing and vibration stop before the hang-up, so the local feedback ends even if
            // the call takes time to close.
            stopPlayAudio();
            ApolloUtils.stopVibrate();
            ICall call3 = CallManager.getInstance().getCall();
            if (call3 != null) {
                call3.onHangup();
            }
        } else if (id == R.id.group_call_answer_iv) {
            stopProgress();
            ICall call4 = CallManager.getInstance().getCall();
            if (call4 != null) {
                // The text reads "connecting" until a 614 state event makes initViewState redraw
                // the screen.
                mDescView.setText(R.string.call_connecting);
                call4.startAnswer();
            }
        } else if (id == R.id.group_call_toggle_mute_iv) {
            ICall call5 = CallManager.getInstance().getCall();
            if (call5 != null) {
                // Flips the stored setting between 1 and 0 and mutes or unmutes the RTC audio to
                // match. setMuteAudio then reads the setting back to redraw the button.
                if (call5.getSetting("mute_audio") == 1) {
                    call5.setSetting("mute_audio", 0);
                    RtcManager.muteLocalAudio(false);
                } else {
                    call5.setSetting("mute_audio", 1);
                    RtcManager.muteLocalAudio(true);
                }
                setMuteAudio();
            }
        } else if (id == R.id.group_call_hands_free_iv) {
            if (CallManager.getInstance().getCall() != null) {
                RtcManager.setSpeakerphone(!RtcManager.isSpeakerphone());
                // Posted so that the icon reads the speaker route on a later main-loop pass, after
                // the set call.
                v.post(this::setSpeakerphone);
            }
        } else if (id == R.id.group_call_open_camera_iv) {
            ICall call8 = CallManager.getInstance().getCall();
            if (call8 != null) {
                // When the local user turns their camera off and the call's "video" setting points
                // at them, that setting is reset to 0. Example: the local uid is 1001 and video is
                // 1001, so video becomes 0; if video were 2002, it would stay 2002.
                if (call8.getVideoState(AppData.getUid()) == 1) {
                    call8.setVideoState(AppData.getUid(), 0);
                    RtcManager.muteLocalVideo(true);
                    if (call8.getSetting("video") == AppData.getUid()) {
                        call8.setSetting("video", 0);
                    }
                } else {
                    call8.setVideoState(AppData.getUid(), 1);
                    RtcManager.muteLocalVideo(false);
                }
                setMuteVideo();
                // The button and the grid are both refreshed, because the local tile appears or
                // disappears with this toggle.
                updateVideos();
            }
        } else if (id == R.id.group_call_stop_iv) {
            // Does the same as the hang-up button on the ringing screen, for the in-call controls.
            stopPlayAudio();
            ApolloUtils.stopVibrate();
            ICall call7 = CallManager.getInstance().getCall();
            if (call7 != null) {
                call7.onHangup();
            }
        } else if (id == R.id.group_call_toggle_camera_iv) {
            RtcManager.toggleCamera();
        }
    }

    /**
     * The dialog is made once and reused, but the listener and permission are set again on each
     * show. A choice of 0 opens the task list; any other choice opens the VIP screen.
     */
    private void showPermissionDialog(int permission) {
        if (mPermissionDialog == null) {
            mPermissionDialog = new PermissionDialog(this);
        }
        mPermissionDialog.setListener(which -> {
            if (which == 0) {
                Navigation.startTaskListActivity(this, 0);
            } else {
                Navigation.startVipActivity(this);
            }
        });
        mPermissionDialog.setPermission(permission);
        mPermissionDialog.show();
    }

    private void dismissPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            // Set to null so that a later showPermissionDialog builds a fresh dialog.
            mPermissionDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes picked members only for the 196 request, a RESULT_OK result and non-null data. The
        // picked ids come from the "result" extra.
        if (requestCode == 196 && resultCode == RESULT_OK && data != null) {
            ArrayList<Integer> list = data.getIntegerArrayListExtra("result");
            ICall call = CallManager.getInstance().getCall();
            if (call != null && call.getState() != 6) {
                // Asks the signal server for the current member count before adding anyone,
                // instead of using the local member list.
                SignalManager.getInstance().queryMemberNum((seq, code, body) -> {
                    int num = SignalManager.parseMemberNum(body);
                    // With 8 members the add goes ahead; with 9 or more the toast is shown and
                    // nothing is added. The call used here is the one captured before the query.
                    if (num < 9) {
                        call.startAddMember(list);
                    } else {
                        showToast(R.string.call_group_max_member);
                    }
                });
            }
        }
    }

    /**
     * The base class's tip text goes into the same view as the call timer, so a tip and the time
     * replace each other.
     */
    @Override
    public TextView getTipView() {
        return mTimeView;
    }

    @Override
    public TextView getProgressView() {
        return mPointView;
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog, sound, camera preview and vibration before unregistering and calling
        // super. All of these are guarded calls or stop calls that can run even when onCreate
        // finished early.
        dismissPermissionDialog();
        stopPlayAudio();
        RtcManager.stopPreview();
        ApolloUtils.stopVibrate();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberViewHolder> {

        private List<Integer> mMembers;

        GroupMemberAdapter() {
            mMembers = new ArrayList<>();
        }

        /**
         * A null or empty list is ignored and the previous members stay on screen. Otherwise the
         * ids are copied into this adapter's own list.
         */
        void setMembers(List<Integer> members) {
            if (members != null && !members.isEmpty()) {
                mMembers.clear();
                mMembers.addAll(members);
            }
        }

        @Override
        public GroupMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_call_member_layout, parent, false);
            return new GroupMemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GroupMemberViewHolder holder, int position) {
            int uid = mMembers.get(position);
            holder.bind(uid);
        }

        @Override
        public int getItemCount() {
            // mMembers is set in the constructor, so the null branch is only a fallback.
            return mMembers == null ? 0 : mMembers.size();
        }
    }

    /**
     * The item layout's root must be an ImageView, because the constructor casts itemView to one
     * directly.
     */
    private class GroupMemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;

        GroupMemberViewHolder(View itemView) {
            super(itemView);
            this.iv = (ImageView) itemView;
        }

        public void bind(int uid) {
            // This is a synchronous cache lookup. A missing user shows the default avatar until the
            // list is redrawn after checkList.
            UserObject user = Cache.getUserRepository().get(uid);
            if (user != null) {
                ImageLoader.loadNormal(iv.getContext(), user.getAvatarUrl(), iv);
            } else {
                ImageLoader.loadDefaultAvatar(iv.getContext(), iv);
            }
        }
    }
}
