/*
 * Stores chat messages in one SQLite file per user, with one table per friend that is created the
 * first time that friend's wrapper is used. createDatabaseWarapper hands out a single DbWrapper
 * per friend, cached in a concurrent map, so every caller opening the same friend shares one
 * object. Each wrapper sends its reads and writes to this helper's connection. Whenever a write
 * changes at least one row, it notifies every listener registered on the helper with the user and
 * friend. Closing the helper first closes each cached wrapper, and a closed wrapper then rejects
 * delete, insert, query and update.
 */
package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类似于connection的包装类，负责数据库的创建和管理作用
 */
public class ChatDatabaseReal extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    /**
     * Filled with the processed friend name, so friend "a.b@c" gets the table chat_a_b_c.
     */
    private static final String TABLE_FORMAT = "chat_%s";
    private static final String DB_NAME = "chat_%s.db";
    /**
     * A new msg_id that matches an existing row replaces that row instead of failing the insert.
     * IF NOT EXISTS lets this statement run again for a table that already exists.
     */
    private static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS %s("
            + "_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "msg_id TEXT UNIQUE ON CONFLICT REPLACE,"
            + "direction INTEGER,url TEXT,"
            + "path TEXT," + "time TEXT," + "state INTEGER,"
            + "msg TEXT,"
            + "type INTEGER,read INTEGER,longitude TEXT,latitude TEXT,report_time TEXT,"
            + "address TEXT,title TEXT,content TEXT,target INTEGER,length INTEGER);";

    /**
     * Keyed by the friend name exactly as passed in, while the table name uses the processed form.
     */
    private ConcurrentHashMap<String, ChatDatabase> mTableMap = new ConcurrentHashMap<String, ChatDatabase>();
    private String mUser;
    /**
     * Shared by all friends of this user, so a listener hears about changes in every friend's
     * table.
     */
    private HashSet<ChatDatabase.UpdateListener> mListeners = new HashSet<ChatDatabase.UpdateListener>();

    /**
     * The file is not opened here; SQLiteOpenHelper opens or creates it on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    ChatDatabaseReal(Context context, String user) {
        super(context,
                String.format(DB_NAME, ChatDbFactory.processName(user)), null,
                DB_VERSION);
        this.mUser = user;
    }

    /**
     * Left empty because the per-friend tables are created on demand by checkCondition, not when
     * the file is created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void close() {
        // Takes a fixed snapshot of the keys because closeWrapper removes entries from this same
        // map during the loop.
        ArrayList<String> keys = new ArrayList<String>(mTableMap.keySet());
        for (String key : keys) {
            closeWrapper(key);
        }
        mTableMap.clear();
        super.close();
    }

    /**
     * The unlocked lookup serves the common case where the wrapper already exists; the lock below
     * is only taken to create one.
     */
    public ChatDatabase createDatabaseWarapper(String friend) {
        ChatDatabase wrapper = mTableMap.get(friend);
        if (wrapper != null) {
            return wrapper;
        }
        // Serializes creation so two threads asking for the same friend cannot each put their own
        // wrapper in the map.
        synchronized (this) {
            // check again
            wrapper = mTableMap.get(friend);
            if (wrapper != null) {
                return wrapper;
            }
            wrapper = new DbWrapper(friend, this);
            mTableMap.put(friend, wrapper);
            return wrapper;
        }
    }

    private static void checkTableExists(SQLiteDatabase db, String table) {
        db.execSQL(String.format(SQL_CREATE, table));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor cursor = db.rawQuery("select name from sqlite_master where " +
                "type='table' order by name", null);
        List<String> tables = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String table = cursor.getString(0);
            // The prefix is TABLE_FORMAT with "%s" removed, i.e. "chat_", which picks out only the
            // per-friend message tables.
            if (table != null && table.startsWith(TABLE_FORMAT.replace("%s", ""))) {
                tables.add(table);
            }
        }
        cursor.close();

        for (String table : tables) {
        }
    }

    public void closeWrapper(String friend) {
        // Removing the entry here means the remove inside DbWrapper.close finds nothing more to
        // remove.
        DbWrapper wrapper = (DbWrapper) mTableMap.remove(friend);
        if (wrapper != null) {
            wrapper.close();
        }
    }

    public void addListener(ChatDatabase.UpdateListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ChatDatabase.UpdateListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * Reached only from a delete, insert or update that reported a change.
     */
    private void dispatchUpdateExent(String friend) {
        for (ChatDatabase.UpdateListener lis : mListeners) {
            lis.onUpdate(mUser, friend);
        }
    }

    /**
     * 一个简单的包装，当某个好友被打开的情况下，返回，防止多处打开
     */
    private static class DbWrapper implements ChatDatabase {
        private String friend;
        private ChatDatabaseReal db;
        private boolean isClosed = false;
        /**
         * Makes the CREATE TABLE statement run once per wrapper rather than on every operation.
         */
        private boolean isChecked;
        private String tableName;

        private DbWrapper(String friend, ChatDatabaseReal db) {
            this.friend = friend;
            this.db = db;
            this.tableName = String.format(TABLE_FORMAT, ChatDbFactory.processName(friend));
        }

        /**
         * Every delete, insert, query and update call passes through here first, so a closed
         * wrapper throws before touching the database.
         */
        private void checkCondition() {
            if (this.isClosed) {
                throw new UnsupportedOperationException("Can't call query() after closed Dbwrapper");
            }
            if (!this.isChecked) {
                checkTableExists(db.getWritableDatabase(), tableName);
                isChecked = true;
            }
        }

        private void close() {
            // Also removes itself from the owner's map, so the next createDatabaseWarapper for
            // this friend builds a fresh wrapper.
            this.isClosed = true;
            if (db != null) {
                this.db.mTableMap.remove(friend);
            }
            this.db = null;
        }

        @Override
        public String currentUser() {
            // Returns the friend name this wrapper was opened for, not the owning user.
            return this.friend;
        }

        @Override
        public boolean isClosed() {
            return this.isClosed;
        }

        @Override
        public int delete(String where, String[] whereArgs) {
            checkCondition();
            int rows = this.db.getWritableDatabase().delete(tableName,
                    where, whereArgs);
            if (rows > 0) {
                db.dispatchUpdateExent(friend);
            }
            return rows;
        }

        @Override
        public void deleteAllMessage() {
            try {
                this.db.getWritableDatabase().execSQL("DELETE FROM " + tableName);
            } catch (Exception e) {
            }
        }

        @Override
        public long insert(ContentValues values) {
            checkCondition();
            // SQLiteDatabase.insert returns -1 on failure, so the row > 0 test notifies listeners
            // only after a successful insert.
            long row = this.db.getWritableDatabase().insert(tableName, null, values);
            if (row > 0) {
                db.dispatchUpdateExent(friend);
            }
            return row;
        }

        @Override
        public Cursor query(String[] projections, String where, String[] whereArgs, String orderBy, String limit) {
            // Reads go through the readable connection; the returned Cursor belongs to the caller,
            // who must close it.
            checkCondition();
            return this.db.getReadableDatabase().query(tableName, projections,
                    where, whereArgs, null, null, orderBy, limit);
        }

        @Override
        public int update(ContentValues values, String where, String[] whereArgs) {
            checkCondition();
            int row = this.db.getWritableDatabase().update(tableName, values, where, whereArgs);
            if (row > 0) {
                db.dispatchUpdateExent(friend);
            }
            return row;
        }
    }
}
