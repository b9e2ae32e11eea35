/*
 * Plain holder for one room level: its id plus string and drawable resource ids.
 */
package com.zennono.hula.live.voiceLive.local;

public class RoomLevel {
    public int id;
    public int name;
    public int image;
}
