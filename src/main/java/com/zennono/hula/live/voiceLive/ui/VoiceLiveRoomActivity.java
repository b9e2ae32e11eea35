/*
 * Runs the voice chat room screen as an Activity. It is a view and controller over room state held
 * by the VoiceLiveManager singleton and its IVoiceLiveRoom. onCreate reads the room id, builds the
 * views, lists and adapters, and asks the manager to enter, switch to or redraw the room. It then
 * registers on EventBus. From then on, VoiceEvent, CacheEvent and ShareEvent callbacks on the main
 * thread refresh the adapters, emitters and dialogs. Taps on seats, guests, messages, menus, gifts
 * and share go through popup windows and a single reused confirmation dialog, and only then call
 * the manager.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.App;
import com.zennono.hula.core.AppData;
import com.zennono.hula.core.Config;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.data.VoiceRoomInfo;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.mgt.ThemeDBManager;
import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.IMExtendS;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.db.model.LiveTheme;
import com.zennono.hula.core.event.CacheEvent;
import com.zennono.hula.core.event.ShareEvent;
import com.zennono.hula.core.event.VoiceEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Frequent;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.MoId;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.UserPermission;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.ui.widgets.GlobalWindow;
import com.zennono.hula.core.ui.widgets.MessageDialog;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.xview.ALinearLayoutManager;
import com.zennono.hula.core.ui.widgets.xview.ARecyclerView;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.LiveActivity;
import com.zennono.hula.live.R;
import com.zennono.hula.live.barrage.BarrageEmitter;
import com.zennono.hula.live.barrage.BarrageItem;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.VoiceRoomApi;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomGuestAdapter;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomMessageAdapter;
import com.zennono.hula.live.voiceLive.adapter.VoiceRoomSeatAdapter;
import com.zennono.hula.live.voiceLive.tools.AnimationEmitter;
import com.zennono.hula.live.voiceLive.tools.BubbleEmitter;
import com.zennono.hula.live.voiceLive.tools.RibbonEmitter;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;
import com.zennono.hula.live.voiceLive.window.VoiceRoomGiftWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomGuestWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomInfoWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomMenuWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomMusicWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomShareWindow;
import com.zennono.hula.live.voiceLive.window.VoiceRoomUserWindow;
import com.zennono.hula.live.widgets.BubbleSurfaceView;
import com.zennono.hula.live.widgets.ChatEditorPanel;
import com.zennono.hula.rtc.RtcManager;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 语音直播界面
 */
public class VoiceLiveRoomActivity extends LiveActivity implements SimpleViewListener, View.OnClickListener,
        ChatEditorPanel.ChatEditorListener, VoiceRoomMenuWindow.MenuItemListener, ARecyclerView.OnBlankClickListener {

    /**
     * Room to show, read from the saved state or the launch intent under the key "id". It stays 0
     * when neither has it, and enterVoiceRoom then finishes the screen at once.
     */
    private int mRoomId;

    /**
     * One MessageDialog shared by every confirm or notice dialog. newCommonDialog resets its
     * buttons and listeners before each use, so only one such dialog is active at a time.
     */
    private MessageDialog mCommonDialog;

    /**
     * Exit choice panel. The exit button and the back key show it; tapping it or pressing back
     * again hides it.
     */
    private View mRoomExitView;
    /**
     * These four blocks are hidden while the chat editor is open, and onKeyboardHide makes them
     * visible again.
     */
    private View mHeaderBlockView;
    private View mUserBlockView;
    private View mSeatBlockView;
    private View mBottomBarView;

    private ImageView mBackgroundView;
    private ImageView mRoomAvatarView;
    private ImageView mRoomMuteView;
    private TextView mRoomNameView;
    private TextView mRoomIdView;
    private TextView mRoomCharmView;
    private Button mRoomFollowBtn;
    private RecyclerView mGuestListView;
    private TextView mGuestNumView;
    private View mRoomMusicView;
    private RecyclerView mSeatListView;
    /**
     * Message list laid out in reverse, so adapter position 0 is the newest message, drawn at the
     * bottom.
     */
    private ARecyclerView mMessageListView;
    /**
     * Shown when a new message arrives while the list is scrolled away from position 0. Tapping it
     * or scrolling back to position 0 hides it.
     */
    private View mMessageTipView;

    private ChatEditorPanel mChatEditPanel;

    /**
     * Popup windows and dialogs are created lazily on first show and reused after that. The
     * matching dismiss methods in onDestroy dismiss them and set them to null.
     */
    private VoiceRoomInfoWindow mInfoWindow;
    private VoiceRoomMenuWindow mMenuWindow;
    private VoiceRoomUserWindow mUserWindow;
    private VoiceRoomGuestWindow mGuestWindow;
    private VoiceRoomMusicWindow mMusicWindow;
    private VoiceRoomShareWindow mShareWindow;
    private VoiceRoomGiftWindow mGiftWindow;
    private AssetsPromptDialog mPromptDialog;
    private CenterMenuDialog mCopyDialog;

    private VoiceRoomGuestAdapter mGuestAdapter;
    private VoiceRoomSeatAdapter mSeatAdapter;
    private VoiceRoomMessageAdapter mMessageAdapter;

    /**
     * Kept as fields so the refresh methods can query visible positions and scroll to position 0.
     */
    private LinearLayoutManager mGuestManager;
    private LinearLayoutManager mMessageManager;

    /**
     * Gift animation, entry ribbon, barrage and bubble effects. startAnimations and stopAnimations
     * follow onStart and onStop so they run only while the screen is visible.
     */
    private AnimationEmitter mAnimController;
    private RibbonEmitter mRibbonController;
    private BarrageEmitter mBarrageEmitter;
    private BubbleEmitter mBubbleEmitter;

    /**
     * Rate limiter set up in initFrequent. Both text and image messages check it under key 2.
     */
    private Frequent mFrequent;

    /**
     * Id of the latest share attempt. onShareEvent compares it with the event's "moId", so only a
     * share started from this screen raises the success toast.
     */
    private String mShareId;
    /**
     * Seat the user last tried to take. It is kept in a field so onRequestPermissionsResult can
     * finish taking the seat once permission request 1013 is granted.
     */
    private int mSeatId;

    /**
     * Guest list taps open the user card. A negative position is ignored.
     */
    private SimpleOnItemClickListener mGuestListener = position -> {
        if (position >= 0) {
            showUserWindow(mGuestAdapter.getItem(position));
        }
    };

    /**
     * Seat taps run the checks in this order, and the first match wins: room missing, seat holder
     * is the owner, seat is taken, user already seated, user silenced, seat locked, seat limited,
     * permission. Only when all pass is the seat taken.
     */
    private SimpleOnItemClickListener mSeatListener = position -> {
        if (position >= 0) {
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            if (liveRoom == null) {
                return;
            }
            // Seat ids start at 1 while adapter positions start at 0. For example, the first grid
            // cell (position 0) is seat 1.
            mSeatId = position + 1;
            int uid = liveRoom.getSeatUser(mSeatId);
            // Comes before the uid > 0 test. A tap on the owner's seat opens the owner's card,
            // even when the owner is the current user, instead of the leave-seat dialog.
            if (VoiceLiveManager.getInstance().getOwner() == uid) {
                showUserWindow(uid);
                return;
            }
            // A taken seat opens the holder's card. If the current user holds it, a leave-seat
            // confirmation appears instead.
            if (uid > 0) {
                if (uid != AppData.getUid()) {
                    showUserWindow(uid);
                } else {
                    showLeaveSeatDialog(mSeatId);
                }
                return;
            }
            // A user can hold one seat at a time. If getUserSeat reports any seat above 0 for the
            // current user, the tap stops with a toast.
            if (liveRoom.getUserSeat(AppData.getUid()) > 0) {
                showToast(R.string.voice_room_have_seat_tip);
                return;
            }
            // Type 1 picks the seat wording of the silent notice. The message button passes 2 for
            // the chat wording.
            if (liveRoom.isUserSilent(AppData.getUid())) {
                showSilentTipDialog(1);
                return;
            }
            if (liveRoom.isSeatLock(mSeatId)) {
                showToast(StringUtils.format(R.string.voice_room_seat_lock_tip));
                return;
            }
            // For limited seating, mic value 2 asks the server for the member fee and offers
            // membership. Values 3 and 4 get their own limit texts in showSeatLimitDialog. A
            // missing room info does nothing.
            if (liveRoom.isSeatLimit()) {
                VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
                if (info != null) {
                    if (info.getMic() == 2) {
                        // Asynchronous fee request. A failed request shows nothing. A fee of 0 or
                        // less uses the free wording with fee 0. Otherwise the fee is shown in the
                        // paid wording and checked against diamonds on confirm.
                        VoiceRoomApi.getRoomFee((success, fee) -> {
                            if (success) {
                                if (fee <= 0) {
                                    showJoinRoomMemberDialog(R.string.voice_room_seat_member_limit1, 0);
                                } else {
                                    showJoinRoomMemberDialog(R.string.voice_room_seat_member_limit2, fee);
                                }
                            }
                        });
                    } else {
                        showSeatLimitDialog(info.getMic());
                    }
                }
                return;
            }
            // Permission check with request code 1013. When it returns false, the seat is taken
            // later in onRequestPermissionsResult using the stored mSeatId.
            if (Permissions.check(this, 1013, true)) {
                VoiceLiveManager.getInstance().onTakeSeat(mSeatId);
            }
        }
    };

    /**
     * Cancelling the loading dialog leaves the room and closes the screen, but only while the
     * manager is not yet activated. Once the room is live, a cancel just closes the dialog.
     */
    private DialogInterface.OnCancelListener mLoadingCancelListener = dialog -> {
        if (!VoiceLiveManager.getInstance().isActivated()) {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        }
    };

    // ------------------------------ Super -------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Engine types 1 and 3 each give a "engine occupied" toast and finish the screen before
        // any view is built. For that reason the early returns skip setContentView and EventBus
        // registration.
        int tp = RtcManager.getEngineType();
        if (tp == 1) {
            showToast(R.string.engine_occupied_tip_call_live);
            silentlyFinish();
            return;
        }
        if (tp == 3) {
            showToast(R.string.engine_occupied_tip_game_live);
            silentlyFinish();
            return;
        }
        // Removes any floating room window, so the room is not shown both as this screen and as
        // the floating window.
        App.removeFloatingWindow(this);
        // The room id has to be read before enterVoiceRoom. The init calls also have to come
        // first, because enterVoiceRoom may at once update the adapters and views they create.
        getBundle(savedInstanceState);
        setContentView(R.layout.activity_voice_room_layout);
        initViews();
        initListViews();
        initAdapters();
        initFrequent();
        enterVoiceRoom();
        EventBus.getDefault().register(this);
    }

    /**
     * Saved state wins over the intent, so a recreated Activity keeps its room. If the key is
     * absent, getInt returns 0.
     */
    private void getBundle(Bundle bundle) {
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            mRoomId = bundle.getInt("id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the id under the same "id" key that getBundle reads back after recreation.
        outState.putInt("id", mRoomId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before getBundle(null), because getBundle falls back to getIntent().
        // Without it the old room id would be read.
        setIntent(intent);
        getBundle(null);
        // A new intent may arrive while the Activity is still live, so the effects are restarted
        // before entering the new room.
        startAnimations();
        enterVoiceRoom();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAnimations();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAnimations();
    }

    /**
     * Each emitter is null-checked because onStart can run after an early finish in onCreate, when
     * initViews never created them.
     */
    private void startAnimations() {
        if (mRibbonController != null) {
            mRibbonController.onStarted();
        }
        if (mAnimController != null) {
            mAnimController.onStarted();
        }
        if (mBubbleEmitter != null) {
            mBubbleEmitter.onStarted();
        }
    }

    private void stopAnimations() {
        if (mRibbonController != null) {
            mRibbonController.onStopped();
        }
        if (mAnimController != null) {
            mAnimController.onStopped();
        }
        if (mBubbleEmitter != null) {
            mBubbleEmitter.onStopped();
        }
    }

    // ------------------------------ Init -------------------------------

    private void initViews() {
        View contentView = findView(R.id.voice_room_content_view);
        // Pushes the content below the status bar. A tap on the content area hides the chat editor
        // (see onClick).
        ViewTools.setStatusBarTop(contentView);
        contentView.setOnClickListener(this);

        mHeaderBlockView = findView(R.id.voice_room_header_block_view);
        mUserBlockView = findView(R.id.voice_room_user_block_view);
        mSeatBlockView = findView(R.id.voice_room_seat_block_view);

        mBackgroundView = findView(R.id.voice_room_background_view);
        mRoomAvatarView = findView(R.id.voice_room_info_avatar_view);
        mRoomMuteView = findView(R.id.voice_room_mute_mark_view);
        mRoomNameView = findView(R.id.voice_room_info_name_view);
        mRoomIdView = findView(R.id.voice_room_info_id_view);
        mRoomFollowBtn = findView(R.id.voice_room_follow_btn);
        mRoomCharmView = findView(R.id.voice_room_charm_tv);
        mGuestListView = findView(R.id.voice_room_guest_list_view);
        mGuestNumView = findView(R.id.voice_room_guest_number_view);
        mSeatListView = findView(R.id.voice_room_seat_view);
        mMessageListView = findView(R.id.voice_room_message_view);
        mMessageTipView = findView(R.id.voice_room_new_message_view);
        mRoomMusicView = findView(R.id.voice_room_music_btn);
        mRoomExitView = findView(R.id.voice_room_exit_panel_view);
        mChatEditPanel = findView(R.id.voice_room_chat_panel_view);
        mBottomBarView = findView(R.id.voice_room_bottom_view);

        findView(R.id.voice_room_info_view).setOnClickListener(this);
        findView(R.id.voice_room_exit_view).setOnClickListener(this);
        findView(R.id.voice_room_menu_view).setOnClickListener(this);
        findView(R.id.voice_room_ranking_btn).setOnClickListener(this);
        findView(R.id.voice_room_guest_btn).setOnClickListener(this);
        findView(R.id.voice_room_message_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_picture_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_gift_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_packet_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_share_nav_btn).setOnClickListener(this);
        findView(R.id.voice_room_keep_button_view).setOnClickListener(this);
        findView(R.id.voice_room_exit_button_view).setOnClickListener(this);

        mMessageTipView.setOnClickListener(this);
        mRoomFollowBtn.setOnClickListener(this);
        mRoomExitView.setOnClickListener(this);
        mRoomMusicView.setOnClickListener(this);

        // The chat panel is given the block it resizes around, and this Activity as listener for
        // sends and keyboard changes.
        mChatEditPanel.init(this, findView(R.id.voice_room_content_block_view));
        mChatEditPanel.setListener(this);

        mRibbonController = new RibbonEmitter();
        mRibbonController.init(findView(R.id.voice_room_ribbon_view));

        mAnimController = new AnimationEmitter();
        mAnimController.init(findView(R.id.voice_room_animation_view));
        // The gift animation emitter also gets the gift view box it draws into.
        mAnimController.setBox(findView(R.id.voice_room_gift_view));

        mBarrageEmitter = new BarrageEmitter();
        mBarrageEmitter.init(findView(R.id.voice_room_barrage_view));

        BubbleSurfaceView bubbleView = findView(R.id.voice_room_bubble_view);
        mBubbleEmitter = new BubbleEmitter();
        mBubbleEmitter.init(bubbleView);
        // The bubble surface receives taps too. onClick uses them either to close the chat editor
        // or to send a bubble.
        bubbleView.setOnClickListener(this);

        // The gift button's background must be an AnimationDrawable, since it is cast and started
        // here and keeps looping.
        AnimationDrawable anim = (AnimationDrawable) findView(R.id.voice_room_gift_nav_anim_view).getBackground();
        anim.start();
    }

    private void initListViews() {
        // Horizontal guest row in reverse layout, with 2dp spacing between items.
        mGuestManager = new ALinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        mGuestListView.setLayoutManager(mGuestManager);
        int space = ScreenUtils.dipToPx(this, 2);
        SpacingDecoration guestDecoration = new SpacingDecoration(space, 0);
        mGuestListView.addItemDecoration(guestDecoration);
        mGuestListView.setItemAnimator(new DefaultItemAnimator());
        mGuestListView.setHasFixedSize(true);
        // Seats form a grid of four columns, and each cell maps to seat id position + 1.
        mSeatListView.setLayoutManager(new GridLayoutManager(this, 4));
        mSeatListView.setItemAnimator(new DefaultItemAnimator());
        mSeatListView.setHasFixedSize(true);
        // Reverse layout with stackFromEnd keeps position 0, the newest message, at the bottom
        // edge, and short lists sit at the bottom.
        mMessageManager = new ALinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        mMessageManager.setStackFromEnd(true);
        mMessageListView.setLayoutManager(mMessageManager);
        mMessageListView.setItemAnimator(new DefaultItemAnimator());
        mMessageListView.setHasFixedSize(true);
        space = ScreenUtils.dipToPx(this, 4);
        // 4dp spacing for messages. The meaning of the extra SpacingDecoration flags lies in that
        // class.
        SpacingDecoration messageDecoration = new SpacingDecoration(space, 1, true, true);
        mMessageListView.addItemDecoration(messageDecoration);
        // Taps on empty list space go to onBlankClick, which either closes the chat editor or
        // sends a bubble.
        mMessageListView.setOnBlankClickListener(this);
        mMessageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops with position 0 visible, the user has reached the newest
                // message and the new-message tip is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mMessageManager.findFirstVisibleItemPosition() == 0) {
                        mMessageTipView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initAdapters() {
        // The seat and guest adapters get the tap listeners above. The message adapter gets this
        // Activity both as context and as the SimpleViewListener handled in onAction.
        mGuestAdapter = new VoiceRoomGuestAdapter(mGuestListener);
        mGuestListView.setAdapter(mGuestAdapter);
        mSeatAdapter = new VoiceRoomSeatAdapter(mSeatListener);
        mSeatListView.setAdapter(mSeatAdapter);
        mMessageAdapter = new VoiceRoomMessageAdapter(this, this);
        mMessageListView.setAdapter(mMessageAdapter);
    }

    private void initFrequent() {
        mFrequent = new Frequent();
        // Sets up rate-limit key 2, which onSendTextMessage and the picture button check through
        // isFrequent(2).
        mFrequent.add(2, 1000L, 60000L, 40);
    }

    // ------------------------------ Voice -------------------------------

    /**
     * 进入语音房间
     */
    private void enterVoiceRoom() {
        // Without a room id there is nothing to enter, so the screen closes with no message.
        if (mRoomId == 0) {
            silentlyFinish();
            return;
        }
        // Picks one of three paths. With no current room (rid 0) it enters. With another room it
        // switches. With the same room but inactive it enters again. Each path shows a loading
        // dialog and waits for a VoiceEvent. Only a live, matching room is drawn at once.
        int rid = VoiceLiveManager.getInstance().getRid();
        if (rid == 0) {
            showLoadingDialog(true, false, R.string.loading_now, mLoadingCancelListener);
            VoiceLiveManager.getInstance().enterLiveRoom(mRoomId);
            return;
        }
        if (rid != mRoomId) {
            showLoadingDialog(true, false, R.string.loading_now, mLoadingCancelListener);
            VoiceLiveManager.getInstance().switchLiveRoom(mRoomId);
            return;
        }
        if (!VoiceLiveManager.getInstance().isActivated()) {
            showLoadingDialog(true, false, R.string.loading_now, mLoadingCancelListener);
            VoiceLiveManager.getInstance().enterLiveRoom(mRoomId);
            return;
        }
        // The room is already live, for example when coming back from the floating window, so
        // every view is filled at once from the manager's cached state.
        initBackground();
        initVoiceRoomInfo();
        updateAudioState();
        updateFollowState();
        updateGuestNumber();
        updateRoomHints();
        updateGuestAdapter();
        updateSeatAdapter();
        updateMessageAdapter();
        scrollMessageBottom();
    }

    private void initBackground() {
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            // Theme id 1 uses the bundled default background. Any other id is looked up in the
            // theme database, and an unknown id leaves the current image as it is.
            if (info.getThemeId() != 1) {
                LiveTheme theme = ThemeDBManager.getInstance().getItem(info.getThemeId());
                if (theme != null) {
                    ImageLoader.loadLiveTheme(this, theme.getIcon(), R.drawable.default_live_background,
                            mBackgroundView);
                }
            } else {
                mBackgroundView.setImageResource(R.drawable.default_live_background);
            }
        }
    }

    /**
     * Shows avatar, title and id. Nothing changes when the room info is not loaded yet.
     */
    private void initVoiceRoomInfo() {
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            ImageLoader.loadLive(this, info.getIcon(), "_256x256", mRoomAvatarView);
            VoiceRoomViews.setVoiceRoomTitle(mRoomNameView, info.getOwner(), info.getTitle());
            VoiceRoomViews.setVoiceRoomId(mRoomIdView, info.getRoomId());
        }
    }

    private void updateRoomHints() {
        IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
        if (live != null) {
            // The charm counter shows the room's second ranking hint, formatted by NumUtils.
            mRoomCharmView.setText(NumUtils.getNumber(live.getRankingHints2()));
        }
    }

    /**
     * The mute mark shows only when the room exists and reports audio disabled. It is hidden
     * otherwise.
     */
    private void updateAudioState() {
        IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
        if (live != null) {
            if (live.isDisableAudio()) {
                mRoomMuteView.setVisibility(View.VISIBLE);
            } else {
                mRoomMuteView.setVisibility(View.GONE);
            }
        } else {
            mRoomMuteView.setVisibility(View.GONE);
        }
    }

    private void updateFollowState() {
        VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
        if (info != null) {
            // The follow button is hidden for the owner, for members and for followers, and also
            // when no room info exists. It is visible only to a non-member who does not follow the
            // room.
            if (info.getOwner() == AppData.getUid() || info.isJoin() || info.isFollow()) {
                mRoomFollowBtn.setVisibility(View.GONE);
            } else {
                mRoomFollowBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mRoomFollowBtn.setVisibility(View.GONE);
        }
    }

    private void updateGuestNumber() {
        IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
        // A missing room shows 0 guests.
        int num = live == null ? 0 : live.getGuestNum();
        mGuestNumView.setText(NumUtils.getNumber(num));
    }

    private void scrollMessageBottom() {
        // Posted so the scroll runs after the list has laid out the latest notifyDataSetChanged.
        // Offset 0 at position 0 puts the newest message flush at the bottom.
        mMessageListView.post(() -> {
            mMessageTipView.setVisibility(View.GONE);
            mMessageManager.scrollToPositionWithOffset(0, 0);
        });
    }

    private void updateSeatAdapter() {
        if (mSeatAdapter != null) {
            mSeatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * updateData reloads the adapter's list before the full redraw. The seat adapter has no such
     * call and only redraws.
     */
    private void updateGuestAdapter() {
        if (mGuestAdapter != null) {
            mGuestAdapter.updateData();
            mGuestAdapter.notifyDataSetChanged();
        }
    }

    private void updateMessageAdapter() {
        if (mMessageAdapter != null) {
            mMessageAdapter.updateData();
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when a guest joins. If the row already shows the end of the old list, it is redrawn and
     * scrolled back to the start. Otherwise only the new last item is inserted, so the current
     * scroll stays.
     */
    private void refreshGuestAdapter() {
        if (mGuestAdapter != null) {
            mGuestAdapter.updateData();
            // Computed after updateData. With 10 items, count is 8. A last visible position of 8
            // or more triggers the full refresh. Otherwise position 9 (count + 1, the new last
            // item) is inserted.
            final int count = mGuestAdapter.getItemCount() - 2;
            int position = mGuestManager.findLastVisibleItemPosition();
            if (position >= count) {
                mGuestAdapter.notifyDataSetChanged();
                mGuestListView.post(() -> mGuestManager.scrollToPositionWithOffset(0, 0));
            } else {
                mGuestAdapter.notifyItemInserted(count + 1);
            }
        }
    }

    /**
     * Position 0 holds the newest message after updateData.
     */
    private void refreshMessageAdapter() {
        if (mMessageAdapter != null) {
            mMessageAdapter.updateData();
            VoiceLiveMessage item = mMessageAdapter.getFirst();
            // The user's own message always redraws and scrolls down, wherever the list was
            // scrolled.
            if (item.getFrom() == AppData.getUid()) {
                mMessageAdapter.notifyDataSetChanged();
                scrollMessageBottom();
                return;
            }
            // When the user is at the newest message, the list follows. When scrolled back, the
            // tip appears and the item is inserted at 0 without moving the current view.
            if (mMessageManager.findFirstVisibleItemPosition() == 0) {
                mMessageAdapter.notifyDataSetChanged();
                scrollMessageBottom();
            } else {
                mMessageTipView.setVisibility(View.VISIBLE);
                mMessageAdapter.notifyItemInserted(0);
            }
        }
    }

    /**
     * Only windows that are open are refreshed, so a dismissed window is not redrawn.
     */
    private void refreshGuestWindow() {
        if (mGuestWindow != null && mGuestWindow.isShowing()) {
            mGuestWindow.updateAdapter();
        }
    }

    private void refreshGiftWindow() {
        if (mGiftWindow != null && mGiftWindow.isShowing()) {
            mGiftWindow.updateTargetAdapter();
        }
    }

    // ------------------------------ Dialog -------------------------------

    private void showNewRoleTip(int role) {
        // Roles 0, 2 and 4 each have a toast. Any other role shows nothing, though the caller
        // still updates the follow button.
        switch (role) {
            case 0:
                showToast(R.string.voice_room_role_become_guest);
                break;
            case 2:
                showToast(R.string.voice_room_role_become_admin);
                break;
            case 4:
                showToast(R.string.voice_room_role_become_member);
                break;
        }
    }

    /**
     * Builds the dialog once as non-cancelable. On each call it restores the default confirm and
     * cancel texts and clears both callbacks, so the previous dialog's actions do not carry over.
     */
    private void newCommonDialog() {
        if (mCommonDialog == null) {
            mCommonDialog = new MessageDialog(this);
            mCommonDialog.setCanceledOnTouchOutside(false);
            mCommonDialog.setCancelable(false);
        }
        mCommonDialog.setConfirmBtn(R.string.confirm);
        mCommonDialog.setCancelBtn(R.string.cancel);
        mCommonDialog.setOnDialogConfirmListener(null);
        mCommonDialog.setOnDialogCancelListener(null);
    }

    private void dismissCommonDialog() {
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }
    }

    /**
     * Only mic values 3 and 4 set content. Any other value shows the dialog with the content from
     * its last use.
     */
    private void showSeatLimitDialog(int mic) {
        newCommonDialog();
        switch (mic) {
            case 3:
                mCommonDialog.setContent(R.string.voice_room_seat_admin_limit);
                break;
            case 4:
                mCommonDialog.setContent(R.string.voice_room_seat_owner_limit);
                break;
        }
        mCommonDialog.setOnDialogConfirmListener(null);
        mCommonDialog.show();
    }

    private void showLeaveSeatDialog(final int seatId) {
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_leave_seat_tip);
        // Confirm gives up the seat the user tapped. The seat id is captured at the time the
        // dialog opens.
        mCommonDialog.setOnDialogConfirmListener(() -> VoiceLiveManager.getInstance().onLeftSeat(seatId));
        mCommonDialog.show();
    }

    private void showJoinRoomMemberDialog(int resId, final int fee) {
        newCommonDialog();
        // A fee of 0 uses the plain string. Otherwise the fee is formatted in; for example a fee
        // of 50 fills the paid template with 50.
        mCommonDialog.setContent(fee == 0 ? getString(resId) : StringUtils.format(resId, fee));
        mCommonDialog.setOnDialogConfirmListener(() -> {
            // The balance is checked at confirm time. Too few diamonds opens the assets prompt
            // with type 2 instead of joining.
            if (AppData.isEnoughDiamond(fee)) {
                showLoadingDialog(R.string.voice_room_join_loading);
                VoiceLiveManager.getInstance().joinLiveRoom();
            } else {
                showPromptDialog(2);
            }
        });
        mCommonDialog.show();
    }

    private void showQuitRoomMemberDialog() {
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_quit_room_tip);
        mCommonDialog.setOnDialogConfirmListener(() -> {
            // The loading dialog stays until the quit result event arrives, and that handler
            // dismisses it.
            showLoadingDialog(R.string.voice_room_quit_loading);
            VoiceLiveManager.getInstance().quitLiveRoom();
        });
        mCommonDialog.show();
    }

    /**
     * The seat and silence checks are done again at confirm, because the user may have sat down or
     * been silenced while the dialog was open.
     */
    private void showInviteSeatDialog(final int uid) {
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_invite_sure_tip);
        mCommonDialog.setOnDialogConfirmListener(() -> {
            IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
            if (live != null) {
                if (live.getUserSeat(uid) > 0) {
                    showToast(R.string.voice_room_invite_inseat_tip);
                    return;
                }
                if (live.isUserSilent(uid)) {
                    showToast(R.string.voice_room_invite_silent_tip);
                    return;
                }
                live.inviteToSeat(uid);
                showToast(R.string.voice_room_invite_send_tip);
            }
        });
        mCommonDialog.show();
    }

    /**
     * Accepting an invitation takes the first free seat reported by the room. A full room, or a
     * free seat of 0 or less, gives a toast and no seat.
     */
    private void showInviteSeatMessageDialog(final UserObject user) {
        newCommonDialog();
        mCommonDialog.setContent(StringUtils.format(R.string.voice_room_invite_inseat_msg, Users.getName(user)));
        mCommonDialog.setOnDialogConfirmListener(() -> {
            IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
            if (live != null) {
                if (live.isSeatFull()) {
                    showToast(R.string.voice_room_invite_seat_full);
                    return;
                }
                int seat = live.getFreeSeat();
                if (seat <= 0) {
                    showToast(R.string.voice_room_invite_seat_full);
                    return;
                }
                VoiceLiveManager.getInstance().onTakeSeat(seat);
            }
        });
        mCommonDialog.show();
    }

    /**
     * Notice-only dialog. The cancel button is removed and confirm just closes it.
     */
    private void showSilentTipDialog(int type) {
        newCommonDialog();
        if (type == 1) {
            mCommonDialog.setContent(R.string.voice_room_seat_silent_tip);
        } else {
            mCommonDialog.setContent(R.string.voice_room_chat_silent_tip);
        }
        mCommonDialog.setCancelBtn(null);
        mCommonDialog.setOnDialogConfirmListener(null);
        mCommonDialog.show();
    }

    /**
     * The wording follows the current silent state. Confirm calls the same setUserSilent for both,
     * so the manager decides the new state.
     */
    private void showSilentUserDialog(final int uid, boolean isSilent) {
        newCommonDialog();
        if (isSilent) {
            mCommonDialog.setContent(R.string.voice_room_cancel_silent_sure_tip);
        } else {
            mCommonDialog.setContent(R.string.voice_room_confirm_silent_sure_tip);
        }
        mCommonDialog.setOnDialogConfirmListener(
                () -> VoiceLiveManager.getInstance().setUserSilent(uid));
        mCommonDialog.show();
    }

    private void showKickSeatDialog(final int uid) {
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_kick_seat_sure_tip);
        mCommonDialog.setOnDialogConfirmListener(() -> VoiceLiveManager.getInstance().kickOutSeat(uid));
        mCommonDialog.show();
    }

    /**
     * Shown after the user is removed from a seat. Confirm only closes it, because the seat state
     * is already refreshed by the event handler.
     */
    private void showKickSeatMessageDialog(final UserObject user) {
        newCommonDialog();
        mCommonDialog.setContent(StringUtils.format(R.string.voice_room_kick_seat_msg, Users.getName(user)));
        mCommonDialog.setOnDialogConfirmListener(null);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setCancelBtn(null);
        mCommonDialog.show();
    }

    private void showKickRoomDialog(final int uid) {
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_kick_room_sure_tip);
        mCommonDialog.setOnDialogConfirmListener(() -> VoiceLiveManager.getInstance().kickOutRoom(uid));
        mCommonDialog.show();
    }

    /**
     * Closing this notice in any way leaves the room and finishes the screen, since the user has
     * been removed from it.
     */
    private void showKickRoomMessageDialog(final UserObject user) {
        newCommonDialog();
        mCommonDialog.setContent(StringUtils.format(R.string.voice_room_kick_room_msg, Users.getName(user)));
        mCommonDialog.setCancelable(false);
        mCommonDialog.setCancelBtn(null);
        mCommonDialog.setOnDismissListener(dialog -> {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    // 重连
    private void showConnectRoomDialog() {
        // Confirm retries enterVoiceRoom, which again chooses enter or switch from the manager's
        // state. Cancel leaves the room and closes the screen.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_connect_failed_msg);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setConfirmBtn(R.string.voice_room_connect_dialog_btn);
        mCommonDialog.setCancelBtn(R.string.voice_room_exit_dialog_btn);
        mCommonDialog.setOnDialogConfirmListener(this::enterVoiceRoom);
        mCommonDialog.setOnDialogCancelListener(() -> {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    // 重连
    private void showReconnectRoomDialog() {
        // Same retry and exit pair as the connect dialog, but with the disconnect wording.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_disconnect_msg);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setConfirmBtn(R.string.voice_room_connect_dialog_btn);
        mCommonDialog.setCancelBtn(R.string.voice_room_exit_dialog_btn);
        mCommonDialog.setOnDialogConfirmListener(this::enterVoiceRoom);
        mCommonDialog.setOnDialogCancelListener(() -> {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    /**
     * Shows the server message, or the default failure text chosen by the caller. Confirm closes
     * the screen.
     */
    private void showEnterRoomDialog(final String message) {
        newCommonDialog();
        mCommonDialog.setContent(message);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setCancelBtn("");
        mCommonDialog.setOnDialogConfirmListener(() -> smoothFinish());
        mCommonDialog.show();
    }

    // 信道加入失败重连
    private void showEnterChannelDialog() {
        // Shown when joining the voice channel fails. Retry and exit work as in
        // showConnectRoomDialog.
        newCommonDialog();
        mCommonDialog.setContent(getString(R.string.voice_room_connect_failed_msg));
        mCommonDialog.setCancelable(false);
        mCommonDialog.setConfirmBtn(R.string.voice_room_connect_dialog_btn);
        mCommonDialog.setCancelBtn(R.string.voice_room_exit_dialog_btn);
        mCommonDialog.setOnDialogConfirmListener(this::enterVoiceRoom);
        mCommonDialog.setOnDialogCancelListener(() -> {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    // 切换房间失败重连
    private void showSwitchRoomDialog() {
        // Shown when switching rooms fails. Retry reruns enterVoiceRoom with the current mRoomId.
        newCommonDialog();
        mCommonDialog.setContent(R.string.voice_room_connect_failed_msg);
        mCommonDialog.setCancelable(false);
        mCommonDialog.setConfirmBtn(R.string.voice_room_connect_dialog_btn);
        mCommonDialog.setCancelBtn(R.string.voice_room_exit_dialog_btn);
        mCommonDialog.setOnDialogConfirmListener(this::enterVoiceRoom);
        mCommonDialog.setOnDialogCancelListener(() -> {
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        });
        mCommonDialog.show();
    }

    // ------------------------------ Window -------------------------------

    private void showMenuWindow() {
        // updateList runs on every show, so the menu reflects the user's current rights and sound
        // state.
        if (mMenuWindow == null) {
            mMenuWindow = new VoiceRoomMenuWindow(this, this);
        }
        mMenuWindow.updateList();
        mMenuWindow.show();
    }

    private void dismissMenuWindow() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
    }

    /**
     * The listener is rebound and the info refreshed on each show. Follow and join results arrive
     * later as VoiceEvents.
     */
    private void showRoomWindow() {
        if (mInfoWindow == null) {
            mInfoWindow = new VoiceRoomInfoWindow(this);
        }
        mInfoWindow.setListener(new VoiceRoomInfoWindow.WindowListener() {
            @Override
            public void onAvatarButtonClick(View view) {
                VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
                // The avatar opens only when the room has an icon. The view's screen rect is
                // passed along for the display transition.
                if (info != null && !StringUtils.isEmpty(info.getIcon())) {
                    Rect rect = ViewTools.getViewRect(view);
                    Navigation.startMediaDisplayActivity(VoiceLiveRoomActivity.this,
                            "_256x256", rect, info.getIcon());
                }
            }

            @Override
            public void onSettingButtonClick() {
                Navigation.startVoiceRoomSettingActivity(VoiceLiveRoomActivity.this, mRoomId);
            }

            @Override
            public void onFollowButtonClick() {
                showLoadingDialog(R.string.dispose_now);
                VoiceLiveManager.getInstance().followLiveRoom();
            }

            // A non-member is offered membership, with the fee fetched first. A member is offered
            // to quit. Both paths close this window first.
            @Override
            public void onJoinButtonClick() {
                VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
                if (info != null) {
                    if (!info.isJoin()) {
                        mInfoWindow.dismiss();
                        VoiceRoomApi.getRoomFee((resp, fee) -> {
                            if (resp) {
                                if (fee <= 0) {
                                    showJoinRoomMemberDialog(R.string.voice_room_join_room_tip, 0);
                                } else {
                                    showJoinRoomMemberDialog(R.string.voice_room_join_room_pay_tip, fee);
                                }
                            }
                        });
                    } else {
                        mInfoWindow.dismiss();
                        showQuitRoomMemberDialog();
                    }
                }
            }
        });
        mInfoWindow.updateInfo();
        mInfoWindow.show();
    }

    private void dismissRoomWindow() {
        if (mInfoWindow != null) {
            mInfoWindow.dismiss();
            mInfoWindow = null;
        }
    }

    /**
     * The listener is rebound on each show so every callback acts on the uid given now, not the
     * one from the window's earlier use.
     */
    private void showUserWindow(final int uid) {
        if (mUserWindow == null) {
            mUserWindow = new VoiceRoomUserWindow(this);
        }
        mUserWindow.setListener(new VoiceRoomUserWindow.WindowListener() {
            @Override
            public void onAristocracyViewClick() {
                Navigation.startVipActivity(VoiceLiveRoomActivity.this);
            }

            @Override
            public void onAvatarViewClick() {
                mUserWindow.dismiss();
                Navigation.startHomePageActivity(VoiceLiveRoomActivity.this, 118, uid);
            }

            @Override
            public void onActionGiftViewClick() {
                // showGiftWindow must run first because it creates mGiftWindow. Calling
                // setSendTarget before it could hit a null window.
                showGiftWindow();
                mGiftWindow.setSendTarget(uid);
                mUserWindow.dismiss();
            }

            @Override
            public void onActionFriendsViewClick() {
                showLoadingDialog(R.string.sending_now);
                VoiceLiveManager.getInstance().makeFriends(uid);
                mUserWindow.dismiss();
            }

            @Override
            public void onActionChatViewClick() {
                String id = String.valueOf(uid);
                Navigation.startChatRoomActivity(VoiceLiveRoomActivity.this, id, 1);
                mUserWindow.dismiss();
            }

            @Override
            public void onActionMuteViewClick() {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    // Muting another user only changes local playback through the room, so just
                    // the seat grid is redrawn.
                    live.setMuteAudio(uid);
                    mSeatAdapter.notifyDataSetChanged();
                }
                mUserWindow.dismiss();
            }

            @Override
            public void onOperationTakeSeat() {
                // Same seated and silenced checks as showInviteSeatDialog, run here first so the
                // confirm dialog is not opened needlessly.
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    if (live.getUserSeat(uid) > 0) {
                        showToast(R.string.voice_room_invite_inseat_tip);
                        return;
                    }
                    if (live.isUserSilent(uid)) {
                        showToast(R.string.voice_room_invite_silent_tip);
                        return;
                    }
                    showInviteSeatDialog(uid);
                }
            }

            @Override
            public void onOperationLeftSeat() {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    // Only a user who holds a seat can be removed from it. A seat value of 0 or
                    // less gives a toast.
                    if (live.getUserSeat(uid) <= 0) {
                        showToast(R.string.voice_room_kick_not_seat_tip);
                        return;
                    }
                    showKickSeatDialog(uid);
                }
            }

            @Override
            public void onOperationMuteAudio() {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    showSilentUserDialog(uid, live.isUserSilent(uid));
                }
            }

            @Override
            public void onOperationKickOut() {
                showKickRoomDialog(uid);
                mUserWindow.dismiss();
            }
        });
        mUserWindow.updateInfo(uid);
        mUserWindow.show();
    }

    private void dismissUserWindow() {
        if (mUserWindow != null) {
            mUserWindow.dismiss();
            mUserWindow = null;
        }
    }

    /**
     * The listener is rebound on each show. Sending waits for a result VoiceEvent, and that
     * handler closes the loading dialog.
     */
    private void showGiftWindow() {
        if (mGiftWindow == null) {
            mGiftWindow = new VoiceRoomGiftWindow(this);
        }
        mGiftWindow.setListener(new VoiceRoomGiftWindow.WindowListener() {
            @Override
            public void onSendButtonClick(int uid, int giftId, int count) {
                // The window closes before validation, so a missing target or sending to oneself
                // ends with only a toast.
                mGiftWindow.dismiss();
                if (uid == 0) {
                    showToast(R.string.voice_room_select_target_tip);
                    return;
                }
                if (AppData.getUid() == uid) {
                    showToast(R.string.voice_room_send_self_tip);
                    return;
                }
                Item item = ItemDBManager.getInstance().getItem(giftId);
                if (item != null) {
                    // The item's price JSON gives both the currency type and, through HulaTools,
                    // the total for count items. Type 1 is checked against gold and type 2 against
                    // diamonds. Any other type sends nothing.
                    JSONObject obj = JsonUtils.parseJsonObj(item.getPrice());
                    int totalPrice = HulaTools.getTotalPrice(obj, count);
                    int type = obj.optInt("type");
                    switch (type) {
                        case 1:
                            if (AppData.isEnoughGold(totalPrice)) {
                                showLoadingDialog(R.string.sending_gift);
                                VoiceLiveManager.getInstance().sendGift(uid, item.getIid(), count);
                            } else {
                                // The prompt gets the same type, so it explains which balance is
                                // short.
                                showPromptDialog(type);
                            }
                            break;
                        case 2:
                            if (AppData.isEnoughDiamond(totalPrice)) {
                                showLoadingDialog(R.string.sending_gift);
                                VoiceLiveManager.getInstance().sendGift(uid, item.getIid(), count);
                            } else {
                                showPromptDialog(type);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onRechargeButtonClick() {
                Navigation.startStoreActivity(VoiceLiveRoomActivity.this);
            }
        });
        mGiftWindow.updateInfo();
        mGiftWindow.show();
    }

    private void dismissGiftWindow() {
        if (mGiftWindow != null) {
            mGiftWindow.dismiss();
            mGiftWindow = null;
        }
    }

    private void showPromptDialog(int assetsType) {
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(this);
        }
        mPromptDialog.setContentTip(assetsType);
        // Prompt choice 0 opens the task list. Any other choice opens the store.
        mPromptDialog.setListener(type -> {
            if (type == 0) {
                Navigation.startTaskListActivity(VoiceLiveRoomActivity.this, 0);
            } else {
                Navigation.startStoreActivity(VoiceLiveRoomActivity.this);
            }
        });
        mPromptDialog.show();
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
    }

    private void showGuestWindow() {
        if (mGuestWindow == null) {
            mGuestWindow = new VoiceRoomGuestWindow(this);
        }
        // Tapping a guest in the full list opens the same user card as the guest row.
        mGuestWindow.setListener(uid -> showUserWindow(uid));
        mGuestWindow.updateInfo();
        mGuestWindow.show();
    }

    private void dismissGuestWindow() {
        if (mGuestWindow != null) {
            mGuestWindow.dismiss();
            mGuestWindow = null;
        }
    }

    private void showMusicWindow() {
        if (mMusicWindow == null) {
            mMusicWindow = new VoiceRoomMusicWindow(this);
        }
        // The window is refreshed before show so it reflects the current track, play state and
        // volume.
        mMusicWindow.updateMusicInfo();
        mMusicWindow.updateMusicState();
        mMusicWindow.updateMusicVolume();
        mMusicWindow.setListener(new VoiceRoomMusicWindow.WindowListener() {
            @Override
            public void onStopButtonClick() {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    live.stopPlayMusic();
                    mMusicWindow.updateMusicState();
                }
            }

            @Override
            public void onMenuButtonClick() {
                // Request code 207 is handled in onActivityResult, which starts playback when a
                // list is chosen.
                Navigation.startVoiceRoomMusicListActivity(VoiceLiveRoomActivity.this, 207);
            }

            @Override
            public void onLeftButtonClick() {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    // After skipping or toggling, both track info and play state are refreshed,
                    // since either can change.
                    live.playPrevMusic();
                    mMusicWindow.updateMusicInfo();
                    mMusicWindow.updateMusicState();
                }
            }

            @Override
            public void onCenterButtonClick() {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    live.togglePlayMusic();
                    mMusicWindow.updateMusicInfo();
                    mMusicWindow.updateMusicState();
                }
            }

            @Override
            public void onRightButtonClick() {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    live.playNextMusic();
                    mMusicWindow.updateMusicInfo();
                    mMusicWindow.updateMusicState();
                }
            }

            @Override
            public void onSeekBarChanged(int progress) {
                IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                if (live != null) {
                    live.setMusicVolume(progress);
                }
            }
        });
        mMusicWindow.show();
    }

    private void dismissMusicWindow() {
        if (mMusicWindow != null) {
            mMusicWindow.dismiss();
            mMusicWindow = null;
        }
    }

    private void showShareWindow() {
        if (mShareWindow == null) {
            mShareWindow = new VoiceRoomShareWindow(this);
        }
        // Each share creates a fresh mShareId through MoId.get(), so the success event can be
        // matched to this share. Every branch uses the room icon as image media.
        mShareWindow.setListener(shareType -> {
            VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
            if (info != null) {
                mShareId = MoId.get();
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.setType(1);
                mediaInfo.setUrl(info.getIcon());
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setId(mShareId);
                shareInfo.setType(2);
                shareInfo.setSubclass(2);
                shareInfo.setMediaInfo(mediaInfo);
                switch (shareType) {
                    case 1:
                        // Type 1 shares to a chat, with the room's rid in the IM extension so the
                        // receiver can open the room. Request code 141 is not handled in this
                        // Activity.
                        shareInfo.setTitle(StringUtils.format(R.string.voice_room_share_title, info.getRoomId()));
                        IMExtendS extendS = new IMExtendS();
                        extendS.setRoomId(info.getRid());
                        extendS.setDesc(getString(R.string.voice_room_share_content));
                        shareInfo.setIMExtend(extendS);
                        Navigation.startSelectChatActivity(this, shareInfo, 141);
                        break;
                    case 2:
                        // Types 2 and 3 post to the feed with the rid as extra id. Type 3 also
                        // targets the live-room topic chosen for the device language.
                        shareInfo.setContent(StringUtils.format(R.string.voice_room_share_dynamic, info.getRoomId()));
                        DyExtend topExtend = new DyExtend();
                        topExtend.setExtraId(String.valueOf(info.getRid()));
                        shareInfo.setDyExtend(topExtend);
                        Navigation.startDynamicPostActivity(this, shareInfo);
                        break;
                    case 3:
                        shareInfo.setContent(StringUtils.format(R.string.voice_room_share_dynamic, info.getRoomId()));
                        DyExtend dyExtend = new DyExtend();
                        dyExtend.setExtraId(String.valueOf(info.getRid()));
                        shareInfo.setDyExtend(dyExtend);
                        Navigation.startTopicPostActivity(this, Config.getLiveRoomSubject(Language.getLanguage()),
                                shareInfo);
                        break;
                }
            }
        });
        mShareWindow.show();
    }

    private void dismissShareWindow() {
        if (mShareWindow != null) {
            mShareWindow.dismiss();
            mShareWindow = null;
        }
    }

    // ------------------------------ Other -------------------------------

    private void showCopyDialog(final String content) {
        if (mCopyDialog == null) {
            // The menu has a single copy item, so the listener ignores pos and copies the captured
            // message text.
            int[] items = new int[]{R.string.mm_item_copy};
            mCopyDialog = new CenterMenuDialog(this, items);
        }
        // The listener is rebound on each show so it copies the latest message's content, not the
        // one from the dialog's first use.
        mCopyDialog.setListener((pos, text) -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText(getString(R.string.hula_label), content);
                cm.setPrimaryClip(clipData);
                showToast(R.string.copy_ok);
            }
        });
        mCopyDialog.show();
    }

    private void dismissCopyDialog() {
        if (mCopyDialog != null) {
            mCopyDialog.dismiss();
            mCopyDialog = null;
        }
    }

    // ------------------------------ Event -------------------------------

    // 语音房间事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(VoiceEvent event) {
        // Runs on the main thread, so every branch may touch views directly. Ids not listed here
        // are ignored.
        switch (event.getId()) {
            case 2105: {
                // On success the whole room view is filled. The loading dialog is not closed here
                // but by the later handler that also redraws seats. On failure the server message,
                // or the default text, is shown and confirm closes the screen.
                if (event.getBoolean("result")) {
                    initBackground();
                    initVoiceRoomInfo();
                    updateFollowState();
                    updateRoomHints();
                    updateGuestAdapter();
                    updateMessageAdapter();
                    scrollMessageBottom();
                } else {
                    dismissLoadingDialog();
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.voice_room_enter_failed);
                    }
                    showEnterRoomDialog(msg);
                }
                break;
            }
            case 2106: {
                dismissLoadingDialog();
                showEnterChannelDialog();
                break;
            }
            // Closes the loading dialog, redraws seats and messages, and plays the entry ribbon
            // for the current user.
            case 2107: {
                dismissLoadingDialog();
                updateSeatAdapter();
                updateMessageAdapter();
                scrollMessageBottom();
                if (mRibbonController != null) {
                    mRibbonController.post(AppData.getUid());
                }
                break;
            }
            case 2108: {
                // Shows a loading dialog that cannot be cancelled. It stays until the connect
                // result handler closes it.
                showLoadingDialog(false, R.string.voice_room_connect_loading);
                updateSeatAdapter();
                break;
            }
            case 2109: {
                // Success closes the loading dialog and redraws seats. Failure offers retry or
                // exit through showConnectRoomDialog.
                if (event.getBoolean("result")) {
                    dismissLoadingDialog();
                    updateSeatAdapter();
                } else {
                    dismissLoadingDialog();
                    showConnectRoomDialog();
                }
                break;
            }
            case 2110: {
                dismissLoadingDialog();
                showReconnectRoomDialog();
                break;
            }
            case 2111: {
                updateGuestNumber();
                updateGuestAdapter();
                break;
            }
            case 2112: {
                updateSeatAdapter();
                break;
            }
            case 2113: {
                // The adapter's volume levels are refreshed before the redraw, so the speaking
                // marks match the new data.
                mSeatAdapter.updateVolume();
                updateSeatAdapter();
                break;
            }
            case 2114: {
                // A user joined. The guest row is refreshed with refreshGuestAdapter so the scroll
                // stays, and the ribbon plays for the event's userId.
                updateSeatAdapter();
                updateGuestNumber();
                refreshGuestAdapter();
                if (mRibbonController != null) {
                    mRibbonController.post(event.getInt("userId"));
                }
                break;
            }
            case 2115: {
                updateGuestNumber();
                updateGuestAdapter();
                updateSeatAdapter();
                break;
            }
            case 2116: {
                // Incremental message refresh, which may show the new-message tip instead of
                // scrolling.
                refreshMessageAdapter();
                break;
            }
            case 2117: {
                // The event object must be a VoiceLiveMessage, because it is cast before being
                // passed to the gift animation.
                VoiceLiveMessage message = (VoiceLiveMessage) event.getObj();
                if (mAnimController != null) {
                    mAnimController.post(message);
                }
                break;
            }
            case 2118: {
                dismissLoadingDialog();
                // The sender's profile comes from the user cache before the dialog opens, so the
                // dialog can show the name. Kicks from the seat and from the room below use the
                // same lookup.
                int uid = event.getInt("from");
                Cache.getUserRepository().check((user) -> {
                    showInviteSeatMessageDialog(user);
                }, uid);
                break;
            }
            case 2119: {
                dismissLoadingDialog();
                int uid = event.getInt("from");
                Cache.getUserRepository().check((user) -> {
                    showKickSeatMessageDialog(user);
                }, uid);
                break;
            }
            case 2120: {
                dismissLoadingDialog();
                int uid = event.getInt("from");
                Cache.getUserRepository().check((user) -> {
                    showKickRoomMessageDialog(user);
                }, uid);
                break;
            }
            case 2121: {
                dismissLoadingDialog();
                // Success toasts and refreshes the follow button. Failure shows the server
                // message, or a default when that is empty. Several handlers below follow this
                // pattern.
                if (event.getBoolean("result")) {
                    showToast(R.string.voice_room_quit_success);
                    updateFollowState();
                } else {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.voice_room_quit_failed);
                    }
                    showToast(msg);
                }
                break;
            }
            case 2122: {
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                } else {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.voice_room_take_seat_failed);
                    }
                    showToast(msg);
                }
                break;
            }
            case 2123: {
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                } else {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.voice_room_leave_seat_failed);
                    }
                    showToast(msg);
                }
                break;
            }
            case 2124: {
                updateGuestNumber();
                break;
            }
            case 2125: {
                updateAudioState();
                updateSeatAdapter();
                break;
            }
            case 2126: {
                // A role change shows the matching toast and refreshes the follow button, since
                // membership may have changed.
                int role = event.getInt("role");
                showNewRoleTip(role);
                updateFollowState();
                break;
            }
            case 2127: {
                initVoiceRoomInfo();
                break;
            }
            case 2128: {
                initBackground();
                break;
            }
            case 2129: {
                showToast(R.string.voice_room_music_play_failed);
                break;
            }
            case 2130: {
                // Music changes are drawn only while the music window is open. It refreshes itself
                // on next show anyway.
                if (mMusicWindow != null && mMusicWindow.isShowing()) {
                    mMusicWindow.updateMusicInfo();
                    mMusicWindow.updateMusicState();
                }
                break;
            }
            case 2131: {
                dismissLoadingDialog();
                // Success closes the room info window and hides the follow button. Failure shows
                // the message as received, with no default text.
                if (event.getBoolean("result")) {
                    dismissRoomWindow();
                    updateFollowState();
                } else {
                    showToast(event.getString("msg"));
                }
                break;
            }
            case 2132: {
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    showToast(R.string.voice_room_join_success);
                    updateFollowState();
                } else {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.voice_room_join_failed);
                    }
                    showToast(msg);
                }
                break;
            }
            case 2133: {
                dismissLoadingDialog();
                // Only a failure is reported here. The gift's animation and barrage come from
                // their own events.
                if (!event.getBoolean("result")) {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.voice_room_send_gift_failed);
                    }
                    showToast(msg);
                }
                break;
            }
            case 2134: {
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    showToast(R.string.voice_room_add_friend_tip);
                } else {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.add_failed);
                    }
                    showToast(msg);
                }
                break;
            }
            case 2135: {
                if (mBubbleEmitter != null) {
                    mBubbleEmitter.auto();
                }
                break;
            }
            case 2136: {
                if (mBarrageEmitter != null) {
                    // Barrage type 1 carries just the user and VIP level. Type 2 further down
                    // carries the full gift details.
                    BarrageItem item = new BarrageItem();
                    int vip = event.getInt("vip");
                    item.setVip(vip);
                    int uid = event.getInt("uid");
                    item.setUid(uid);
                    item.setType(1);
                    mBarrageEmitter.post(item);
                }
                break;
            }
            case 2137: {
                updateRoomHints();
                break;
            }
            case 2138: {
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                    updateGuestAdapter();
                } else {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.voice_room_silent_failed_tip);
                    }
                    showToast(msg);
                }
                break;
            }
            case 2139: {
                // The chat editor is closed because the silence state may have changed. Seats and
                // guests are redrawn, and then a toast names who was silenced or released, where a
                // state above 0 means silenced.
                if (mChatEditPanel.getVisibility() == View.VISIBLE) {
                    mChatEditPanel.hide();
                }
                updateSeatAdapter();
                updateGuestAdapter();
                int uid = event.getInt("from");
                Cache.getUserRepository().check(user -> {
                    int state = event.getInt("state");
                    if (state > 0) {
                        showToast(StringUtils.format(R.string.voice_room_confirm_silent_tip, Users.getName(user)));
                    } else {
                        showToast(StringUtils.format(R.string.voice_room_cancel_silent_tip, Users.getName(user)));
                    }
                }, uid);
                break;
            }
            case 2140: {
                updateSeatAdapter();
                updateGuestAdapter();
                break;
            }
            case 2141: {
                // Builds a type 2 barrage entry with sender, target, room, item id and count.
                if (mBarrageEmitter != null) {
                    BarrageItem item = new BarrageItem();
                    item.setUid(event.getInt("uid"));
                    item.setTarget(event.getInt("target"));
                    item.setRid(event.getInt("rid"));
                    item.setGift(event.getInt("iid"));
                    item.setCount(event.getInt("count"));
                    item.setType(2);
                    mBarrageEmitter.post(item);
                }
                break;
            }
            case 2142: {
                dismissLoadingDialog();
                showSwitchRoomDialog();
                break;
            }
            case 2143: {
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                } else {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.operation_failed);
                    }
                    showToast(msg);
                }
                break;
            }
            case 2144: {
                dismissLoadingDialog();
                if (event.getBoolean("result")) {
                    updateSeatAdapter();
                    updateGuestAdapter();
                } else {
                    String msg = event.getString("msg");
                    if (StringUtils.isEmpty(msg)) {
                        msg = getString(R.string.operation_failed);
                    }
                    showToast(msg);
                }
                break;
            }
        }
    }

    // 分享事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent event) {
        // Only share result 1701 with code 1 and the id of this screen's last share shows success.
        // Shares started elsewhere are ignored.
        if (event.getId() == 1701) {
            String id = event.getString("moId");
            int code = event.getInt("code");
            if (StringUtils.equals(id, mShareId) && code == 1) {
                showToast(R.string.share_success);
            }
        }
    }

    // 缓存事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheEvent(CacheEvent event) {
        switch (event.getId()) {
            // A cache refresh can change names and avatars, so every list and any open guest or
            // gift window is redrawn.
            case 501:
                updateSeatAdapter();
                updateGuestAdapter();
                updateMessageAdapter();
                refreshGuestWindow();
                refreshGiftWindow();
                break;
        }
    }

    // ----------------------------- On Interface ------------------------------

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.voice_room_info_view) {
            showRoomWindow();
        } else if (id == R.id.voice_room_exit_view) {
            mRoomExitView.setVisibility(View.VISIBLE);
        } else if (id == R.id.voice_room_menu_view) {
            showMenuWindow();
        } else if (id == R.id.voice_room_ranking_btn) {
            Navigation.startVoiceRoomRankingActivity(VoiceLiveRoomActivity.this);
        } else if (id == R.id.voice_room_guest_btn) {
            showGuestWindow();
        } else if (id == R.id.voice_room_message_nav_btn) {
            // Silenced users get a notice instead of the editor. Otherwise the room blocks are
            // hidden first and the panel is shown on the next frame, once the layout change has
            // gone through.
            IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
            if (live != null) {
                if (live.isUserSilent(AppData.getUid())) {
                    showSilentTipDialog(2);
                    return;
                }
                if (mHeaderBlockView != null) {
                    mHeaderBlockView.setVisibility(View.GONE);
                }
                if (mUserBlockView != null) {
                    mUserBlockView.setVisibility(View.GONE);
                }
                if (mSeatBlockView != null) {
                    mSeatBlockView.setVisibility(View.GONE);
                }
                if (mBottomBarView != null) {
                    mBottomBarView.setVisibility(View.GONE);
                }
                if (mRoomMusicView != null) {
                    // INVISIBLE rather than GONE, so the music button still takes up its place in
                    // the layout.
                    mRoomMusicView.setVisibility(View.INVISIBLE);
                }

                if (mChatEditPanel != null) {
                    mChatEditPanel.post(() -> {
                        if (mChatEditPanel != null) {
                            mChatEditPanel.show();
                        }
                    });
                }
            }
        } else if (id == R.id.voice_room_picture_nav_btn) {
            IVoiceLiveRoom model = VoiceLiveManager.getInstance().getLiveRoom();
            if (model != null) {
                // Image sending may require a VIP or user level from the lock config. The send is
                // blocked only when the user is below both. For example, with vip 2 and level 10,
                // a user with vip 0 and level 12 may send.
                JSONObject obj = UserPermission.getLock(1);
                if (obj != null) {
                    int vip = obj.optInt("vip");
                    int level = obj.optInt("level");
                    UserObject user = AppData.getUserModel();
                    if (user.getVip() < vip && user.getLevel() < level) {
                        showToast(StringUtils.format(R.string.voice_room_permission_send_image, level, vip));
                        return;
                    }
                }
                if (model.isUserSilent(AppData.getUid())) {
                    showSilentTipDialog(2);
                    return;
                }
                // Checked after the silence check, with the same key 2 used for text, so images
                // and text share one rate limit.
                if (mFrequent.isFrequent(2)) {
                    showToast(R.string.voice_room_chat_frequent_tip);
                    return;
                }
                Navigation.startMediaGalleryActivity(this, 101, false);
            }
        } else if (id == R.id.voice_room_gift_nav_btn) {
            showGiftWindow();
        } else if (id == R.id.voice_room_packet_nav_btn) {
            Navigation.startVipActivity(VoiceLiveRoomActivity.this);
        } else if (id == R.id.voice_room_share_nav_btn) {
            showShareWindow();
        } else if (id == R.id.voice_room_exit_panel_view) {
            mRoomExitView.setVisibility(View.GONE);
        } else if (id == R.id.voice_room_keep_button_view) {
            // Minimizes the room into a floating window that carries the room id as "rid". The
            // screen finishes only when the window was created, and the room keeps running in the
            // manager.
            VoiceLiveManager.getInstance().onMinimize();
            GlobalWindow window = GlobalWindow.create(this, R.layout.window_voice_room_floating_layout);
            if (window != null) {
                App.addFloatingWindow(this, window);
                Intent intent = new Intent();
                intent.putExtra("rid", mRoomId);
                window.bindData(intent);
                silentlyFinish();
            }
        } else if (id == R.id.voice_room_exit_button_view) {
            mRoomExitView.setVisibility(View.GONE);
            // Leaves the room in the manager before finishing, unlike the keep button, which
            // leaves it running.
            VoiceLiveManager.getInstance().exitLiveRoom();
            smoothFinish();
        } else if (id == R.id.voice_room_follow_btn) {
            showLoadingDialog(R.string.dispose_now);
            VoiceLiveManager.getInstance().followLiveRoom();
        } else if (id == R.id.voice_room_content_view) {
            mChatEditPanel.hide();
        } else if (id == R.id.voice_room_new_message_view) {
            scrollMessageBottom();
        } else if (id == R.id.voice_room_music_btn) {
            showMusicWindow();
        } else if (id == R.id.voice_room_bubble_view) {
            // A tap on the bubble area first closes an open chat editor. Otherwise it releases a
            // bubble.
            if (mChatEditPanel.getVisibility() == View.VISIBLE) {
                mChatEditPanel.hide();
            } else {
                mBubbleEmitter.post();
            }
        }
    }

    /**
     * Same rule as a tap on the bubble view: close the editor if it is open, otherwise release a
     * bubble.
     */
    @Override
    public void onBlankClick() {
        if (mChatEditPanel != null) {
            if (mChatEditPanel.getVisibility() == View.VISIBLE) {
                mChatEditPanel.hide();
            } else {
                mBubbleEmitter.post();
            }
        }
    }

    @Override
    public void onMenuItemClick(int id) {
        // Menu items are matched by their string resource ids. Entries that need room info do
        // nothing while it is missing.
        if (id == R.string.voice_room_menu_setting) {
            Navigation.startVoiceRoomSettingActivity(this, mRoomId);
        } else if (id == R.string.voice_room_menu_member) {
            VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
            if (info != null) {
                Navigation.startVoiceRoomMemberActivity(this, info.getRid(), info.getDecorId(), info.getOwner());
            }
        } else if (id == R.string.voice_room_menu_themes) {
            VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
            if (info != null) {
                Navigation.startVoiceRoomThemesActivity(this, info.getRid(), info.getThemeId());
            }
        } else if (id == R.string.voice_room_menu_upgrade) {
            VoiceRoomInfo info = VoiceLiveManager.getInstance().getRoomInfo();
            if (info != null) {
                Navigation.startUpdateVoiceRoomActivity(this, info.getRid(), info.getDecorId());
            }
        } else if (id == R.string.voice_room_menu_sound_off) {
            // The sound on and off items call disableAudio. The mute mark then follows once the
            // audio-state event redraws it.
            IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
            if (live != null) {
                live.disableAudio(true);
            }
        } else if (id == R.string.voice_room_menu_sound_on) {
            IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
            if (live != null) {
                live.disableAudio(false);
            }
        }
    }

    @Override
    public void onSendTextMessage(String text) {
        // The rate limit is checked before the silence state. Sending goes through the room, and
        // the message comes back through the message event.
        if (mFrequent.isFrequent(2)) {
            showToast(R.string.voice_room_chat_frequent_tip);
            return;
        }
        IVoiceLiveRoom model = VoiceLiveManager.getInstance().getLiveRoom();
        if (model != null) {
            if (model.isUserSilent(AppData.getUid())) {
                showSilentTipDialog(2);
                return;
            }
            model.sendTextMessage(text);
        }
    }

    @Override
    public void onKeyboardShow() {
        scrollMessageBottom();
    }

    @Override
    public void onKeyboardHide() {
        // Restores every block hidden when the editor opened, and returns the list to the newest
        // message.
        scrollMessageBottom();
        mHeaderBlockView.setVisibility(View.VISIBLE);
        mUserBlockView.setVisibility(View.VISIBLE);
        mSeatBlockView.setVisibility(View.VISIBLE);
        mBottomBarView.setVisibility(View.VISIBLE);
        mRoomMusicView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAction(int id, int position, View view, Object... obj) {
        // Action ids from the message adapter: 1 copy text, 2 open the sender's card, 3 open an
        // image, 4 close the editor. Position-based actions check bounds first, because the list
        // may have changed since the view was bound.
        switch (id) {
            case 1:
                if (position >= 0 && position < mMessageAdapter.getItemCount()) {
                    showCopyDialog(mMessageAdapter.getItem(position).getContent());
                }
                break;
            case 2: {
                if (position >= 0 && position < mMessageAdapter.getItemCount()) {
                    showUserWindow(mMessageAdapter.getItem(position).getFrom());
                }
                break;
            }
            case 4: {
                if (mChatEditPanel.getVisibility() == View.VISIBLE) {
                    mChatEditPanel.hide();
                }
                break;
            }
            case 3: {
                if (position >= 0 && position < mMessageAdapter.getItemCount()) {
                    // obj[0] must be the tapped image view. Its rect, with the width and height
                    // from the message's extend JSON, sets up the image viewer transition.
                    Rect rect = ViewTools.getViewRect((View) obj[0]);
                    VoiceLiveMessage msg = mMessageAdapter.getItem(position);
                    int width = JsonUtils.getInt(msg.getExtend(), "width");
                    int height = JsonUtils.getInt(msg.getExtend(), "height");
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfo.setType(1);
                    mediaInfo.setWidth(width);
                    mediaInfo.setHeight(height);
                    mediaInfo.setUrl(msg.getContent());
                    Navigation.startMediaDisplayActivity(this, "_256x256", rect, mediaInfo);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Finishes the seat tap that was stopped by the permission check, using the seat
            // stored in mSeatId.
            case 1013: {
                if (Permissions.granted(grantResults)) {
                    VoiceLiveManager.getInstance().onTakeSeat(mSeatId);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK && data != null) {
                    // Only the first selected image is sent, even when the gallery returns
                    // several.
                    final ArrayList<MediaInfo> mediaInfos =
                            (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
                    if (mediaInfos != null && !mediaInfos.isEmpty()) {
                        IVoiceLiveRoom model = VoiceLiveManager.getInstance().getLiveRoom();
                        if (model != null) {
                            model.sendImageMessage(mediaInfos.get(0));
                        }
                    }
                }
                break;
            case 207:
                if (resultCode == RESULT_OK) {
                    IVoiceLiveRoom live = VoiceLiveManager.getInstance().getLiveRoom();
                    if (live != null) {
                        // The music list returned OK, so playback starts. The window is refreshed
                        // only when it is open.
                        live.startPlayMusic();
                        if (mMusicWindow != null && mMusicWindow.isShowing()) {
                            mMusicWindow.updateMusicInfo();
                            mMusicWindow.updateMusicState();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the chat editor first. Otherwise it toggles the exit panel. While
        // mRoomExitView exists, back never reaches super, so leaving the room always goes through
        // the panel.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mChatEditPanel != null) {
                if (mChatEditPanel.getVisibility() == View.VISIBLE) {
                    mChatEditPanel.hide();
                    return true;
                }
            }
            if (mRoomExitView != null) {
                if (mRoomExitView.getVisibility() == View.VISIBLE) {
                    mRoomExitView.setVisibility(View.GONE);
                    return true;
                } else {
                    mRoomExitView.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Every window and dialog is dismissed and set to null before unregistering from EventBus,
        // so no window outlives the Activity.
        dismissShareWindow();
        dismissMenuWindow();
        dismissGiftWindow();
        dismissGuestWindow();
        dismissRoomWindow();
        dismissMusicWindow();
        dismissUserWindow();
        dismissCopyDialog();
        dismissPromptDialog();
        dismissCommonDialog();

        mMessageAdapter = null;
        mGuestAdapter = null;
        mSeatAdapter = null;
        EventBus.getDefault().unregister(this);
        System.gc();
        super.onDestroy();
    }

}
