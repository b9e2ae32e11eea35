/*
 * Shows the games stored by GameDBManager as cells of icon and name, each a third of the screen
 * wide, ordered by ascending game id. updateData refills the private list from the database, and
 * onBindViewHolder reads from that list through getItem. A tap reports the cell's adapter position
 * to the listener, which can turn it back into a Game with getItem.
 */
package com.zennono.hula.message.chat2;

import android.content.Context;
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
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatGameAdapter extends RecyclerView.Adapter<ChatGameAdapter.GameViewHolder> {

    /**
     * Never null: updateData clears and refills this same list in place, so the object created in
     * the constructor is the one kept.
     */
    private List<Game> mGameList;

    private Context mContext;

    private SimpleOnItemClickListener mListener;

    ChatGameAdapter(Context context, SimpleOnItemClickListener listener) {
        mContext = context;
        mListener = listener;
        mGameList = new ArrayList<>();
    }

    /**
     * The list is cleared first, so a null or empty result from the database leaves zero items
     * rather than stale ones. Nothing in this class notifies the RecyclerView of the change.
     */
    public void updateData() {
        List<Game> gameList = GameDBManager.getInstance().getList();
        mGameList.clear();
        if (gameList == null || gameList.isEmpty()) {
            return;
        }
        mGameList.addAll(gameList);
        // Sorted by getGameId ascending, so ids 7, 2, 5 become 2, 5, 7. Integer.compare avoids the
        // overflow that subtracting far-apart ids could give.
        Collections.sort(mGameList, (game1, game2) -> {
            return Integer.compare(game1.getGameId(), game2.getGameId());
        });

    }

    public Game getItem(int position) {
        return mGameList.get(position);
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fight_game_layout, parent, false);
        return new GameViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mGameList.size();
    }

    class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView item_icon_iv;
        private TextView item_text_tv;

        GameViewHolder(View view) {
            super(view);
            item_icon_iv = (ImageView) view.findViewById(R.id.fight_game_item_icon_iv);
            item_text_tv = (TextView) view.findViewById(R.id.fight_game_item_text_tv);
            view.setOnClickListener(this);

            // Each cell is a third of the screen width less 12 dp. On a 1080 px screen where 12 dp
            // comes to 36 px, (1080 - 36) / 3 = 348 px, and the integer division drops any
            // remainder.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(mContext);
            params.width -= ScreenUtils.dipToPx(mContext, 12.0F);
            params.width = params.width / 3;
            view.setLayoutParams(params);

        }

        /**
         * A null game sets nothing, so a recycled view keeps what it showed before. The shown name
         * is looked up through LanguageManager with the game's name as the key. A game with no
         * icon gets the default image instead.
         */
        public void bind(Game game) {
            if(game != null) {
                String name = LanguageManager.getValue(LanguageManager.CONFIG_GAME, game.getName());
                item_text_tv.setText(name);
                GameIcon icon = game.getIcon();
                if (icon != null) {
                    ImageLoader.loadGameIcon(mContext, icon.getIcon(), item_icon_iv);
                } else {
                    ImageLoader.loadDefaultImage(mContext, item_icon_iv);
                }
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
