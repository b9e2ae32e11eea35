package com.zennono.hula.search.result;

/**
 * A game whose name matched.
 */
public class SearchGameResult {

    private int mGameId;
    private String mIcon;
    private CharSequence mTitle;

    public int getGameId() {
        return mGameId;
    }

    public void setGameId(int gameId) {
        mGameId = gameId;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
}
