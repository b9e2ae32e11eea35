/*
 * Builds a sectioned explore list on top of the base view adapter: a title and a ranking block, a
 * title and a tag block, then room rows. initData must run first, because updateRankList,
 * updateLiveTag and refreshRankBlock look up their row by section key and view type, and they do
 * nothing when findIndex returns a negative index. Room rows are appended under the ROOM key, and
 * when first is true the existing room rows are cleared before new ones are added. The view type
 * picks the layout and holder, and every holder gets the shared listener.
 */
package com.zennono.hula.live.voiceLive.list;

import static com.zennono.hula.live.voiceLive.list.VoiceRoomExplore.ROOM;
import static com.zennono.hula.live.voiceLive.list.VoiceRoomExplore.TAGS;
import static com.zennono.hula.live.voiceLive.list.VoiceRoomExplore.TOPS;
import static com.zennono.hula.live.voiceLive.list.VoiceRoomExplore.TYPE_ROOM;
import static com.zennono.hula.live.voiceLive.list.VoiceRoomExplore.TYPE_TAGS;
import static com.zennono.hula.live.voiceLive.list.VoiceRoomExplore.TYPE_TITLE;
import static com.zennono.hula.live.voiceLive.list.VoiceRoomExplore.TYPE_TOPS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.live.R;

import java.util.List;
import java.util.Map;

public class VoiceRoomListAdapter2 extends BaseViewAdapter<BaseViewHolder<ViewData>> {

  public VoiceRoomListAdapter2(Context context, SimpleViewListener listener) {
    super(context, listener);
  }

  public void initData() {
    // The title rows carry 1 and 2 as data, the same values as TITLE_TOPS and TITLE_TAGS.
    addItem(new ViewData(1, TYPE_TITLE, TOPS));
    addItem(new ViewData(ViewData.holder(), TYPE_TOPS, TOPS));
    addItem(new ViewData(2, TYPE_TITLE, TAGS));
    // The tag row starts with null data and gets a value only through updateLiveTag.
    addItem(new ViewData(null, TYPE_TAGS, TAGS));
  }

  public void updateRankList(Map<Integer, List<RankingItemData>> map) {
    int index = findIndex(TOPS, TYPE_TOPS);
    if (index >= 0) {
      // Replaces the block's data with the whole map and rebinds only that one row.
      getItem(index).setData(map);
      notifyItemChanged(index);
    }
  }

  public void updateLiveTag(int tid) {
    int index = findIndex(TAGS, TYPE_TAGS);
    if (index >= 0) {
      // The tag row's data becomes a single tag id, replacing the null set in initData.
      getItem(index).setData(tid);
      notifyItemChanged(index);
    }
  }

  public void setRoomList(boolean first, List<RoomObject> list) {
    if (first) {
      // Only rows of TYPE_ROOM are cleared, so the title, ranking and tag rows stay in place.
      clearList(TYPE_ROOM);
    }
    if (list != null && !list.isEmpty()) {
      for (RoomObject room : list) {
        addItem(new ViewData(room, TYPE_ROOM, ROOM));
      }
    }
  }

  public void refreshRankBlock() {
    // Rebinds the ranking row with the data it already holds, without changing it.
    int index = findIndex(TOPS, TYPE_TOPS);
    if (index >= 0) {
      notifyItemChanged(index);
    }
  }

  @Override
  public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder holder;
    LayoutInflater li = LayoutInflater.from(parent.getContext());
    switch (viewType) {
      case TYPE_TITLE:
        View v1 = li.inflate(R.layout.item_voice_room_list_title_layout, parent, false);
        holder = new VoiceRoomListTitleViewHolder(v1, mListener);
        break;
      case TYPE_TOPS:
        View v2 = li.inflate(R.layout.item_voice_room_list_tops_layout, parent, false);
        holder = new VoiceRoomListTopsViewHolder(v2, mListener);
        break;
      case TYPE_TAGS:
        View v3 = li.inflate(R.layout.item_voice_room_list_tags_layout, parent, false);
        holder = new VoiceRoomListTagsViewHolder(v3, mListener);
        break;
      // Any type not listed above, TYPE_ROOM included, gets the room item layout and holder.
      default:
        View v = li.inflate(R.layout.item_voice_room_item_layout, parent, false);
        holder = new VoiceRoomListItemViewHolder(v, mListener);
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
    holder.bind(getItem(position), position);
  }
}
