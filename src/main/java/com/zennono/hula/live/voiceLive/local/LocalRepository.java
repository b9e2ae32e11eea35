/*
 * Supplies fixed data for the four voice-room levels, numbered 1 to 4. It gives the level after a
 * given one, a localized title per level, and a list of RoomLevel entries that pair each level id
 * with its title string resource and theme drawable. All methods are static and keep no state.
 */
package com.zennono.hula.live.voiceLive.local;

import android.content.Context;

import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.List;

public class LocalRepository {

    /**
     * Caps at 4: 2 gives 3, while 4 or 9 gives 4. Anything below 4, including 0 or negatives, is
     * just incremented, so -5 gives -4.
     */
    public static int getRoomNextLevel(int current) {
        return current < 4 ? current + 1 : 4;
    }

    public static String getRoomLevelTitle(Context context, int level) {
        switch (level) {
            case 1:
                return context.getString(R.string.voice_room_level_title1);
            case 2:
                return context.getString(R.string.voice_room_level_title2);
            case 3:
                return context.getString(R.string.voice_room_level_title3);
            case 4:
                return context.getString(R.string.voice_room_level_title4);
        }
        // A level outside 1 to 4 yields an empty string, not null.
        return "";
    }

    /**
     * Builds a new list on each call, holding ids 1 to 4 in order. The name and image fields hold
     * resource ids, not resolved text or bitmaps.
     */
    public static List<RoomLevel> getRoomLevelList() {
        List<RoomLevel> list = new ArrayList<>();
        RoomLevel level;

        for (int i = 1; i <= 4; i++) {
            level = new RoomLevel();
            level.id = i;
            switch (i) {
                case 1:
                    level.name = R.string.voice_room_level_title1;
                    level.image = R.drawable.voice_room_level_theme_1;
                    break;
                case 2:
                    level.name = R.string.voice_room_level_title2;
                    level.image = R.drawable.voice_room_level_theme_2;
                    break;
                case 3:
                    level.name = R.string.voice_room_level_title3;
                    level.image = R.drawable.voice_room_level_theme_3;
                    break;
                case 4:
                    level.name = R.string.voice_room_level_title4;
                    level.image = R.drawable.voice_room_level_theme_4;
                    break;
            }
            list.add(level);
        }
        return list;
    }
}
