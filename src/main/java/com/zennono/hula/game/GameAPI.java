package com.zennono.hula.game;

/**
 * 游戏库提供的 API
 */
public class GameAPI {

}
