/*
 * Drives the screen for a one-to-one audio or video call held by CallManager, rebuilding its
 * layout from the current call's state and type. initViewState maps each state to one of three
 * layout builders (phoning, calling, taking), which show or hide buttons, inflate the audio or
 * video header stub and attach RtcManager render views. onClick forwards button taps to the call
 * and RtcManager, and onCallEvent reacts to CallEvent ids on the main thread by showing tips,
 * rebuilding the layout or finishing. Each handler looks the call up again from CallManager
 * instead of keeping it, so each checks it for null. Header views exist only once a stub is made
 * visible, so layout builders must run before the text setters that use them.
 */
package com.zennono.hula.call2.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.call.R;
import com.zennono.hula.call2.core.CallManager;
import com.zennono.hula.call2.core.ICall;
import com.zennono.hula.call2.widgets.CallAlertWindow;
import com.zennono.hula.call2.widgets.ViewDragManager;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.event.CallEvent;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Sounder;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.utils.ApolloUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.rtc.RtcManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Call Activity
 */
public class SingleCallActivity extends CallActivity implements View.OnClickListener {

    /**
     * Source of the peer's profile for setUserInfo; assigned in onCreate before initViewState,
     * which needs it.
     */
    private UserRepository mRepository;

    // Views
    private ViewGroup mRenderView;
    private View mMaskView;
    private View mHeaderView;
    private View mMinimizeView;
    private ViewStub mAudioStub;
    private ViewStub mVideoStub;
    /**
     * These four header fields are filled by whichever stub's inflate listener ran last and stay
     * null until a stub is first made visible, which is why the text setters check mDescView and
     * mTargetView for null.
     */
    private ImageView mAvatarView;
    private TextView mTargetView;
    private TextView mDescView;
    private TextView mPointView;
    private View mBottomView;
    private ImageView mLeftImageView;
    private TextView mLeftTextView;
    private ImageView mHangupImageView;
    private TextView mHangupTextView;
    private ImageView mAnswerImageView;
    private TextView mAnswerTextView;
    private ImageView mRightImageView;
    private TextView mRightTextView;
    private View mToggleView;
    private ImageView mToggleImageView;
    private TextView mToggleTextView;
    private View mTextTipsView;
    private TextView mCommonTipView;
    private TextView mNetworkTipView;
    private TextView mTimeTipView;

    /**
     * Small draggable preview and full-screen render surfaces from RtcManager; each is null while
     * not attached to mRenderView, and clearRenderView returns both to null.
     */
    private SurfaceView mScaleView;
    private SurfaceView mScreenView;
    /**
     * Built on first use by showTipsDialog and set back to null by dismissTipsDialog.
     */
    private MessageDialog mTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtils.setStatusBarColor(this, R.color.black_80);
        ICall call = CallManager.getInstance().getCall();
        // With no current call there is nothing to show, so the activity ends before any layout is
        // set or the event bus registration happens.
        if (call == null) {
            silentlyFinish();
            return;
        }

        mRepository = Cache.getUserRepository();
        setContentView(R.layout.activity_single_call_layout);
        // initView must run before initViewState: the stub inflate listeners it installs are what
        // fill the header fields when initViewState makes a stub visible.
        initView();
        initViewState();
        dismissTipsDialog();
        // Registered last, so call events arrive only after the views exist.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mRenderView = (ViewGroup) findView(R.id.single_call_render_view);
        mMaskView = findView(R.id.single_call_render_mask_view);
        mHeaderView = findView(R.id.single_call_header_view);
        mMinimizeView = findView(R.id.single_call_minimize_iv);
        mAudioStub = (ViewStub) findView(R.id.single_call_audio_stub);
        mVideoStub = (ViewStub) findView(R.id.single_call_video_stub);
        mBottomView = findView(R.id.single_call_bottom_view);
        mLeftImageView = (ImageView) findView(R.id.single_call_left_btn_iv);
        mLeftTextView = (TextView) findView(R.id.single_call_left_text_tv);
        mHangupImageView = (ImageView) findView(R.id.single_call_hangup_btn_iv);
        mHangupTextView = (TextView) findView(R.id.single_call_hangup_text_tv);
        mAnswerImageView = (ImageView) findView(R.id.single_call_answer_btn_iv);
        mAnswerTextView = (TextView) findView(R.id.single_call_answer_text_tv);
        mRightImageView = (ImageView) findView(R.id.single_call_right_btn_iv);
        mRightTextView = (TextView) findView(R.id.single_call_right_text_tv);
        mToggleView = findView(R.id.single_call_toggle_view);
        mToggleImageView = (ImageView) findView(R.id.single_call_toggle_audio_iv);
        mToggleTextView = (TextView) findView(R.id.single_call_toggle_audio_tv);
        mTextTipsView = findView(R.id.single_call_tips_view);
        mCommonTipView = (TextView) findView(R.id.single_call_tip_tv);
        mNetworkTipView = (TextView) findView(R.id.single_call_network_tv);
        mTimeTipView = (TextView) findView(R.id.single_call_time_tv);

        // Making a ViewStub visible inflates it the first time, and this listener then copies the
        // audio header's views into the shared fields. The video listener below writes the same
        // fields, so the stub inflated last owns them.
        mAudioStub.setOnInflateListener((stub, inflated) -> {
            mAvatarView = inflated.findViewById(R.id.single_call_audio_avatar_iv);
            mTargetView = inflated.findViewById(R.id.single_call_audio_target_tv);
            mDescView = inflated.findViewById(R.id.single_call_audio_desc_tv);
            mPointView = inflated.findViewById(R.id.single_call_audio_point_tv);
        });

        mVideoStub.setOnInflateListener((stub, inflated) -> {
            mAvatarView = inflated.findViewById(R.id.single_call_video_avatar_iv);
            mTargetView = inflated.findViewById(R.id.single_call_video_target_tv);
            mDescView = inflated.findViewById(R.id.single_call_video_desc_tv);
            mPointView = inflated.findViewById(R.id.single_call_video_point_tv);
        });

        mMinimizeView.setOnClickListener(this);
        mLeftImageView.setOnClickListener(this);
        mHangupImageView.setOnClickListener(this);
        mAnswerImageView.setOnClickListener(this);
        mRightImageView.setOnClickListener(this);
        mToggleImageView.setOnClickListener(this);
        ViewTools.setStatusBarTop(mHeaderView);
    }

    @Override
    public void onClick(View view) {
        // Minimising is ignored in states 1 and 6; otherwise the call is told it is minimised, the
        // floating alert window is started and a notification posted before this screen finishes.
        if (view.getId() == R.id.single_call_minimize_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                int state = call.getState();
                if (state != 1 && state != 6) {
                    call.onMinimize();
                    CallAlertWindow.startAlertWindow(this);
                    notifyNotification(call.getType(), call.getTarget());
                    finishActivity();
                }
            } else {
                silentlyFinish();
            }
        } else if (view.getId() == R.id.single_call_left_btn_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                int type = call.getType();
                // type 2 is an audio call
                if (type == 2) {
                    // For audio the left button is mute: the setting is flipped, read back as 1 or
                    // not to mute or unmute the microphone, and the button is redrawn from that
                    // same setting.
                    call.updateSetting("mute_audio");
                    RtcManager.muteLocalAudio(call.getSetting("mute_audio") == 1);
                    setAudioLeftBtn();
                } else {
                    // For video the left button switches the call to audio, and only in states 2,
                    // 3 and 4.
                    int state = call.getState();
                    if (state == 2 || state == 3 || state == 4) {
                        call.toggleToAudio(true);
                    }
                }
            }
        } else if (view.getId() == R.id.single_call_hangup_btn_iv) {
            // Audio and vibration are stopped first; the screen still closes after a delay even
            // when no call remains.
            stopPlayAudio();
            ApolloUtils.stopVibrate();
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                call.onHangup();
            }
            delayFinish();
        } else if (view.getId() == R.id.single_call_answer_btn_iv) {
            // The progress indicator stops and the description switches to the connecting text
            // before answering starts, the same text initViewState uses for state 5.
            stopProgress();
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                setConnectingText(call.getType());
                call.startAnswer();
            }
        } else if (view.getId() == R.id.single_call_right_btn_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                if (call.getType() == 2) {
                    // Speakerphone is flipped in place, and the redraw is posted to the view's
                    // queue so it runs after this click returns and reads the speakerphone state
                    // at that time. For video this button switches camera instead.
                    RtcManager.setSpeakerphone(!RtcManager.isSpeakerphone());
                    view.post(this::setAudioRightBtn);
                } else {
                    RtcManager.toggleCamera();
                }
            }
        } else if (view.getId() == R.id.single_call_toggle_audio_iv) {
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                call.toggleToAudio(true);
            }
        } else if (view.getId() == R.id.call_screen_render_view) {
            // Tapping the full-screen video shows or hides the controls, only in state 4.
            ICall call = CallManager.getInstance().getCall();
            if (call != null) {
                if (call.getState() == 4) {
                    toggleView();
                }
            }
        } else if (view.getId() == R.id.call_scale_render_view) {
            // Tapping the small preview swaps which stream fills the screen.
            toggleVideo();
        }
    }

    /**
     * Rebuilds the whole screen from the call's current state and is run again for events 614 and
     * 627. States 1 and 2 use the phoning layout without vibration, 3 the calling layout with
     * repeating vibration, 4 and 6 the taking layout with audio and vibration stopped, and 5 the
     * calling layout with connecting text; any other state changes nothing. Each case runs the
     * layout builder before the text and user info, because the builder inflates the stub those
     * setters write to.
     */
    private void initViewState() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            switch (call.getState()) {
                case 1:
                case 2:
                    setPhoningState(call.getType());
                    setPhoningText(call.getType());
                    setUserInfo(call.getTarget());
                    startProgress();
                    startPlayAudio();
                    ApolloUtils.stopVibrate();
                    break;
                case 3:
                    setCallingState(call.getType());
                    setCallingText(call.getType());
                    setUserInfo(call.getTarget());
                    startProgress();
                    startPlayAudio();
                    ApolloUtils.startVibrate(this, 0, 1000L, 1000L);
                    break;
                case 4:
                case 6:
                    setTakingState(call.getType());
                    setUserInfo(call.getTarget());
                    stopProgress();
                    stopPlayAudio();
                    ApolloUtils.stopVibrate();
                    break;
                case 5:
                    setCallingState(call.getType());
                    setConnectingText(call.getType());
                    setUserInfo(call.getTarget());
                    startProgress();
                    startPlayAudio();
                    ApolloUtils.stopVibrate();
                    break;
            }
        } else {
            // Without a call every control region is hidden.
            mRenderView.setVisibility(View.GONE);
            mHeaderView.setVisibility(View.GONE);
            mToggleView.setVisibility(View.GONE);
            mTextTipsView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Header visibility alone decides the direction for all four regions, so they always show or
     * hide together; hiding also hides the status bar, leaving the video alone on screen.
     */
    private void toggleView() {
        if (mHeaderView.getVisibility() == View.GONE) {
            mHeaderView.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            mToggleView.setVisibility(View.VISIBLE);
            mTextTipsView.setVisibility(View.VISIBLE);
            ScreenUtils.setStatusBarColor(this, R.color.black);
        } else {
            mHeaderView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
            mToggleView.setVisibility(View.GONE);
            mTextTipsView.setVisibility(View.GONE);
            ScreenUtils.hideStatusBar(this);
        }
    }

    /**
     * Flips the screen setting, then rebinds both streams between the two render views with the
     * preview stopped while rebinding.
     */
    private void toggleVideo() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            call.updateSetting("screen");
            RtcManager.stopPreview();
            setupVideoView();
            RtcManager.startPreview();
        }
    }

    /**
     * Looks the peer up by id; the callback fills avatar and name. The name view is null-checked,
     * while the avatar view is passed to ImageLoader as it is.
     */
    private void setUserInfo(int target) {
        mRepository.check(user -> {
            if (user != null) {
                ImageLoader.loadMedium(this, user.getAvatarUrl(), mAvatarView);
                if (mTargetView != null) {
                    mTargetView.setText(Users.getName(user));
                }
            }
        }, target);
    }

    /**
     * Phoning description: type 2 picks the audio wording, any other type the video wording;
     * nothing happens until a stub has inflated.
     */
    private void setPhoningText(int type) {
        if (mDescView != null) {
            if (type == 2) {
                mDescView.setText(R.string.call_dial_audio_chat);
            } else {
                mDescView.setText(R.string.call_dial_video_chat);
            }
        }
    }

    /**
     * Calling description, chosen by type the same way as setPhoningText.
     */
    private void setCallingText(int type) {
        if (mDescView != null) {
            if (type == 2) {
                mDescView.setText(R.string.call_invite_audio_chat);
            } else {
                mDescView.setText(R.string.call_invite_video_chat);
            }
        }
    }

    private void setConnectingText(int type) {
        if (mDescView != null) {
            if (type == 2) {
                mDescView.setText(R.string.call_connecting);
            } else {
                mDescView.setText(R.string.call_connecting);
            }
        }
    }

    /**
     * Phoning layout. For audio, mute is shown but disabled while the speaker button stays
     * enabled; button images are then drawn from the current mute and speaker state, and
     * setAudioHeadset runs last so a connected headset overrides the speaker look. For video only
     * hangup and the switch-to-audio toggle are shown, and the full-screen surface is attached
     * with the preview started.
     */
    private void setPhoningState(int type) {
        if (type == 2) {
            mRenderView.setVisibility(View.GONE);
            mMaskView.setVisibility(View.GONE);
            mMinimizeView.setVisibility(View.VISIBLE);
            mAudioStub.setVisibility(View.VISIBLE);
            mVideoStub.setVisibility(View.GONE);
            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftTextView.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.VISIBLE);
            mAnswerImageView.setVisibility(View.GONE);
            mAnswerTextView.setVisibility(View.GONE);
            mToggleImageView.setVisibility(View.GONE);
            mToggleTextView.setVisibility(View.GONE);
            mTimeTipView.setVisibility(View.GONE);
            setViewEnabled(mLeftImageView, false);
            setViewEnabled(mLeftTextView, false);
            setViewEnabled(mRightImageView, true);
            setViewEnabled(mRightTextView, false);
            setHangupBtnState(false);
            setAudioLeftBtn();
            setAudioRightBtn();
            setAudioHeadset();
        } else {
            mRenderView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.GONE);
            mMinimizeView.setVisibility(View.GONE);
            mAudioStub.setVisibility(View.GONE);
            mVideoStub.setVisibility(View.VISIBLE);
            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mAnswerImageView.setVisibility(View.GONE);
            mAnswerTextView.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.GONE);
            mLeftTextView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.GONE);
            mRightTextView.setVisibility(View.GONE);
            mToggleImageView.setVisibility(View.VISIBLE);
            mToggleTextView.setVisibility(View.VISIBLE);
            mTimeTipView.setVisibility(View.GONE);
            // removeAllViews detaches the surfaces and clearRenderView then nulls their fields so
            // new ones are created; only the full-screen surface is attached in this layout, so
            // mScaleView is still null when setupVideoView runs.
            mRenderView.removeAllViews();
            setHangupBtnState(false);
            setToggleButton(false);
            clearRenderView();
            addScreenRenderView();
            setupVideoView();
            RtcManager.startPreview();
        }
    }

    /**
     * Calling layout: answer and hangup appear side by side, so setHangupBtnState(true) moves
     * hangup to the start edge. The answer icon depends on type; for video the mask is shown over
     * the full-screen preview and the toggle sits at the end edge.
     */
    private void setCallingState(int type) {
        if (type == 2) {
            mRenderView.setVisibility(View.GONE);
            mMaskView.setVisibility(View.GONE);
            mMinimizeView.setVisibility(View.VISIBLE);
            mAudioStub.setVisibility(View.VISIBLE);
            mVideoStub.setVisibility(View.GONE);
            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.GONE);
            mLeftTextView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.GONE);
            mRightTextView.setVisibility(View.GONE);
            mAnswerImageView.setVisibility(View.VISIBLE);
            mAnswerTextView.setVisibility(View.VISIBLE);
            mToggleImageView.setVisibility(View.GONE);
            mToggleTextView.setVisibility(View.GONE);
            mTimeTipView.setVisibility(View.GONE);
            mAnswerImageView.setImageResource(R.drawable.icon_audio_call_answer_btn);
            setHangupBtnState(true);
        } else {
            mRenderView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.VISIBLE);
            mMinimizeView.setVisibility(View.GONE);
            mAudioStub.setVisibility(View.GONE);
            mVideoStub.setVisibility(View.VISIBLE);
            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mAnswerImageView.setVisibility(View.VISIBLE);
            mAnswerTextView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.GONE);
            mLeftTextView.setVisibility(View.GONE);
            mRightImageView.setVisibility(View.GONE);
            mRightTextView.setVisibility(View.GONE);
            mToggleImageView.setVisibility(View.VISIBLE);
            mToggleTextView.setVisibility(View.VISIBLE);
            mTimeTipView.setVisibility(View.GONE);
            mAnswerImageView.setImageResource(R.drawable.icon_video_call_answer_btn);
            mRenderView.removeAllViews();
            setHangupBtnState(true);
            setToggleButton(true);
            clearRenderView();
            addScreenRenderView();
            setupVideoView();
            RtcManager.startPreview();
        }
    }

    /**
     * Taking layout: answer is hidden, hangup centred, the timer shown and every side button
     * enabled. For audio the description is cleared directly, relying on the audio stub made
     * visible just above to have set mDescView. For video both stubs are hidden and the side
     * buttons become switch-to-audio and switch-camera.
     */
    private void setTakingState(int type) {
        if (type == 2) {
            mRenderView.setVisibility(View.GONE);
            mMinimizeView.setVisibility(View.VISIBLE);
            mAudioStub.setVisibility(View.VISIBLE);
            mVideoStub.setVisibility(View.GONE);
            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftTextView.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.VISIBLE);
            mAnswerImageView.setVisibility(View.GONE);
            mAnswerTextView.setVisibility(View.GONE);
            mToggleImageView.setVisibility(View.GONE);
            mToggleTextView.setVisibility(View.GONE);
            mTimeTipView.setVisibility(View.VISIBLE);
            mDescView.setText(null);
            setViewEnabled(mLeftImageView, true);
            setViewEnabled(mLeftTextView, true);
            setViewEnabled(mRightImageView, true);
            setViewEnabled(mRightTextView, true);
            setHangupBtnState(false);
            setAudioLeftBtn();
            setAudioRightBtn();
            setAudioHeadset();
        } else {
            mRenderView.setVisibility(View.VISIBLE);
            mMaskView.setVisibility(View.GONE);
            mMinimizeView.setVisibility(View.VISIBLE);
            mAudioStub.setVisibility(View.GONE);
            mVideoStub.setVisibility(View.GONE);
            mHangupImageView.setVisibility(View.VISIBLE);
            mHangupTextView.setVisibility(View.VISIBLE);
            mAnswerImageView.setVisibility(View.GONE);
            mAnswerTextView.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.VISIBLE);
            mLeftTextView.setVisibility(View.VISIBLE);
            mRightImageView.setVisibility(View.VISIBLE);
            mRightTextView.setVisibility(View.VISIBLE);
            mToggleImageView.setVisibility(View.GONE);
            mToggleTextView.setVisibility(View.GONE);
            mTimeTipView.setVisibility(View.VISIBLE);
            setViewEnabled(mLeftImageView, true);
            setViewEnabled(mLeftTextView, true);
            setViewEnabled(mRightImageView, true);
            setViewEnabled(mRightTextView, true);
            setHangupBtnState(false);
            setVideoLeftBtn();
            setVideoRightBtn();
            // The preview is added at index 0 first, then the full-screen surface at index 0
            // pushes it to index 1, so the full-screen surface is drawn underneath; the preview's
            // Z-order flags also keep its surface above.
            clearRenderView();
            addScaleRenderView();
            addScreenRenderView();
            setupVideoView();
            RtcManager.startPreview();
        }
    }

    /**
     * Full-screen surface sized to the screen in pixels and kept below other surfaces; its id lets
     * onClick recognise taps on it.
     */
    private void addScreenRenderView() {
        mScreenView = RtcManager.getRenderView();
        mScreenView.setId(R.id.call_screen_render_view);
        mScreenView.setZOrderOnTop(false);
        mScreenView.setZOrderMediaOverlay(false);

        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        mRenderView.addView(mScreenView, 0, params);
        mScreenView.setOnClickListener(this);
    }

    /**
     * Quarter-size preview at the end edge. For a 1080 by 2340 screen it is 270 by 585 pixels; at
     * 3 pixels per dp the 12dp margin is 36, and with a 72 pixel status bar the top margin becomes
     * 108. ViewDragManager is bound with the same margin.
     */
    private void addScaleRenderView() {
        mScaleView = RtcManager.getRenderView();
        mScaleView.setZOrderOnTop(true);
        mScaleView.setZOrderMediaOverlay(true);
        mScaleView.setId(R.id.call_scale_render_view);

        int width = ScreenUtils.getScreenWidth(this) / 4;
        int height = ScreenUtils.getScreenHeight(this) / 4;
        int margin = ScreenUtils.dipToPx(this, 12F);
        int offset = ScreenUtils.getStatusBarHeight(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.END;
        params.setMargins(margin, margin + offset, margin, margin);
        mRenderView.addView(mScaleView, 0, params);
        mScaleView.setOnClickListener(this);
        ViewDragManager.bind(mScaleView, margin);
    }

    /**
     * Each field is removed and nulled only when set, so calling this with nothing attached does
     * nothing.
     */
    private void clearRenderView() {
        if (mScaleView != null) {
            mRenderView.removeView(mScaleView);
            mScaleView = null;
        }

        if (mScreenView != null) {
            mRenderView.removeView(mScreenView);
            mScreenView = null;
        }
    }

    /**
     * A screen setting of 1 puts the remote stream on the full-screen surface and the local camera
     * on the preview; any other value swaps them. The local binding is released first in both
     * cases before binding again.
     */
    private void setupVideoView() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            if (call.getSetting("screen") == 1) {
                RtcManager.unBindLocalVideo();
                RtcManager.bindRemoteVideo(mScreenView, call.getTarget());
                RtcManager.bindLocalVideo(mScaleView);
            } else {
                RtcManager.unBindLocalVideo();
                RtcManager.bindRemoteVideo(mScaleView, call.getTarget());
                RtcManager.bindLocalVideo(mScreenView);
            }
        }
    }

    /**
     * With a headset connected the speaker button is disabled and drawn unchecked whatever the
     * speaker state, overriding what setAudioRightBtn drew just before.
     */
    private void setAudioHeadset() {
        if (ApolloUtils.isHeadsetOn(this)) {
            setViewEnabled(mRightImageView, false);
            mRightImageView.setBackgroundResource(R.drawable.btn_setting_normal);
            mRightImageView.setImageResource(R.drawable.icon_audio_call_freehand_btn);
        } else {
            setViewEnabled(mRightImageView, true);
        }
    }

    /**
     * Draws mute as checked when the mute_audio setting is 1; the label is the same either way.
     */
    private void setAudioLeftBtn() {
        ICall call = CallManager.getInstance().getCall();
        if (call != null) {
            if (call.getSetting("mute_audio") == 1) {
                mLeftImageView.setImageResource(R.drawable.icon_audio_call_mute_btn_checked);
                mLeftImageView.setBackgroundResource(R.drawable.btn_setting_checked);
                mLeftTextView.setText(R.string.call_mute);
            } else {
                mLeftImageView.setImageResource(R.drawable.icon_audio_call_mute_btn);
                mLeftImageView.setBackgroundResource(R.drawable.btn_setting_normal);
                mLeftTextView.setText(R.string.call_mute);
            }
        }
    }

    /**
     * Mirrors RtcManager's current speakerphone state, and runs again after each speaker toggle.
     */
    private void setAudioRightBtn() {
        if (RtcManager.isSpeakerphone()) {
            mRightImageView.setImageResource(R.drawable.icon_audio_call_freehand_btn_checked);
            mRightImageView.setBackgroundResource(R.drawable.btn_setting_checked);
            mRightTextView.setText(R.string.call_hands_free);
        } else {
            mRightImageView.setImageResource(R.drawable.icon_audio_call_freehand_btn);
            mRightImageView.setBackgroundResource(R.drawable.btn_setting_normal);
            mRightTextView.setText(R.string.call_hands_free);
        }
    }

    /**
     * Only images and labels change here; onClick decides what a tap does for video calls.
     */
    private void setVideoLeftBtn() {
        mLeftImageView.setImageResource(R.drawable.icon_video_call_toggle_audio_btn);
        mLeftImageView.setBackgroundResource(R.drawable.btn_toggle_selector);
        mLeftTextView.setText(R.string.call_toggle_audio_chat);
    }

    private void setVideoRightBtn() {
        mRightImageView.setImageResource(R.drawable.icon_video_call_toggle_camera_btn);
        mRightImageView.setBackgroundResource(R.drawable.btn_toggle_selector);
        mRightTextView.setText(R.string.call_toggle_camera);
    }

    /**
     * Replaces the toggle's layout params outright, so rules from the layout file do not carry
     * over: 72dp wide above the bottom bar, at the end edge with a 24dp end margin when true,
     * centred otherwise.
     */
    private void setToggleButton(boolean video) {
        if (video) {
            int width = ScreenUtils.dipToPx(this, 72f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, R.id.single_call_bottom_view);
            params.setMarginStart(0);
            params.setMarginEnd(ScreenUtils.dipToPx(this, 24f));
            mToggleView.setLayoutParams(params);
        } else {
            int width = ScreenUtils.dipToPx(this, 72f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ABOVE, R.id.single_call_bottom_view);
            params.setMarginStart(0);
            params.setMarginEnd(0);
            mToggleView.setLayoutParams(params);
        }
    }

    /**
     * True puts hangup at the start edge with a 42dp start margin to leave room for answer; false
     * centres it with no margins. Both build a fresh 72dp square, discarding earlier params.
     */
    private void setHangupBtnState(boolean state) {
        if (state) {
            int size = ScreenUtils.dipToPx(this, 72f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.setMarginStart(ScreenUtils.dipToPx(this, 42f));
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            mHangupImageView.setLayoutParams(params);
        } else {
            int size = ScreenUtils.dipToPx(this, 72f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mHangupImageView.setLayoutParams(params);
        }
    }

    /**
     * Disabled views are dimmed to half opacity as well as made non-clickable.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (enabled) {
            view.setAlpha(1.0f);
            view.setEnabled(true);
        } else {
            view.setAlpha(0.5f);
            view.setEnabled(false);
        }
    }

    /**
     * Delivered on the main thread, so handlers change views directly. Most ending events stop
     * sound and vibration through stopAnything, show a tip and close after a delay; ids not listed
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvent event) {
        switch (event.getId()) {
            case 601:
                stopAnything();
                showTipText(R.string.call_msg_user_no_answer, false);
                delayFinish();
                break;
            // 602 and 603 show a modal dialog naming the call kind from the event's type, and the
            // screen closes only once that dialog is dismissed.
            case 602: {
                stopAnything();
                int notFriendly = event.getInt("type");
                String typeText = StringUtils.format(R.string.call_msg_not_friends, new Object[]{getTypeText(notFriendly)});
                showTipsDialog(typeText, getString(R.string.confirm), dialog -> postFinish());
                break;
            }
            case 603: {
                stopAnything();
                int inBlacklist = event.getInt("type");
                String typeText2 = StringUtils.format(R.string.call_msg_in_blacklist, new Object[]{getTypeText(inBlacklist)});
                showTipsDialog(typeText2, getString(R.string.confirm), dialog -> postFinish());
                break;
            }
            case 604:
                stopAnything();
                showTipText(R.string.call_msg_call_failed, false);
                delayFinish();
                break;
            case 605:
            // 605 and 606 show a tip only for audio calls.
            case 606: {
                ICall call = CallManager.getInstance().getCall();
                if (call != null && call.getType() == 2) {
                    showTipText(R.string.call_tip_audio_answer, true);
                }
                break;
            }
            case 607:
                showTipText(R.string.call_long_time_tip, true);
                break;
            case 608:
                stopAnything();
                showTipText(R.string.call_tip_self_refuse, false);
                delayFinish();
                break;
            case 609: {
                ICall refuse = CallManager.getInstance().getCall();
                // When no call remains this event neither stops anything nor closes the screen.
                if (refuse != null) {
                    stopAnything();
                    if (refuse.getType() == 2) {
                        showTipText(R.string.call_tip_user_refuse_audio_call, false);
                    } else {
                        showTipText(R.string.call_tip_user_refuse_video_call, false);
                    }
                    delayFinish();
                }
                break;
            }
            case 610:
                stopAnything();
                showTipText(R.string.call_tip_user_handup, false);
                delayFinish();
                break;
            // 611 and 612 also play the hangup sound once.
            case 611:
                stopAnything();
                showTipText(R.string.call_tip_user_handup, true);
                Sounder.getInstance().playOnce(R.raw.sound_hangup);
                delayFinish();
                break;
            case 612:
                stopAnything();
                showTipText(R.string.call_tip_call_finish, true);
                Sounder.getInstance().playOnce(R.raw.sound_hangup);
                delayFinish();
                break;
            case 613:
                stopAnything();
                delayFinish();
                break;
            // Rebuilds the layout for the call's new state and replaces any ongoing vibration with
            // a different pattern.
            case 614:
                hideTipText();
                initViewState();
                ApolloUtils.stopVibrate();
                ApolloUtils.startVibrate(this, -1, 0L, 100L, 50L, 100L);
                break;
            case 615:
                stopAnything();
                showTipText(R.string.call_tip_self_cancel, false);
                delayFinish();
                break;
            case 617: {
                ICall call2 = CallManager.getInstance().getCall();
                if (call2 != null) {
                    // Refreshes the elapsed call time text.
                    mTimeTipView.setText(TimeUtils.format(call2.getCallTime()));
                }
                break;
            }
            case 618:
                // INVISIBLE keeps the network tip's space in the layout, so neighbouring views do
                // not shift when it hides.
                if (event.getBoolean("bad")) {
                    mNetworkTipView.setVisibility(View.VISIBLE);
                } else {
                    mNetworkTipView.setVisibility(View.INVISIBLE);
                }
                break;
            case 627:
                if (event.getBoolean("self")) {
                    showTipText(R.string.call_tip_self_toggle_audio, true);
                } else {
                    showTipText(R.string.call_tip_user_toggle_audio, true);
                }
                // After a switch to audio the video surfaces are removed and initViewState
                // rebuilds the layout from the call's type as it now reads.
                clearRenderView();
                initViewState();
                break;
        }
    }

    /**
     * The dialog is built once and cannot be cancelled by back or outside taps; content, button
     * text and dismiss listener are replaced on every show.
     */
    private void showTipsDialog(String content, String confirm, DialogInterface.OnDismissListener listener) {
        if (mTipDialog == null) {
            mTipDialog = new MessageDialog(this);
            mTipDialog.setTitleText(R.string.hint);
            mTipDialog.setCancelable(false);
        }

        mTipDialog.setContent(content);
        mTipDialog.setConfirmBtn(confirm);
        mTipDialog.setOnDismissListener(listener);
        mTipDialog.show();
    }

    /**
     * Nulling the field makes the next showTipsDialog build a new dialog.
     */
    private void dismissTipsDialog() {
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
    }

    /**
     * Type 2 gives the audio wording, any other value the video wording.
     */
    private String getTypeText(int type) {
        if (type == 2) {
            return getString(R.string.audio_chat_option);
        } else {
            return getString(R.string.video_chat_option);
        }
    }

    /**
     * Override returning the shared tip text view used by showTipText and hideTipText.
     */
    @Override
    public TextView getTipView() {
        return mCommonTipView;
    }

    /**
     * mPointView is null until a stub has inflated, so this can return null before then.
     */
    @Override
    public TextView getProgressView() {
        return mPointView;
    }

    @Override
    protected void onDestroy() {
        stopPlayAudio();
        dismissTipsDialog();
        RtcManager.stopPreview();
        ApolloUtils.stopVibrate();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
