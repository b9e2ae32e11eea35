package com.zennono.hula.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennono.hula.core.App;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DBHelperTest {

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    @Test
    public void openingCreatesEveryTable() {
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase("");
        assertTrue(tables(db).containsAll(Arrays.asList("system_info", "session_info", "accounts_info",
                "friend_info", "contacts_info", "apply_info", "blacklist_info", "chat_info2", "group_info",
                "member_info", "message_info", "chat_setting_info", "d_message_info", "official_info",
                "simple_chat_info", "items_info", "quest_info", "vip_info", "tag_info", "level_info",
                "permission_info", "theme_info", "banner_info", "games_info", "subject_info2",
                "live_music_info", "dynamic_info", "file_info", "like_info", "cache_info", "cover_info",
                "album_info", "game_data_info", "user_info")));
    }

    @Test
    public void upgradeFromVersion11AddsGroupTypeRemarkAndNewTables() {
        SQLiteDatabase db = DBHelper.getInstance().getWritableDatabase("");
        // Shape of a version 11 file: no group_type, no f_remark, no simple chats yet.
        db.execSQL("DROP TABLE group_info");
        db.execSQL("CREATE TABLE group_info (user_id INTEGER, gid VARCHAR(50) NOT NULL, group_icon VARCHAR(100), "
                + "group_name VARCHAR(100), creator INTEGER, member_count INTEGER, state INTEGER DEFAULT 0, "
                + "PRIMARY KEY (user_id,gid))");
        db.execSQL("INSERT INTO group_info (user_id, gid, group_name) VALUES (7, 'g1', 'old')");
        db.execSQL("DROP TABLE friend_info");
        db.execSQL("CREATE TABLE friend_info (user_id INTEGER, f_uid INTEGER, PRIMARY KEY (user_id,f_uid))");
        db.execSQL("DROP TABLE simple_chat_info");

        DBHelper.getInstance().onUpgrade(db, 11, DBVersion.IM_GROUP_TYPE);

        assertEquals(0, IMGroupDBManager.getInstance().getGroupType(7, "g1"));
        assertEquals("old", IMGroupDBManager.getInstance().getGroupName(7, "g1"));
        FriendDBManager.getInstance().insertOrReplace(7, 8, "Bob");
        assertEquals("Bob", FriendDBManager.getInstance().getRemark(7, 8));
        assertTrue(tables(db).contains("simple_chat_info"));
    }
}
