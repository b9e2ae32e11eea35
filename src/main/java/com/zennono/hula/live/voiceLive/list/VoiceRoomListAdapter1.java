/*
 * Binds a list of rooms behind one header entry. updateList resets the list to a placeholder
 * RoomObject at index 0 followed by the rooms, and addList appends another page. Neither method
 * notifies, so the caller must call notifyDataSetChanged. Position 0 always gets the header view
 * type and holder, which binds nothing, and every other position gets a room card. Both holders
 * report clicks as adapter positions to the one listener, so the listener tells the header from a
 * room by position alone.
 */
package com.zennono.hula.live.voiceLive.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.live.R;
import com.zennono.hula.live.voiceLive.tools.VoiceRoomViews;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomListAdapter1 extends RecyclerView.Adapter<BaseViewHolder<RoomObject>> {

  private Context mContext;
  /**
   * After updateList, index 0 is the header placeholder. If addList were called before any
   * updateList, the first room would land at index 0 and be drawn as the header.
   */
  private List<RoomObject> mDataList;
  private SimpleOnItemClickListener mListener;

  public VoiceRoomListAdapter1(Context context, SimpleOnItemClickListener listener) {
    mContext = context;
    mListener = listener;
    mDataList = new ArrayList<>();
  }

  public void updateList(List<RoomObject> list) {
    mDataList.clear();
    // This empty RoomObject only reserves the header slot, since the header holder's bind ignores
    // its data.
    mDataList.add(new RoomObject());
    addList(list);
  }

  public void addList(List<RoomObject> list) {
    // A null or empty page is ignored, so a refresh that returns nothing leaves only the header.
    if (list != null && !list.isEmpty()) {
      mDataList.addAll(list);
    }
  }

  @Override
  public BaseViewHolder<RoomObject> onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflates with the context given to the constructor, not the parent's context.
    LayoutInflater li = LayoutInflater.from(mContext);
    if (viewType == 0) {
      View v = li.inflate(R.layout.item_voice_room_self_layout, parent, false);
      return new VoiceRoomHeaderViewHolder(v);
    } else {
      View v = li.inflate(R.layout.item_voice_room_item_layout2, parent, false);
      return new VoiceRoomItemViewHolder(v);
    }
  }

  @Override
  public void onBindViewHolder(BaseViewHolder<RoomObject> holder, int position) {
    holder.bind(getItem(position), position);
  }

  @Override
  public int getItemCount() {
    return mDataList.size();
  }

  public RoomObject getItem(int position) {
    return mDataList.get(position);
  }

  @Override
  public int getItemViewType(int position) {
    int type;
    // The view type depends only on position: 0 gives the header and anything else gives a room
    // card.
    if (position == 0) {
      type = 0;
    } else {
      type = 1;
    }
    return type;
  }

  public class VoiceRoomHeaderViewHolder extends BaseViewHolder<RoomObject>
          implements View.OnClickListener {

    VoiceRoomHeaderViewHolder(View view) {
      super(view);
      view.setOnClickListener(this);
    }

    @Override
    public void bind(RoomObject data, int position) {

    }

    @Override
    public void onClick(View v) {
      if (mListener != null) {
        mListener.onItemClick(getAdapterPosition());
      }
    }
  }

  public class VoiceRoomItemViewHolder extends BaseViewHolder<RoomObject>
          implements View.OnClickListener {

    private ImageView mIconView, mLevelView, mFlagView;
    private TextView mTitleView, mTagView, mMemberView;

    VoiceRoomItemViewHolder(View view) {
      super(view);
      view.setOnClickListener(this);
      mIconView = view.findViewById(R.id.voice_room_item_icon_iv);
      mLevelView = view.findViewById(R.id.voice_room_item_level_iv);
      mTitleView = view.findViewById(R.id.voice_room_item_title_tv);
      mFlagView = view.findViewById(R.id.voice_room_item_flag_tv);
      mTagView = view.findViewById(R.id.voice_room_item_tag_tv);
      mMemberView = view.findViewById(R.id.voice_room_item_member_tv);
    }

    @Override
    public void bind(RoomObject data, int position) {
      // The suffix is passed to the loader together with the room icon.
      ImageLoader.loadLive(getContext(), data.getIcon(), "_256x256", mIconView);
      VoiceRoomViews.setVoiceRoomTitle(mTitleView, data.getOwner(), data.getTitle());
      VoiceRoomViews.setVoiceRoomLevel(mLevelView, data.getDecorId());
      VoiceRoomViews.setVoiceRoomTag(mTagView, data.getTag());
      VoiceRoomViews.setVoiceRoomFlag(mFlagView, data.getCode());
      // Shows the people count as a plain number.
      mMemberView.setText(String.valueOf(data.getPeople()));
    }

    @Override
    public void onClick(View v) {
      if (mListener != null) {
        mListener.onItemClick(getAdapterPosition());
      }
    }
  }
}
