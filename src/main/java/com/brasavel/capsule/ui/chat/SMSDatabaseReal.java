/*
 * Keeps one SQLite database file per user, holding one message table per friend, and hands out a
 * cached ChatDatabase wrapper for each friend. A wrapper creates its table on its first checked
 * call, and sends writes and queries to that table. Each insert, update or delete that changes
 * rows calls every registered UpdateListener with the user and friend. Closing the helper closes
 * all cached wrappers and then the database itself.
 */
package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SMSDatabaseReal extends SQLiteOpenHelper {
    /**
     * The table name is filled in for %s. Because msg_id is UNIQUE ON CONFLICT REPLACE, inserting
     * a row whose msg_id already exists replaces the old row instead of failing.
     */
    private static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS %s" +
            "(_id  INTEGER PRIMARY KEY AUTOINCREMENT," +
            "msg_id TEXT UNIQUE ON CONFLICT REPLACE," +
            "direction INTEGER," +
            "url TEXT," +
            "path TEXT," +
            "time TEXT," +
            "state INTEGER," +
            "msg TEXT," +
            "type INTEGER," +
            "read " +
            "INTEGER," +
            "longitude TEXT," +
            "latitude TEXT," +
            "report_time TEXT," +
            "address TEXT," +
            "title TEXT," +
            "content TEXT," +
            "target INTEGER," +
            "length INTEGER);";

    private static final int DB_VERSION = 1;
    /**
     * Both the file name and the table names pass the id through ChatDbFactory.processName before
     * it is put into the %s pattern.
     */
    private static final String DB_NAME = "sms_%s.db";
    private static final String TABLE_FORMAT = "sms_%s";
    private String mUser;
    /**
     * This maps a friend id to its wrapper. closeWrapper and DbWrapper.close remove entries, and a
     * later createDatabaseWarapper call builds a fresh wrapper.
     */
    private ConcurrentHashMap<String, ChatDatabase> mTableMap = new ConcurrentHashMap<String, ChatDatabase>();
    private HashSet<ChatDatabase.UpdateListener> mListeners = new HashSet<ChatDatabase.UpdateListener>();

    SMSDatabaseReal(Context ctx, String user) {
        super(ctx, String.format(DB_NAME, ChatDbFactory.processName(user)), null, DB_VERSION);
        mUser = user;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /* tables are created lazily by DbWrapper.checkCondition() */
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This lists the names of all tables in the file and keeps only those beginning with the
        // sms_ prefix that TABLE_FORMAT produces.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
        List<String> tableList = new ArrayList<String>();

        while (cursor.moveToNext()) {
            String tableName = cursor.getString(0);

            if (tableName != null && tableName.startsWith("sms_"))
                tableList.add(tableName);
        }

        cursor.close();

        for (String table : tableList) {
        }
    }

    @Override
    public void close() {
        // The keys are copied first because closeWrapper removes entries from the map while this
        // loop walks them.
        List<String> friends = new ArrayList<String>(mTableMap.keySet());
        String friend = null;

        for (Iterator<String> iter = friends.iterator(); iter.hasNext();) {
            friend = iter.next();
            closeWrapper(friend);
        }

        mTableMap.clear();
        super.close();
    }

    /**
     * Uses double-checked lookup, so two threads asking for the same friend get the same wrapper.
     * The second get inside the lock catches a wrapper that another thread stored after the first
     * get.
     */
    public ChatDatabase createDatabaseWarapper(String friend) {
        ChatDatabase obj = mTableMap.get(friend);

        if (obj == null) {
            synchronized(this) {
                obj = mTableMap.get(friend);

                if (obj == null) {
                    obj = new DbWrapper(friend, this);
                    mTableMap.put(friend, obj);
                }
            }
        }

        return obj;
    }

    /**
     * The statement uses CREATE TABLE IF NOT EXISTS, so running it again for an existing table
     * does nothing.
     */
    static private void checkTableExists(SQLiteDatabase db, String table) {
        String sql = String.format(SQL_CREATE, table);

        db.execSQL(sql);
    }

    public void closeWrapper(String friend) {
        // Removing the wrapper before closing it means later lookups build a new wrapper. The old
        // one then throws on every checked call.
        DbWrapper obj = (DbWrapper)mTableMap.remove(friend);
        if (obj != null) obj.close();
    }

    public void addListener(ChatDatabase.UpdateListener listener) {
        if (listener != null) mListeners.add(listener);
    }

    public void removeListener(ChatDatabase.UpdateListener listener) {
        if (listener != null) mListeners.remove(listener);
    }

    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * Runs synchronously on the thread that did the write, once per listener.
     */
    private void dispatchUpdateExent(String friend) {
        for (ChatDatabase.UpdateListener l : mListeners) {
            l.onUpdate(mUser, friend);
        }
    }

    /**
     * This is a per-friend view over the shared helper. Every call except deleteAllMessage goes
     * through checkCondition, which rejects use after close and creates the table on first use.
     */
    static private class DbWrapper implements ChatDatabase {
        private String tableName;
        private String friend;
        private SMSDatabaseReal db;
        private boolean isChecked;
        private boolean isClosed = false;

        private DbWrapper(String fid, SMSDatabaseReal database) {
            friend = fid;
            db = database;
            tableName = String.format(TABLE_FORMAT, ChatDbFactory.processName(fid));
        }

        /**
         * isChecked is set only after the CREATE succeeds, so a failed create is tried again on
         * the next call.
         */
        private void checkCondition() {
            if (isClosed)
                throw new UnsupportedOperationException("Can't call query() after closed Dbwrapper");
            if (!isChecked) {
                checkTableExists(db.getWritableDatabase(), tableName);
                isChecked = true;
            }
        }

        private void close() {
            isClosed = true;
            // The map removal here is a no-op when closeWrapper has already removed this friend.
            // It is still needed when close is reached another way.
            if (db != null) db.mTableMap.remove(friend);
            db = null;
        }

        @Override
        public String currentUser() {
            return friend;
        }

        @Override
        public boolean isClosed() {
            return isClosed;
        }

        @Override
        public int delete(String whereClause, String[] whereArgs) {
            checkCondition();
            int ret = db.getWritableDatabase().delete(tableName, whereClause, whereArgs);

            // Listeners are notified only when at least one row was deleted.
            if (ret > 0) db.dispatchUpdateExent(friend);
            return ret;
        }

        @Override
        public void deleteAllMessage() {
            // This call skips checkCondition. If the table was never created, the failing DELETE
            // is swallowed, and in any case no listeners are notified.
            try {
                db.getWritableDatabase().execSQL("DELETE FROM " + tableName);
            } catch (Exception e) {
                // ignored
            }
        }

        @Override
        public long insert(ContentValues values) {
            checkCondition();
            long ret = db.getWritableDatabase().insert(tableName, null, values);

            // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a successful
            // insert triggers listeners.
            if (ret > 0) db.dispatchUpdateExent(friend);
            return ret;
        }

        @Override
        public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy,
                String limit) {
            checkCondition();
            // The caller owns the returned cursor and must close it.
            return db.getReadableDatabase().query(tableName, columns, selection, selectionArgs,
                    null, null, orderBy, limit);
        }

        @Override
        public int update(ContentValues values, String whereClause, String[] whereArgs) {
            checkCondition();
            int ret = db.getWritableDatabase().update(tableName, values, whereClause, whereArgs);

            if (ret > 0) db.dispatchUpdateExent(friend);
            return ret;
        }
    }
}
