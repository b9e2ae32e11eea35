/*
 * Profile card for one user inside the voice room, built on VoiceRoomWindow. updateInfo sets the
 * target id, fills the card from the user cache and decides which action buttons apply. It also
 * requests a cache refresh and the user's room role, and both answer asynchronously. Visibility
 * depends on whether the user is the viewer, a friend, seated, and how the viewer's role compares
 * with theirs. Taps are forwarded to WindowListener; the header view closes the card.
 */
package com.zennono.hula.live.voiceLive.window;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Relation;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceRoomApi;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

public class VoiceRoomUserWindow extends VoiceRoomWindow implements View.OnClickListener {

    private RoundedImageView mAvatarView;

    private ImageView mVehicleView;

    private View mBorderView;

    private ImageView mVipHeadView;

    private ImageView mVipBorderView;

    private TextView mNameView;

    private ImageView mRoleImageView;

    private TextView mRoleTextView;

    private TextView mUnionIdView;

    private TextView mUserLevelView;

    private View mActionView;

    private View mActionGiftView;

    private View mActionFriendsView;

    private View mActionChatView;

    private View mActionMuteView;

    private View mOperationView;

    private ImageView mTakeSeatView;

    private ImageView mLeaveSeatView;

    private ImageView mMuteAudioView;

    private ImageView mKickOutView;

    private View mAristocracyView;

    private WindowListener mListener;

    /**
     * Id of the user currently shown. Asynchronous results are checked against it or read from it,
     * so they always apply to the latest target.
     */
    private int mUserId;

    public VoiceRoomUserWindow(Context context) {
        super(context, R.layout.window_voice_room_user_layout);
        mAvatarView = (RoundedImageView) findView(R.id.voice_room_user_icon_iv);
        mVehicleView = (ImageView) findView(R.id.voice_room_ribbon_vehicle_iv);
        mBorderView = findView(R.id.voice_room_user_simple_border_iv);
        mVipHeadView = (ImageView) findView(R.id.voice_room_user_vip_head_iv);
        mVipBorderView = (ImageView) findView(R.id.voice_room_user_vip_border_iv);
        mNameView = (TextView) findView(R.id.voice_room_user_name_tv);
        mRoleImageView = (ImageView) findView(R.id.voice_room_user_role_iv);
        mRoleTextView = (TextView) findView(R.id.voice_room_user_role_tv);
        mUnionIdView = (TextView) findView(R.id.voice_room_union_id_tv);
        mUserLevelView = (TextView) findView(R.id.voice_room_user_level_tv);
        mActionView = findView(R.id.voice_room_action_view);
        mActionGiftView = findView(R.id.voice_room_action_gift_view);
        mActionFriendsView = findView(R.id.voice_room_action_friends_view);
        mActionChatView = findView(R.id.voice_room_action_chat_view);
        mActionMuteView = findView(R.id.voice_room_action_mute_view);
        mOperationView = findView(R.id.voice_room_operation_view);
        mTakeSeatView = (ImageView) findView(R.id.voice_room_operation_take_seat_iv);
        mLeaveSeatView = (ImageView) findView(R.id.voice_room_operation_leave_seat_iv);
        mMuteAudioView = (ImageView) findView(R.id.voice_room_operation_mute_audio_iv);
        mKickOutView = (ImageView) findView(R.id.voice_room_operation_kick_out_iv);
        mAristocracyView = findView(R.id.voice_room_user_aristocracy_tv);
        // 初始化事件
        findView(R.id.voice_room_user_header_view).setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mActionGiftView.setOnClickListener(this);
        mActionFriendsView.setOnClickListener(this);
        mActionChatView.setOnClickListener(this);
        mActionMuteView.setOnClickListener(this);
        mTakeSeatView.setOnClickListener(this);
        mLeaveSeatView.setOnClickListener(this);
        mMuteAudioView.setOnClickListener(this);
        mKickOutView.setOnClickListener(this);
        mAristocracyView.setOnClickListener(this);
    }

    private void updateUserInfo() {
        // When the cache has no entry for the user, the views keep whatever they showed before.
        UserObject userObject = Cache.getUserRepository().get(mUserId);
        if (userObject != null) {
            ImageLoader.loadMedium(getContext(), userObject.getAvatarUrl(), mAvatarView);
            mNameView.setText(Users.getName(userObject));
            mUnionIdView.setText(StringUtils.format(R.string.user_union_id, userObject.getUnionId()));
            mUserLevelView.setText(StringUtils.format(R.string.level_number, userObject.getLevel()));
            // The aristocracy entry appears only for a vip value above 0.
            mAristocracyView.setVisibility(userObject.getVip() > 0 ? View.VISIBLE : View.GONE);
            VoiceRoomViews.setVoiceRoomUserVehicle(mVehicleView, userObject.getVip());
            VoiceRoomViews.setVoiceRoomUserBorder(mAvatarView, mVipHeadView, mVipBorderView,
                    mBorderView, userObject.getVip());
            VoiceRoomViews.setVoiceRoomUserGender(mNameView, userObject.getSex(), 4);
        }
    }

    private void updateActionState() {
        // For the viewer's own card the whole action row is hidden.
        if (mUserId == AppData.getUid()) {
            mActionView.setVisibility(View.GONE);
        } else {
            mActionView.setVisibility(View.VISIBLE);
            // Friends get the chat entry; everyone else gets the add-friend entry instead.
            if (Relation.isFriend(mUserId)) {
                mActionFriendsView.setVisibility(View.GONE);
                mActionChatView.setVisibility(View.VISIBLE);
            } else {
                mActionFriendsView.setVisibility(View.VISIBLE);
                mActionChatView.setVisibility(View.GONE);
            }
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            if (liveRoom != null) {
                // The mute action is shown only for a seat number above 0. Without a room, its
                // visibility is left as it was.
                int seat = liveRoom.getUserSeat(mUserId);
                if (seat > 0) {
                    mActionMuteView.setVisibility(View.VISIBLE);
                } else {
                    mActionMuteView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void updateInfo(int userId) {
        // The id is stored first because both update methods read mUserId rather than a parameter.
        mUserId = userId;
        updateUserInfo();
        updateActionState();
        // The refreshed cache entry triggers a redraw. updateUserInfo reads mUserId when the
        // callback runs, so it draws whichever user is current at that time.
        Cache.getUserRepository().update(userObject -> {
            if (userObject != null) {
                updateUserInfo();
            }
        }, mUserId);
        // The role reply is ignored if the card has switched to another user since the request, so
        // a slow answer cannot overwrite the new user's role. The error argument is not examined.
        VoiceRoomApi.getUserRole((e, role) -> {
            if (userId == mUserId) {
                updateRole(role);
            }
        }, userId);
    }

    private void updateRole(int role) {
        VoiceRoomViews.setVoiceRoomUserRole(mRoleImageView, mRoleTextView, role);
        IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
        if (liveRoom != null) {
            int selfRole = liveRoom.getSelfRole();
            // Viewers with role 0 or 4 and above never see operations. Otherwise operations appear
            // when the target's role is 0 or less, or when the viewer's number is smaller. For
            // example, viewer 1 and target 3 shows them, viewer 2 and target 2 hides them, and
            // viewer 3 and target 0 shows them. Without a room, the row keeps its previous
            // visibility.
            if (selfRole == 0 || selfRole >= 4) {
                mOperationView.setVisibility(View.GONE);
            } else {
                if (role <= 0 || selfRole < role) {
                    mOperationView.setVisibility(View.VISIBLE);
                } else {
                    mOperationView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the header closes the card; every other view only notifies the listener and
        // leaves the card open.
        if (id == R.id.voice_room_user_header_view) {
            dismiss();
        } else if (id == R.id.voice_room_action_gift_view) {
            if (mListener != null) {
                mListener.onActionGiftViewClick();
            }
        } else if (id == R.id.voice_room_action_friends_view) {
            if (mListener != null) {
                mListener.onActionFriendsViewClick();
            }
        } else if (id == R.id.voice_room_action_chat_view) {
            if (mListener != null) {
                mListener.onActionChatViewClick();
            }
        } else if (id == R.id.voice_room_action_mute_view) {
            if (mListener != null) {
                mListener.onActionMuteViewClick();
            }
        } else if (id == R.id.voice_room_operation_take_seat_iv) {
            if (mListener != null) {
                mListener.onOperationTakeSeat();
            }
        } else if (id == R.id.voice_room_operation_leave_seat_iv) {
            if (mListener != null) {
                mListener.onOperationLeftSeat();
            }
        } else if (id == R.id.voice_room_operation_mute_audio_iv) {
            if (mListener != null) {
                mListener.onOperationMuteAudio();
            }
        } else if (id == R.id.voice_room_operation_kick_out_iv) {
            if (mListener != null) {
                mListener.onOperationKickOut();
            }
        } else if (id == R.id.voice_room_user_icon_iv) {
            if (mListener != null) {
                mListener.onAvatarViewClick();
            }
        } else if (id == R.id.voice_room_user_aristocracy_tv) {
            if (mListener != null) {
                mListener.onAristocracyViewClick();
            }
        }
    }

    /**
     * Replaces any earlier listener; with null, taps other than the header do nothing.
     */
    public void setListener(WindowListener listener) {
        this.mListener = listener;
    }

    public interface WindowListener {

        void onActionGiftViewClick();

        void onActionFriendsViewClick();

        void onActionChatViewClick();

        void onActionMuteViewClick();

        void onOperationTakeSeat();

        void onOperationLeftSeat();

        void onOperationMuteAudio();

        void onOperationKickOut();

        void onAvatarViewClick();

        void onAristocracyViewClick();

    }

}
