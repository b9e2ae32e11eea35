/*
 * Shows a horizontal strip of players inside one row of the game info list. The outer holder sets
 * up a RecyclerView with a horizontal linear layout, spacing between items and an inner adapter.
 * On each bind it hands the adapter the row's player list. Each inner item fills its avatar and
 * name from the user cache by uid. A tap goes from the inner item holder to the adapter's
 * listener, which is the outer holder, and that holder sends the player's uid to the view listener
 * with the player click action.
 */
package com.zennono.hula.lobby.info;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.PlayerData;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.lobby.R;

import java.util.List;

public class GamePlayerViewHolder extends BaseViewHolder<ViewData<List<PlayerData>>>
        implements SimpleOnItemClickListener {

    private RecyclerView mRecyclerView;

    private GamePlayerItemAdapter mAdapter;

    public GamePlayerViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);

        mRecyclerView = itemView.findViewById(R.id.game_info_player_list_view);

        // Fixed size tells the RecyclerView that changes to its content do not change its own
        // size, so it can skip some layout passes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // 6 dp is converted to pixels for the current screen; at a density of 2.0 that is 12 px.
        int spacing = ScreenUtils.dipToPx(getContext(), 6.0F);

        SpacingDecoration decoration = new SpacingDecoration(spacing, 0);

        mRecyclerView.addItemDecoration(decoration);

        // The holder itself is the item click listener, and this is the adapter's only link back
        // to it.
        mAdapter = new GamePlayerItemAdapter(this);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bind(ViewData<List<PlayerData>> data, int position) {
        // The adapter keeps the given list, then every item is redrawn.
        mAdapter.updateList(data.getData());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // getAdapterPosition returns RecyclerView.NO_POSITION, which is -1, when the item has no
        // current adapter position, so such taps are ignored.
        if (position >= 0) {
            PlayerData item = mAdapter.getItem(position);
            if (item != null) {
                onViewAction(GameInfo.ACTION_GAME_PLAYER_ITEM_CLICK, item.getUid());
            }
        }
    }

    /**
     * Being static, the adapter holds no hidden reference to the outer holder. The item holder
     * inside it is not static, so it can reach mListener.
     */
    private static class GamePlayerItemAdapter
            extends RecyclerView.Adapter<GamePlayerItemAdapter.GamePlayerItemViewHolder> {

        private List<PlayerData> mDataList;

        private SimpleOnItemClickListener mListener;

        public GamePlayerItemAdapter(SimpleOnItemClickListener listener) {
            mListener = listener;
        }

        public void updateList(List<PlayerData> list) {
            mDataList = list;
        }

        @Override
        public GamePlayerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_game_info_player_item_layout, parent, false);
            return new GamePlayerItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GamePlayerItemViewHolder holder, int position) {
            PlayerData player = getItem(position);
            holder.bind(player);
        }

        @Override
        public int getItemCount() {
            // A null list shows no items.
            return mDataList != null ? mDataList.size() : 0;
        }

        public PlayerData getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        class GamePlayerItemViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private ImageView mIconView;

            private TextView mNameView;

            public GamePlayerItemViewHolder(View itemView) {
                super(itemView);

                mIconView = itemView.findViewById(R.id.game_info_player_item_icon_iv);
                mNameView = itemView.findViewById(R.id.game_info_player_item_name_tv);

                itemView.setOnClickListener(this);
            }

            public void bind(PlayerData data) {
                // Uses the cached user for the uid. When none is cached, the default avatar is
                // shown and the name is cleared, so a reused item does not keep another player's
                // details.
                UserObject user = Cache.getUserRepository().get(data.getUid());
                if (user != null) {
                    ImageLoader.loadNormal(mIconView.getContext(), user.getAvatarUrl(), mIconView);
                    mNameView.setText(Users.getName(user));
                } else {
                    ImageLoader.loadDefaultAvatar(mIconView.getContext(), mIconView);
                    mNameView.setText("");
                }
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(getAdapterPosition());
                }
            }
        }
    }

}
