/*
 * Reorders a game's record entries, given as key/value pairs, into a fixed display order that each
 * game defines. sortRecordList compares the pairs by the rank that getRecordIndex gives their
 * keys, and getRecordIndex uses the per-game table chosen by the game code. A key missing from
 * that table, or one that StringUtils.isEmpty accepts, ranks 0 and so sorts first. An unknown game
 * code ranks every key 0.
 */
package com.zennono.hula.lobby;

import android.util.Pair;

import com.zennono.hula.core.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class GameRecordComparator {
    /**
     * Sorts the list in place. Collections.sort is stable, so entries with equal ranks keep their
     * input order. For example, with game 4 and keys win_coin_10, foo, gold_ranking_index, the
     * ranks are 3, 0 and 1, giving the order foo, gold_ranking_index, win_coin_10. Ranks range
     * from 0 to 8, so the subtraction cannot overflow.
     */
    public static void sortRecordList(int game, List<Pair<String, String>> list) {
        Collections.sort(list, (o1, o2) -> getRecordIndex(game, o1.first) - getRecordIndex(game, o2.first));
    }

    /**
     * Chooses the rank table for the game code; codes other than 1 to 5 fall to 0, so the sort
     * keeps the list in its input order.
     */
    private static int getRecordIndex(int game, String key) {
        int index;
        switch (game) {
            case 1: {
                index = getRecordIndex1(key);
                break;
            }
            case 2: {
                index = getRecordIndex2(key);
                break;
            }
            case 3: {
                index = getRecordIndex3(key);
                break;
            }
            case 4: {
                index = getRecordIndex4(key);
                break;
            }
            case 5: {
                index = getRecordIndex5(key);
                break;
            }
            default: {
                index = 0;
                break;
            }
        }
        return index;
    }

    /**
     * Rank table for game 1, which differs from game 2 only in its fifth key.
     */
    private static int getRecordIndex1(String key) {
        int index = 0;
        if (!StringUtils.isEmpty(key)) {
            switch (key) {
                case "gold_ranking_index": {
                    index = 1;
                    break;
                }
                case "ranking_index": {
                    index = 2;
                    break;
                }
                case "win_rate_10": {
                    index = 3;
                    break;
                }
                case "win_coin_10": {
                    index = 4;
                    break;
                }
                case "yahtzee_num": {
                    index = 5;
                    break;
                }
            }
        }
        return index;
    }

    private static int getRecordIndex2(String key) {
        int index = 0;
        if (!StringUtils.isEmpty(key)) {
            switch (key) {
                case "gold_ranking_index": {
                    index = 1;
                    break;
                }
                case "ranking_index": {
                    index = 2;
                    break;
                }
                case "win_rate_10": {
                    index = 3;
                    break;
                }
                case "win_coin_10": {
                    index = 4;
                    break;
                }
                case "kill_num": {
                    index = 5;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Rank table for game 3, the longest at eight keys; it shares the first four keys with games 1
     * and 2.
     */
    private static int getRecordIndex3(String key) {
        int index = 0;
        if (!StringUtils.isEmpty(key)) {
            switch (key) {
                case "gold_ranking_index": {
                    index = 1;
                    break;
                }
                case "ranking_index": {
                    index = 2;
                    break;
                }
                case "win_rate_10": {
                    index = 3;
                    break;
                }
                case "win_coin_10": {
                    index = 4;
                    break;
                }
                case "zu_balote_num": {
                    index = 5;
                    break;
                }
                case "zu_50_num": {
                    index = 6;
                    break;
                }
                case "zu_100_num": {
                    index = 7;
                    break;
                }
                case "zu_400_num": {
                    index = 8;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Rank table for game 4, where win_coin_10 ranks 3 instead of 4 as in games 1 to 3.
     */
    private static int getRecordIndex4(String key) {
        int index = 0;
        if (!StringUtils.isEmpty(key)) {
            switch (key) {
                case "gold_ranking_index": {
                    index = 1;
                    break;
                }
                case "answer_num": {
                    index = 2;
                    break;
                }
                case "win_coin_10": {
                    index = 3;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Rank table for game 5, which has no gold_ranking_index, so that key ranks 0 and sorts ahead
     * of the listed keys.
     */
    private static int getRecordIndex5(String key) {
        int index = 0;
        if (!StringUtils.isEmpty(key)) {
            switch (key) {
                case "win_rate_10": {
                    index = 1;
                    break;
                }
                case "spy_win_num_10": {
                    index = 2;
                    break;
                }
                case "civilian_win_num_10": {
                    index = 3;
                    break;
                }
                case "kill_num": {
                    index = 4;
                    break;
                }
            }
        }
        return index;
    }
}
