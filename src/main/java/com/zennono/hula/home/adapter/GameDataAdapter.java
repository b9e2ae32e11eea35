/*
 * Shows game ids in ascending order, keeping only games whose type in the game database is 1. Each
 * row's icon and localized name are read from the database again on every bind. updateList filters
 * and sorts but does not notify the adapter, so the caller must do that. Row taps report the
 * adapter position, and getItem turns it back into a game id.
 */
package com.zennono.hula.home.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.GameDBManager;
import com.zennono.hula.core.db.model.Game;
import com.zennono.hula.core.db.model.GameIcon;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.home.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameDataAdapter extends RecyclerView.Adapter<GameDataAdapter.GameDataViewHolder> {

    private Context mContext;

    /**
     * Holds only game ids of type 1, in ascending numeric order once updateList has run.
     */
    private List<Integer> mList;

    private SimpleOnItemClickListener mListener;

    public GameDataAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mList = new ArrayList<>();
    }

    /**
     * Example: input [7, 3, 5] where game 3 has type 2 and the others type 1 gives [5, 7]. Because
     * the list is cleared first, null or empty input leaves it empty.
     */
    public void updateList(@Nullable List<Integer> games) {
        mList.clear();
        if (games != null && !games.isEmpty()) {
            for (Integer gid : games) {
                // 只显示类型为1的游戏
                int type = GameDBManager.getInstance().getType(gid);
                if (type != 1) {
                    continue;
                }

                mList.add(gid);
            }

            // Natural Integer order, so rows follow the id and not the order of the input.
            Collections.sort(mList);
        }
    }

    @Override
    public GameDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_home_game_layout, parent, false);
        return new GameDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameDataViewHolder holder, int position) {
        holder.bind(position);
    }

    public Integer getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class GameDataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;

        private TextView mTextView;

        GameDataViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.user_game_item_icon_iv);
            mTextView = view.findViewById(R.id.user_game_item_name_tv);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Reads the id straight from mList, so bind must only get positions below
            // getItemCount.
            int gid = mList.get(position);
            Game game = GameDBManager.getInstance().getItem(gid);
            if (game != null) {
                GameIcon icon = game.getIcon();
                // A game without an icon object passes a null URL to the loader.
                String url = icon == null ? null : icon.getIcon();
                ImageLoader.loadHomeGame(mContext, url, mImageView);

                // The shown name is the game's name translated through the game language config.
                mTextView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName()));
            } else {
                // For an id missing from the database, the text is cleared and the default image
                // is shown, so a recycled row does not keep the previous game.
                ImageLoader.loadDefaultImage(mContext, mImageView);
                mTextView.setText("");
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
