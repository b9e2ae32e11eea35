/*
 * Binds one room row: icon, title with owner, level, tag, flag, description and member count. A
 * tap on the row is reported to the fragment as action 3, carrying the bound room. The playing
 * animation is started once when the holder is created and keeps running across rebinds.
 */
package com.zennono.hula.live.voiceLive.list;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

public class VoiceRoomListItemViewHolder
        extends BaseViewHolder<ViewData<RoomObject>> implements View.OnClickListener {

    private ImageView mIconView;
    private ImageView mLevelView;
    private TextView mTitleView;
    private ImageView mFlagView;
    private TextView mTagView;
    private TextView mDescView;
    private TextView mMemberView;
    /**
     * Holds the room from the last bind; the click handler sends it, so it is null only if the row
     * is tapped before any bind.
     */
    private RoomObject mRoom;

    public VoiceRoomListItemViewHolder(View itemView, SimpleViewListener simpleViewListener) {
        super(itemView, simpleViewListener);
        itemView.setOnClickListener(this);

        mIconView = itemView.findViewById(R.id.voice_room_item_icon_iv);
        mLevelView = itemView.findViewById(R.id.voice_room_item_level_iv);
        mTitleView = itemView.findViewById(R.id.voice_room_item_title_tv);
        mFlagView = itemView.findViewById(R.id.voice_room_item_flag_tv);
        mTagView = itemView.findViewById(R.id.voice_room_item_tag_tv);
        mDescView = itemView.findViewById(R.id.voice_room_item_desc_tv);
        mMemberView = itemView.findViewById(R.id.voice_room_item_member_tv);

        View playingView = itemView.findViewById(R.id.voice_room_item_playing_view);
        // The background must be an AnimationDrawable for this cast to work; it is started here
        // rather than in bind, so recycling the holder does not restart it.
        AnimationDrawable background = (AnimationDrawable) playingView.getBackground();
        background.start();
    }

    @Override
    public void bind(ViewData<RoomObject> data, int position) {
        mRoom = data.getData();

        ImageLoader.loadLive(getContext(), mRoom.getIcon(), "_256x256", mIconView);

        VoiceRoomViews.setVoiceRoomTitle(mTitleView, mRoom.getOwner(), mRoom.getTitle());
        VoiceRoomViews.setVoiceRoomLevel(mLevelView, mRoom.getDecorId());
        VoiceRoomViews.setVoiceRoomTag(mTagView, mRoom.getTag());
        VoiceRoomViews.setVoiceRoomFlag(mFlagView, mRoom.getCode());
        mDescView.setText(mRoom.getContent());
        // Converted to a String because setText with an int would be read as a resource id.
        mMemberView.setText(String.valueOf(mRoom.getPeople()));
    }

    @Override
    public void onClick(View v) {
        // The fragment's handler for action 3 checks the room for null before entering it.
        onViewAction(3, mRoom);
    }
}
