/*
 * Opens one SQLCipher-backed database, hula_app.db, through a lazily built singleton and hands
 * schema work to a fixed list of table objects. The constructor registers the tables.
 * SQLiteOpenHelper then calls onCreate for a new file or onUpgrade for an older stored version,
 * and each call walks the list in registration order. init loads SQLCipher's native libraries and
 * must run before the database is first opened. After release, the list is empty, so later create
 * or upgrade callbacks touch no table.
 */
package com.zennono.hula.core.db;

import android.content.Context;

import com.zennono.hula.core.App;
import com.zennono.hula.core.db.table.AccountTable;
import com.zennono.hula.core.db.table.AlbumTable;
import com.zennono.hula.core.db.table.ApplyTable;
import com.zennono.hula.core.db.table.BannerTable;
import com.zennono.hula.core.db.table.BlacklistTable;
import com.zennono.hula.core.db.table.CacheTable;
import com.zennono.hula.core.db.table.ChatSettingTable;
import com.zennono.hula.core.db.table.ChatTable;
import com.zennono.hula.core.db.table.ContactTable;
import com.zennono.hula.core.db.table.CoverTable;
import com.zennono.hula.core.db.table.DBTable;
import com.zennono.hula.core.db.table.DMessageTable;
import com.zennono.hula.core.db.table.DynamicTable;
import com.zennono.hula.core.db.table.FileTable;
import com.zennono.hula.core.db.table.FriendTable;
import com.zennono.hula.core.db.table.GameDataTable;
import com.zennono.hula.core.db.table.GameTable;
import com.zennono.hula.core.db.table.GroupTable;
import com.zennono.hula.core.db.table.ItemsTable;
import com.zennono.hula.core.db.table.LevelTable;
import com.zennono.hula.core.db.table.LikeTable;
import com.zennono.hula.core.db.table.MemberTable;
import com.zennono.hula.core.db.table.MessageTable;
import com.zennono.hula.core.db.table.MusicTable;
import com.zennono.hula.core.db.table.OfficialTable;
import com.zennono.hula.core.db.table.PermissionTable;
import com.zennono.hula.core.db.table.QuestTable;
import com.zennono.hula.core.db.table.SessionTable;
import com.zennono.hula.core.db.table.SimpleChatTable;
import com.zennono.hula.core.db.table.SubjectTable;
import com.zennono.hula.core.db.table.SystemTable;
import com.zennono.hula.core.db.table.TagTable;
import com.zennono.hula.core.db.table.ThemeTable;
import com.zennono.hula.core.db.table.UserTable;
import com.zennono.hula.core.db.table.VipTable;
import com.zennono.hula.core.tools.Logger;
import com.zennono.hula.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {


    /**
     * Registration order here is the order in which tables are created and upgraded.
     */
    private List<DBTable> mTableList = new ArrayList<>();

    private DBHelper(Context context) {
        // The version is DBVersion.IM_GROUP_TYPE (18). Raising it makes the helper call onUpgrade
        // with the stored version as oldVersion the next time the database is opened.
        super(context, "hula_app.db", null, DBVersion.IM_GROUP_TYPE);

        mTableList.add(new SystemTable());
        mTableList.add(new SessionTable());
        mTableList.add(new AccountTable());
        mTableList.add(new FriendTable());
        mTableList.add(new ContactTable());
        mTableList.add(new ApplyTable());
        mTableList.add(new BlacklistTable());
        mTableList.add(new ChatTable());
        mTableList.add(new GroupTable());
        mTableList.add(new MemberTable());
        mTableList.add(new MessageTable());
        mTableList.add(new ChatSettingTable());
        mTableList.add(new DMessageTable());
        mTableList.add(new OfficialTable());
        mTableList.add(new SimpleChatTable());
        mTableList.add(new ItemsTable());
        mTableList.add(new QuestTable());
        mTableList.add(new VipTable());
        mTableList.add(new TagTable());
        mTableList.add(new LevelTable());
        mTableList.add(new PermissionTable());
        mTableList.add(new ThemeTable());
        mTableList.add(new BannerTable());
        mTableList.add(new GameTable());
        mTableList.add(new SubjectTable());
        mTableList.add(new MusicTable());
        mTableList.add(new DynamicTable());
        mTableList.add(new FileTable());
        mTableList.add(new LikeTable());
        mTableList.add(new CacheTable());
        mTableList.add(new CoverTable());
        mTableList.add(new AlbumTable());
        mTableList.add(new GameDataTable());
        mTableList.add(new UserTable());
    }

    /**
     * The Holder class is loaded on the first call, and the JVM builds INSTANCE exactly once.
     * App.getContext() must therefore already return a usable context by then.
     */
    public static DBHelper getInstance() {
        return DBHelper.Holder.INSTANCE;
    }

    private static class Holder {
        private static final DBHelper INSTANCE = new DBHelper(App.getContext());
    }

    /**
     * SQLCipher requires loadLibs before any encrypted database is opened. The method also tries
     * to delete a file named hula.db, which is a different file from the hula_app.db this helper
     * opens.
     */
    public void init(Context context) {
        SQLiteDatabase.loadLibs(context);
        File dbFile = context.getDatabasePath("hula.db");
        FileUtils.tryDeleteFile(dbFile);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("DBHelper", "onCreate");
        // Runs only when the file has no stored version yet. Each table builds its own schema and
        // logs its name when done.
        for (DBTable table : mTableList) {
            table.onCreateTable(db);
            Logger.info("DBHelper", "create " + table.getTableName() + " finish");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("DBHelper", "onUpgrade", "oldVersion", oldVersion, "newVersion", newVersion);
        if (newVersion > oldVersion) {
            for (DBTable table : mTableList) {
                // Each table receives the same pair and picks its own steps. For example, a store
                // at version 16 opened at 18 passes (16, 18) to every registered table.
                table.onUpgradeTable(db, oldVersion, newVersion);
            }
        }
    }

    /**
     * 清空已注册的数据表列表
     */
    public void release() {
        // Clearing the list leaves later onCreate and onUpgrade calls on this singleton with no
        // tables to process.
        mTableList.clear();
        Logger.info("DBHelper", "release");
    }
}
