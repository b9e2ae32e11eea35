/*
 * Shows the three ranking cards at the top of the lobby from a map keyed 0, 1 and 2. Card images
 * and titles are set once in the constructor. bind fills each card's avatar strip from the
 * matching list: room icons come from the room cache for key 0, and user avatars come from the
 * user cache for keys 1 and 2. A tap on a card is sent to the fragment as action 1 with the card's
 * key, and the fragment opens the ranking screen at that index.
 */
package com.zennono.hula.live.voiceLive.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.RankingItemData;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.live.R;

import java.util.List;
import java.util.Map;

public class VoiceRoomListTopsViewHolder
        extends BaseViewHolder<ViewData<Map<Integer, List<RankingItemData>>>> implements View.OnClickListener {

    /**
     * Cards 1, 2 and 3 are tied to keys 0, 1 and 2, both in bind and in onClick.
     */
    private ViewGroup mCardView1, mCardView2, mCardView3;

    public VoiceRoomListTopsViewHolder(View itemView, SimpleViewListener simpleViewListener) {
        super(itemView, simpleViewListener);

        mCardView1 = itemView.findViewById(R.id.item_lobby_ranking_card_view1);
        mCardView2 = itemView.findViewById(R.id.item_lobby_ranking_card_view2);
        mCardView3 = itemView.findViewById(R.id.item_lobby_ranking_card_view3);

        // Each card must contain views with the same ids, because the icon and type text are
        // looked up inside each card.
        mCardView1.setBackgroundResource(R.drawable.ranking_card_background1);
        mCardView2.setBackgroundResource(R.drawable.ranking_card_background2);
        mCardView3.setBackgroundResource(R.drawable.ranking_card_background3);

        ImageView imageView1 = mCardView1.findViewById(R.id.lobby_ranking_card_icon_iv);
        ImageView imageView2 = mCardView2.findViewById(R.id.lobby_ranking_card_icon_iv);
        ImageView imageView3 = mCardView3.findViewById(R.id.lobby_ranking_card_icon_iv);
        TextView textView1 = mCardView1.findViewById(R.id.lobby_ranking_card_type_tv);
        TextView textView2 = mCardView2.findViewById(R.id.lobby_ranking_card_type_tv);
        TextView textView3 = mCardView3.findViewById(R.id.lobby_ranking_card_type_tv);

        imageView1.setImageResource(R.drawable.icon_type_ranking_1);
        imageView2.setImageResource(R.drawable.icon_type_ranking_2);
        imageView3.setImageResource(R.drawable.icon_type_ranking_3);
        textView1.setText(R.string.ranking_room_title);
        textView2.setText(R.string.ranking_sent_title);
        textView3.setText(R.string.ranking_receive_title);

        mCardView1.setOnClickListener(this);
        mCardView2.setOnClickListener(this);
        mCardView3.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<Map<Integer, List<RankingItemData>>> data, int position) {
        Map<Integer, List<RankingItemData>> rankingMap = data.getData();
        if (rankingMap == null) {
            // INVISIBLE keeps the space of all three cards while the ranking data is absent, so
            // the row keeps its height.
            mCardView1.setVisibility(View.INVISIBLE);
            mCardView2.setVisibility(View.INVISIBLE);
            mCardView3.setVisibility(View.INVISIBLE);
        } else {
            updateCardView(mCardView1, getList(rankingMap, 0), 0);
            updateCardView(mCardView2, getList(rankingMap, 1), 1);
            updateCardView(mCardView3, getList(rankingMap, 2), 2);
        }
    }

    private List<RankingItemData> getList(Map<Integer, List<RankingItemData>> rankingMap, int i) {
        // A missing key and a key mapped to null both give null; the card then hides only its
        // avatar strip.
        if (rankingMap.containsKey(i)) {
            return rankingMap.get(i);
        }
        return null;
    }

    private void updateCardView(ViewGroup cardView, List<RankingItemData> rankList, int type) {
        // Made visible again because the holder may earlier have been bound with a null map.
        cardView.setVisibility(View.VISIBLE);
        ViewGroup contentView = cardView.findViewById(R.id.lobby_ranking_card_group_view);
        // The strip uses GONE, so a card shrinks when its list is absent, unlike the INVISIBLE
        // cards above.
        if (rankList != null) {
            contentView.setVisibility(View.VISIBLE);
            this.updateChildView(contentView, rankList, type);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    private void updateChildView(ViewGroup contentView, List<RankingItemData> rankList, int type) {
        // The number of avatars shown is the smaller of the strip's child count and the list size.
        // For example, 3 children and 2 items show two avatars and leave the third invisible,
        // while 5 items use only the first 3. Every child of the strip must be an ImageView.
        int childCount = contentView.getChildCount();
        int limit = rankList.size();
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) contentView.getChildAt(i);
            if (i < limit) {
                imageView.setVisibility(View.VISIBLE);
                RankingItemData data = rankList.get(i);

                if (type == 0) {
                    // When the room or user is not cached, a null url goes to the loader; the
                    // fragment's checkRankingList checks these same ids against the caches and
                    // refreshes this block when it reports a change.
                    RoomObject room = Cache.getRoomRepository().get(data.getRid());
                    String url = room == null ? null : room.getIcon();
                    ImageLoader.loadSmall(getContext(), url, imageView);
                } else {
                    UserObject user = Cache.getUserRepository().get(data.getUid());
                    String url = user == null ? null : user.getAvatarUrl();
                    ImageLoader.loadSmall(getContext(), url, imageView);
                }
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cards are told apart by view id, so the three cards must keep their distinct ids.
        if (v.getId() == R.id.item_lobby_ranking_card_view1) {
            onViewAction(1, 0);
        } else if (v.getId() == R.id.item_lobby_ranking_card_view2) {
            onViewAction(1, 1);
        } else if (v.getId() == R.id.item_lobby_ranking_card_view3) {
            onViewAction(1, 2);
        }
    }
}
