/*
 * Keeps subjects in the subject_info2 table, looked up by the string tid, through one shared
 * instance. The two bulk writes differ only in how conflicts are handled: insertList replaces
 * existing rows and insertOrIgnore keeps them, while replaceInfo writes a single subject with
 * replace semantics. The reads return a full subject, a stub with only tid and title, a list
 * ordered by sort_key, or a flag for whether rows exist. Every call opens the database and closes
 * it in a finally block, and exceptions are printed rather than thrown, so reads fall back to
 * null, an empty list or false. The eleven columns share one order across the inserts and the
 * cursor reads.
 */
package com.zennono.hula.core.db.mgt;

import com.zennono.hula.core.db.Sql;
import com.zennono.hula.core.db.model.Subject;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteStatement;

public class SubjectDBManager extends DBManager {

    /**
     * Built once, when getInstance first loads this class.
     */
    private static class Holder {
        private static final SubjectDBManager INSTANCE = new SubjectDBManager();
    }

    private SubjectDBManager() {
    }

    public static SubjectDBManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Writes every subject in one transaction with insert-or-replace, so an incoming subject that
     * clashes with a stored row on a unique constraint takes its place.
     */
    public void insertList(List<Subject> subjects) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrReplace("subject_info2")
                    .values("tid", "title", "content", "image", "description", "extend", "icon", "sort_key", "posts", "time", "state")
                    .build();
            SQLiteStatement statement = getStatement(sql);
            if (statement != null) {
                try {
                    for (Subject subject : subjects) {
                        // The 1-based placeholders follow values(): the seven text columns come
                        // first, then sort_key, posts, time and state are bound as longs.
                        bindString(statement, 1, subject.getTid());
                        bindString(statement, 2, subject.getTitle());
                        bindString(statement, 3, subject.getContent());
                        bindString(statement, 4, subject.getImage());
                        bindString(statement, 5, subject.getDesc());
                        bindString(statement, 6, subject.getExtend());
                        bindString(statement, 7, subject.getIcon());
                        statement.bindLong(8, subject.getIndex());
                        statement.bindLong(9, subject.getPosts());
                        // time is bound as a long and read back with getLong, while sort_key,
                        // posts and state are read back with getInt.
                        statement.bindLong(10, subject.getTime());
                        statement.bindLong(11, subject.getState());
                        statement.executeInsert();
                    }
                    // Marked only after every subject was inserted without throwing.
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Binds exactly like insertList but uses insert-or-ignore, so a stored row that clashes is
     * kept and the incoming subject is dropped; any change to the column order must be made here,
     * in insertList and in replaceInfo.
     */
    public void insertOrIgnore(List<Subject> subjects) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrIgnore("subject_info2")
                    .values("tid", "title", "content", "image", "description", "extend", "icon", "sort_key", "posts", "time", "state")
                    .build();
            SQLiteStatement statement = getStatement(sql);
            if (statement != null) {
                try {
                    for (Subject subject : subjects) {
                        // Same 1-based order as insertList: tid is 1 and state is 11.
                        bindString(statement, 1, subject.getTid());
                        bindString(statement, 2, subject.getTitle());
                        bindString(statement, 3, subject.getContent());
                        bindString(statement, 4, subject.getImage());
                        bindString(statement, 5, subject.getDesc());
                        bindString(statement, 6, subject.getExtend());
                        bindString(statement, 7, subject.getIcon());
                        statement.bindLong(8, subject.getIndex());
                        statement.bindLong(9, subject.getPosts());
                        statement.bindLong(10, subject.getTime());
                        statement.bindLong(11, subject.getState());
                        statement.executeInsert();
                    }
                    setSuccessful();
                } finally {
                    statement.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * True when the table holds at least one row; it selects every tid and checks the cursor's row
     * count.
     */
    public boolean exists() {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            openDatabase();
            String sql = Sql.Builder().select("tid").from("subject_info2").build();
            cursor = query(sql);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return isExist;
    }

    /**
     * True when at least one row has this tid; false when none does or the query fails.
     */
    public boolean exists(String tid) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            openDatabase();
            String sql = Sql.Builder().select("tid").from("subject_info2").whereEquals("tid").build();
            cursor = query(sql, tid);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return isExist;
    }

    /**
     * Writes one subject with insert-or-replace; the eleven arguments follow the column order of
     * the values list.
     */
    public void replaceInfo(Subject subject) {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().insertOrReplace("subject_info2")
                    .values("tid", "title", "content", "image", "description", "extend", "icon", "sort_key", "posts", "time", "state")
                    .build();
            insert(sql, subject.getTid(), subject.getTitle(), subject.getContent(), subject.getImage(), subject.getDesc(), subject.getExtend(),
                    subject.getIcon(), subject.getIndex(), subject.getPosts(), subject.getTime(), subject.getState());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

    /**
     * Builds a subject holding only tid and title; every other field keeps the value a new Subject
     * starts with.
     */
    public Subject getSubject(String tid) {
        Cursor cursor = null;
        Subject subject = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("tid", "title").from("subject_info2").whereEquals("tid").build();
            cursor = query(sql, tid);
            if (cursor != null) {
                // If several rows share the tid, each pass replaces subject, so the last row read
                // is returned; with no match the result stays null.
                while (cursor.moveToNext()) {
                    subject = new Subject();
                    subject.setTid(cursor.getString(0));
                    subject.setTitle(cursor.getString(1));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return subject;
    }

    /**
     * Returns the full subject for tid from the first matching row, or null when none matches or
     * the query fails.
     */
    public Subject getItem(String tid) {
        Cursor cursor = null;
        Subject subject = null;
        try {
            openDatabase();
            String sql = Sql.Builder().select("tid", "title", "content", "image", "description", "extend", "icon", "sort_key", "posts", "time", "state")
                    .from("subject_info2").whereEquals("tid").build();
            cursor = query(sql, tid);
            // On a fresh cursor, moveToNext lands on the first row, the same as moveToFirst.
            if (cursor != null && cursor.moveToNext()) {
                subject = new Subject();
                subject.setTid(cursor.getString(0));
                subject.setTitle(cursor.getString(1));
                subject.setContent(cursor.getString(2));
                subject.setImage(cursor.getString(3));
                subject.setDesc(cursor.getString(4));
                subject.setExtend(cursor.getString(5));
                subject.setIcon(cursor.getString(6));
                subject.setIndex(cursor.getInt(7));
                subject.setPosts(cursor.getInt(8));
                subject.setTime(cursor.getLong(9));
                subject.setState(cursor.getInt(10));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return subject;
    }

    /**
     * Returns all subjects ordered by sort_key ascending; the list is empty, never null, when the
     * table is empty or the query fails.
     */
    public List<Subject> getList() {
        Cursor cursor = null;
        List<Subject> Subjects = new ArrayList<>();
        try {
            openDatabase();
            // sort_key is bound from getIndex, so subjects stored with indexes 3, 1 and 2 come
            // back in the order 1, 2, 3.
            String sql = Sql.Builder().select("tid", "title", "content", "image", "description", "extend", "icon", "sort_key", "posts", "time", "state")
                    .from("subject_info2").orderByAsc("sort_key").build();
            cursor = query(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Subject subject = new Subject();
                    subject.setTid(cursor.getString(0));
                    subject.setTitle(cursor.getString(1));
                    subject.setContent(cursor.getString(2));
                    subject.setImage(cursor.getString(3));
                    subject.setDesc(cursor.getString(4));
                    subject.setExtend(cursor.getString(5));
                    subject.setIcon(cursor.getString(6));
                    subject.setIndex(cursor.getInt(7));
                    subject.setPosts(cursor.getInt(8));
                    subject.setTime(cursor.getLong(9));
                    subject.setState(cursor.getInt(10));
                    // Each row gets a new Subject, so the entries in the list are separate
                    // objects.
                    Subjects.add(subject);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
            closeDatabase();
        }
        return Subjects;
    }

    /**
     * Deletes every row of subject_info2 with no condition.
     */
    @Override
    public void clearAll() {
        try {
            openDatabase();
            beginTransaction();
            String sql = Sql.Builder().delete("subject_info2").build();
            delete(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            endTransaction();
            closeDatabase();
        }
    }

}
