/*
 * Shows rows of game data, each with an icon, a title and a value, in a RecyclerView. updateList
 * replaces the rows but does not notify the RecyclerView, so the caller must do that. Icons either
 * name one of the bundled drawables or are loaded as images, and an empty icon gets an error
 * drawable. Titles always go through LanguageManager's game config, values only for entries of
 * type 1.
 */
package com.zennono.hula.lobby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.GameData;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

import java.util.ArrayList;
import java.util.List;

public class GameDataAdapter extends RecyclerView.Adapter<GameDataAdapter.GameDataViewHolder> {

    /**
     * The adapter's own list, never null; updateList copies entries into it, so later changes to
     * the caller's list do not reach it.
     */
    private List<GameData> mList;

    private Context mContext;

    private int mGameId;

    public GameDataAdapter(Context context, int gameId) {
        mContext = context;
        mGameId = gameId;
        mList = new ArrayList<>();
    }

    /**
     * Replaces all rows; a null or empty argument simply clears them, and no change notification
     * is sent here.
     */
    public void updateList(List<GameData> list) {
        mList.clear();
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
        }
    }

    @Override
    public GameDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_game_data_layout, parent, false);
        return new GameDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GameDataViewHolder holder, int position) {
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class GameDataViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIconView;
        private TextView mTitleView;
        private TextView mContentView;

        GameDataViewHolder(View v) {
            super(v);
            mIconView = v.findViewById(R.id.game_data_item_icon_iv);
            mTitleView = v.findViewById(R.id.game_data_item_title_tv);
            mContentView = v.findViewById(R.id.game_data_item_content_tv);
        }

        private void bind(GameData gameData) {
            String icon = gameData.getIcon();
            if (StringUtils.isEmpty(icon)) {
                // Cleared before a fixed drawable is set, because the view may be recycled from a
                // row that had started loading an image.
                ImageLoader.clear(mIconView.getContext(), mIconView);
                mIconView.setImageResource(R.drawable.default_error_image);
            } else {
                // Icons "1" to "10" are bundled; anything else is loaded as an image
                ImageLoader.clear(mIconView.getContext(), mIconView);
                // Matching is on the exact string, so e.g. "01" or " 1" is not bundled and falls
                // through to the default branch as an image to load.
                switch (icon) {
                case "1":
                    mIconView.setImageResource(R.drawable.game_data_icon1);
                    break;
                case "2":
                    mIconView.setImageResource(R.drawable.game_data_icon2);
                    break;
                case "3":
                    mIconView.setImageResource(R.drawable.game_data_icon3);
                    break;
                case "4":
                    mIconView.setImageResource(R.drawable.game_data_icon4);
                    break;
                case "5":
                    mIconView.setImageResource(R.drawable.game_data_icon5);
                    break;
                case "6":
                    mIconView.setImageResource(R.drawable.game_data_icon6);
                    break;
                case "7":
                    mIconView.setImageResource(R.drawable.game_data_icon7);
                    break;
                case "8":
                    mIconView.setImageResource(R.drawable.game_data_icon8);
                    break;
                case "9":
                    mIconView.setImageResource(R.drawable.game_data_icon9);
                    break;
                case "10":
                    mIconView.setImageResource(R.drawable.game_data_icon10);
                    break;
                default:
                    // Any value other than "1" to "10", such as a URL, is handed to the image
                    // loader.
                    ImageLoader.loadGameImage(mContext, gameData.getIcon(), mIconView);
                    break;
                }
            }
            // The title is used as a key into the game section of the language table.
            mTitleView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, gameData.getTitle()));
            // Only type 1 values are translation keys; values of any other type are shown as
            // given.
            if (gameData.getType() == 1) {
                mContentView.setText(LanguageManager.getValue(LanguageManager.CONFIG_GAME, gameData.getValue()));
            } else {
                mContentView.setText(gameData.getValue());
            }
        }
    }
}
