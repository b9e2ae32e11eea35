/*
 * Wraps the type code of one grid option, read by grid cells.
 */
package com.zennono.hula.lobby.info;

public class GameInfoOption {

    private int mType;

    public GameInfoOption(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

}
