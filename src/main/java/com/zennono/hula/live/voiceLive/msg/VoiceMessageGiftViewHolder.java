/*
 * Renders one gift message row in the voice-room chat: the sender's avatar, styled name, medal and
 * room ranking, the gift's recipient, the gift icon and the gift count. Sender data comes from the
 * shared user cache. When the sender is not cached, the row shows placeholders and asks the cache
 * to update that user. The gift id and count are read from the message content JSON, and the icon
 * from the item database. Taps go to the listener as action 2 for the avatar and action 4 for
 * anything else in the row.
 */
package com.zennono.hula.live.voiceLive.msg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.IVoiceLiveRoom;
import com.zennono.hula.live.voiceLive.VoiceLiveManager;
import com.zennono.hula.live.voiceLive.VoiceLiveMessage;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import org.json.JSONObject;

public class VoiceMessageGiftViewHolder extends BaseViewHolder<VoiceLiveMessage> implements View.OnClickListener {
    private ImageView mAvatarView;
    private TextView mTitleView;
    private TextView mTargetView;
    private ImageView mGiftView;
    private TextView mNumberView;
    private TextView mRankTextView;
    private ImageView mMedalView;
    private View mRankView;

    /**
     * Finds each subview once. Both the avatar and the whole row use this holder as their click
     * listener, and onClick tells them apart by view id.
     */
    public VoiceMessageGiftViewHolder(View itemView, SimpleViewListener mListener) {
        super(itemView, mListener);
        mAvatarView = itemView.findViewById(R.id.voice_room_msg_avatar_view);
        mTitleView = itemView.findViewById(R.id.voice_room_msg_title_view);
        mMedalView = itemView.findViewById(R.id.voice_room_msg_medal_view);
        mRankView = itemView.findViewById(R.id.voice_room_msg_ranking_view);
        mRankTextView = itemView.findViewById(R.id.voice_room_msg_ranking_tv);
        mTargetView = itemView.findViewById(R.id.voice_room_gift_msg_target_tv);
        mGiftView = itemView.findViewById(R.id.voice_room_gift_msg_image_iv);
        mNumberView = itemView.findViewById(R.id.voice_room_gift_msg_number_iv);

        mAvatarView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(VoiceLiveMessage data, int position) {
        UserRepository mUserRepository = Cache.getUserRepository();
        UserObject sender = mUserRepository.get(data.getFrom());
        // Each branch writes the avatar, name, medal and rank views, so a recycled holder does not
        // keep these from the previous row.
        if (sender != null) {
            ImageLoader.loadNormal(getContext(), sender.getAvatarUrl(), mAvatarView);
            VoiceRoomViews.setVoiceRoomUserVipName(mTitleView, sender);
            VoiceRoomViews.setVoiceRoomUserMedal(mMedalView, sender.getVip());
            IVoiceLiveRoom liveRoom = VoiceLiveManager.getInstance().getLiveRoom();
            // No active room counts as rank 0. A rank of 0 or below hides the rank badge, while
            // rank 3, for example, shows "3".
            int rank = liveRoom == null ? 0 : liveRoom.getUserRanking(data.getFrom());
            mRankTextView.setText(String.valueOf(rank));
            mRankView.setVisibility(rank <= 0 ? View.GONE : View.VISIBLE);
        } else {
            ImageLoader.loadDefaultAvatar(getContext(), mAvatarView);
            mTitleView.setText("");
            mMedalView.setVisibility(View.GONE);
            mRankView.setVisibility(View.GONE);
            // Unknown sender: after the placeholders are set, the cache is asked to update this
            // user id.
            mUserRepository.update(data.getFrom());
        }

        // A missing or non-positive target clears the target text.
        int target = JsonUtils.getInt(data.getExtend(), "target");
        if (target > 0) {
            mTargetView.setText(Users.getName(target));
        } else {
            mTargetView.setText("");
        }

        // The content JSON is read for "iid" (item id) and "count". optInt yields 0 for a missing
        // key, so a missing count is formatted as 0.
        JSONObject obj = JsonUtils.toJsonObj(data.getContent());
        if (obj != null) {
            int item = obj.optInt("iid");
            int count = obj.optInt("count");
            Item info = ItemDBManager.getInstance().getItem(item);
            // An item missing from the database leaves the gift image as it is. Only the
            // unparseable-content branch clears it.
            if (info != null) {
                ImageLoader.load(getContext(), info.getIcon("icon1"), "_256x256", mGiftView);
            }
            mNumberView.setText(StringUtils.format(R.string.number_content, count));
        } else {
            ImageLoader.clear(getContext(), mGiftView);
            mNumberView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voice_room_msg_avatar_view) {
            onViewAction(2);
        } else {
            onViewAction(4);
        }
    }
}
