/*
 * Shows a game's option entries as a grid inside one list row. The holder builds a GridView with a
 * private BaseAdapter once, and each bind swaps in the row's option list and asks the grid to
 * redraw. The adapter inflates an icon-and-label cell for each option and picks the picture and
 * text from the option's type. It stores the cell's position as its tag, so a click can report
 * which cell was pressed through the holder's view listener.
 */
package com.zennono.hula.lobby.info;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.lobby.R;

import java.util.List;

public class GameGridViewHolder extends BaseViewHolder<ViewData<List<GameInfoOption>>> {

    private GridView mGridView;

    private GameOptionAdapter mAdapter;

    GameGridViewHolder(View itemView, SimpleViewListener viewListener) {
        super(itemView, viewListener);

        mGridView = itemView.findViewById(R.id.game_info_grid_view);

        // The adapter is created once per holder and reused across binds; only the list it points
        // at changes.
        mAdapter = new GameOptionAdapter();

        mGridView.setAdapter(mAdapter);
    }

    @Override
    public void bind(ViewData<List<GameInfoOption>> data, int position) {
        // The adapter keeps the given list itself rather than a copy, so notifyDataSetChanged is
        // what makes the grid read the new entries.
        mAdapter.updateList(data.getData());
        mAdapter.notifyDataSetChanged();
    }

    private class GameOptionAdapter extends BaseAdapter implements View.OnClickListener {

        private List<GameInfoOption> mOptions;

        void updateList(List<GameInfoOption> options) {
            mOptions = options;
        }

        @Override
        public int getCount() {
            // A null list, as before the first bind, counts as zero cells, so the grid draws
            // nothing.
            return mOptions != null ? mOptions.size() : 0;
        }

        @Override
        public GameInfoOption getItem(int position) {
            return mOptions != null ? mOptions.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves, so they are unique only within the current list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GameInfoOption option = getItem(position);

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Only a freshly inflated cell gets the click listener; a recycled cell already
            // carries it from when it was created.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_game_info_option_item_layout,
                        parent, false);

                convertView.setOnClickListener(this);

            }

            // A recycled view may come back for another position
            convertView.setTag(position);

            ImageView iconView = convertView.findViewById(R.id.game_info_option_item_image_iv);

            TextView textView = convertView.findViewById(R.id.game_info_option_item_text_tv);

            // Type values come from the GAME_OPTION constants; for example type 4 gets the ranking
            // icon and label. A type matching no case leaves the cell's icon and text untouched
            // here.
            switch (option.getType()) {
                case GameInfo.GAME_OPTION_RECORD:
                    iconView.setImageResource(R.drawable.icon_game_option_record);
                    textView.setText(R.string.game_option_record);
                    break;
                case GameInfo.GAME_OPTION_COMMUNITY:
                    iconView.setImageResource(R.drawable.icon_game_option_community);
                    textView.setText(R.string.game_option_community);
                    break;
                case GameInfo.GAME_OPTION_STRATEGY:
                    iconView.setImageResource(R.drawable.icon_game_option_strategy);
                    textView.setText(R.string.game_option_strategy);
                    break;
                case GameInfo.GAME_OPTION_RANKING:
                    iconView.setImageResource(R.drawable.icon_game_option_ranking);
                    textView.setText(R.string.game_option_ranking);
                    break;
                case GameInfo.GAME_OPTION_QUEST:
                    iconView.setImageResource(R.drawable.icon_game_option_quest);
                    textView.setText(R.string.game_option_quest);
                    break;
                case GameInfo.GAME_OPTION_ACTIVITY:
                    iconView.setImageResource(R.drawable.icon_game_option_activity);
                    textView.setText("活动");
                    break;
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // With no tag the click is reported as position 0. Otherwise the tag holds the
            // position written in getView, so the third cell reports 2, which
            // GameInfoAdapter.getOptions can turn back into its option.
            int position = 0;
            if (v.getTag() != null) {
                position = (int) v.getTag();
            }
            onViewAction(GameInfo.ACTION_GAME_OPTION_ITEM_CLICK, position);
        }
    }

}
