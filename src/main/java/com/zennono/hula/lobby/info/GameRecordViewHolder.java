/*
 * Shows a row of game-record title/value pairs in a horizontal list nested inside an outer list
 * item, and turns a tap anywhere on the item into an enter-game action. The outer holder builds
 * the inner RecyclerView once in its constructor. Each bind hands the whole pair list to the
 * private adapter and forces a full redraw. The inner adapter keeps only a reference to that list,
 * so the list should not change between updateList and the redraw. Each inner cell looks up its
 * title text by the pair's key and formats its value, with a special mapping for the league key.
 */
package com.zennono.hula.lobby.info;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;
import com.zennono.hula.lobby.lobby.Lobby;

import java.util.List;

public class GameRecordViewHolder extends BaseViewHolder<ViewData<List<Pair<String, String>>>> implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private GameRecordItemAdapter mAdapter;

    public GameRecordViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mRecyclerView = itemView.findViewById(R.id.game_info_record_list_view);
        // Adapter changes never resize the RecyclerView itself, so it can skip relaying out its
        // own bounds on each data change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The 4 dp spacing is converted to pixels for the screen density, e.g. 8 px at density
        // 2.0.
        mRecyclerView.addItemDecoration(new SpacingDecoration(ScreenUtils.dipToPx(getContext(), 4), 0));
        mAdapter = new GameRecordItemAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Taps on inner cells are forwarded up to this view, so the whole record block acts as one
        // enter-game button.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ViewData<List<Pair<String, String>>> viewData, int position) {
        List<Pair<String, String>> dataList = viewData.getData();
        // A null list is accepted; the adapter then reports zero items.
        mAdapter.updateList(dataList);
        // The full refresh is required because updateList only swaps the reference and sends no
        // change events itself.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Sends only the action code; no game id travels with it.
        onViewAction(Lobby.ACTION_ENTER_GAME);
    }

    private static class GameRecordItemAdapter extends RecyclerView.Adapter<GameRecordItemAdapter.GameRecordItemViewHolder> {
        private List<Pair<String, String>> mDataList;

        /**
         * Stores the caller's list as-is, without copying it or notifying observers. The caller
         * must call notifyDataSetChanged afterwards, as bind does.
         */
        public void updateList(List<Pair<String, String>> mDataList) {
            this.mDataList = mDataList;
        }

        @Override
        public GameRecordItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_info_record_item_layout, parent, false);
            return new GameRecordItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GameRecordItemViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        /**
         * Returns null only when no list is set. In that case getItemCount is 0, so
         * onBindViewHolder never asks for an item.
         */
        public Pair<String, String> getItem(int position) {
            if (mDataList != null) {
                return mDataList.get(position);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            if (mDataList != null) {
                return mDataList.size();
            }
            return 0;
        }

        static class GameRecordItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView mTitleView;
            private TextView mValueView;

            public GameRecordItemViewHolder(View itemView) {
                super(itemView);
                mTitleView = itemView.findViewById(R.id.game_record_item_title_view);
                mValueView = itemView.findViewById(R.id.game_record_item_value_view);
                itemView.setOnClickListener(this);
            }

            /**
             * The pair itself must be non-null, because its first and second fields are read
             * directly. The key serves both as the language lookup for the title and as the switch
             * for special value formatting.
             */
            public void bind(Pair<String, String> pair) {
                String key = pair.first;
                String value = pair.second;
                mTitleView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, key));
                // For example, a value of "0" shows the "none" string rather than the digit.
                if (StringUtils.isEmpty(value) || value.equals("0")) {
                    // 未值,显示空
                    mValueView.setText(R.string.none);
                } else {
                    // 记录值特殊处理
                    if (key != null && key.equals("gold_ranking_index")) {
                        // 联赛显示
                        String league = getLeagueValue(value);
                        // An unmapped league value yields null, and TextView shows null text as
                        // blank.
                        mValueView.setText(league);
                    } else {
                        mValueView.setText(value);
                    }
                }

            }

            /**
             * Maps the strings "1" through "6" to indexes 0 to 5, then to the language keys
             * GAME_LEAGUE_00 to GAME_LEAGUE_05. For example, "3" gives index 2 and the text for
             * GAME_LEAGUE_02. Any other string leaves the index at -1, so the method returns null.
             */
            private String getLeagueValue(String value) {
                int index = -1;
                switch (value) {
                    case "1":
                        index = 0;
                        break;
                    case "2":
                        index = 1;
                        break;
                    case "3":
                        index = 2;
                        break;
                    case "4":
                        index = 3;
                        break;
                    case "5":
                        index = 4;
                        break;
                    case "6":
                        index = 5;
                        break;
                }
                switch (index) {
                    case 0:
                        return LanguageManager.getValue(LanguageManager.CONFIG_GAME, "GAME_LEAGUE_00");
                    case 1:
                        return LanguageManager.getValue(LanguageManager.CONFIG_GAME, "GAME_LEAGUE_01");
                    case 2:
                        return LanguageManager.getValue(LanguageManager.CONFIG_GAME, "GAME_LEAGUE_02");
                    case 3:
                        return LanguageManager.getValue(LanguageManager.CONFIG_GAME, "GAME_LEAGUE_03");
                    case 4:
                        return LanguageManager.getValue(LanguageManager.CONFIG_GAME, "GAME_LEAGUE_04");
                    case 5:
                        return LanguageManager.getValue(LanguageManager.CONFIG_GAME, "GAME_LEAGUE_05");
                }
                return null;
            }

            @Override
            public void onClick(View v) {
                // Walks up two levels: the cell's parent is the inner RecyclerView, and that
                // view's parent is the one whose click is triggered. For the tap to reach the
                // outer item's enter-game handler, the layout must keep the list directly inside
                // the item view.
                ViewParent parent1 = v.getParent();
                if (parent1 != null) {
                    View parent2 = (View) parent1.getParent();
                    if (parent2 != null) {
                        parent2.performClick();
                    }}
            }
        }
    }
}
