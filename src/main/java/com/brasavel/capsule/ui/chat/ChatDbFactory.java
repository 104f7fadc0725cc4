/*
 * Keeps one chat helper and one SMS helper per user in two static concurrent maps, creating each
 * lazily with a double-checked lookup. Both kinds of creation, and both close-all methods, lock on
 * ChatDatabaseReal.class. Per-friend wrappers are handed out from these helpers. Listener
 * registration and the per-user close methods consult only the chat map. Also builds per-user,
 * per-friend file paths using the same name sanitizing as the database and table names.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.brasavel.capsule.base.App;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 改工厂类用于创建和维持数据库连接，默认一个当前用户维持一个数据库连接
 */
public class ChatDbFactory {

    private static final ConcurrentHashMap<String, ChatDatabaseReal> sDbMap;
    private static final ConcurrentHashMap<String, SMSDatabaseReal> sMSDbMap;

    static {
        sDbMap = new ConcurrentHashMap<String, ChatDatabaseReal>();
        sMSDbMap = new ConcurrentHashMap<String, SMSDatabaseReal>();
    }

    private static ChatDatabaseReal createDatabase(Context ctx, String me) {
        // TextUtils.isEmpty is true for both null and "", so either case yields null rather than a
        // helper.
        if (ctx == null || TextUtils.isEmpty(me)) {
            return null;
        }
        ChatDatabaseReal catDb = sDbMap.get(me);
        if (catDb != null) {
            return catDb;
        }
        // Uses the same lock as the SMS path and the close-all methods, so creation cannot
        // interleave with a close-all clearing the maps.
        synchronized (ChatDatabaseReal.class) {
            catDb = sDbMap.get(me);
            if (catDb != null) {
                return catDb;
            }
            catDb = new ChatDatabaseReal(ctx, me);
            sDbMap.put(me, catDb);
            return catDb;
        }
    }

    private static SMSDatabaseReal createSMSDatabase(Context ctx, String me) {
        if (ctx == null || TextUtils.isEmpty(me)) {
            return null;
        }
        SMSDatabaseReal catDb = sMSDbMap.get(me);
        if (catDb != null) {
            return catDb;
        }
        synchronized (ChatDatabaseReal.class) {
            catDb = sMSDbMap.get(me);
            if (catDb != null) {
                return catDb;
            }
            catDb = new SMSDatabaseReal(ctx, me);
            sMSDbMap.put(me, catDb);
            return catDb;
        }
    }

    /**
     * Returns null when the context is null or the user is empty; otherwise one shared wrapper per
     * (me, other) pair.
     */
    public static ChatDatabase createDbWrapper(Context ctx, String me, String other) {
        ChatDatabaseReal db = createDatabase(ctx, me);
        return db == null ? null : db.createDatabaseWarapper(other);
    }

    public static ChatDatabase createSMSDbWrapper(Context ctx, String me, String other) {
        SMSDatabaseReal db = createSMSDatabase(ctx, me);
        return db == null ? null : db.createDatabaseWarapper(other);
    }

    // only adds the listener if the user's database already exists
    public static void registerDbListener(String me, ChatDatabase.UpdateListener listener) {
        ChatDatabaseReal db = sDbMap.get(me);
        if (db != null) {
            db.addListener(listener);
        }
    }

    public static void unregisterDbListener(String me, ChatDatabase.UpdateListener listener) {
        ChatDatabaseReal db = sDbMap.get(me);
        if (db != null) {
            db.removeListener(listener);
        }
    }

    // wrapper close
    public static void closeDatabase(String me, String other) {
        ChatDatabaseReal db = sDbMap.get(me);
        if (db != null) {
            db.closeWrapper(other);
        }
    }

    // close all wrappers under the same user, and the real database
    public static void closeDatabases(String me) {
        // The helper stays in sDbMap, so a later createDbWrapper reuses it, and it reopens its
        // file on next access.
        ChatDatabaseReal db = sDbMap.get(me);
        if (db != null) {
            db.close();
        }
    }

    // close all wrappers under all users, and the real databases
    public static void closeAllDatabases() {
        synchronized (ChatDatabaseReal.class) {
            for (ChatDatabaseReal db : sDbMap.values()) {
                // Listeners are dropped here, and clearing the map below means the next
                // createDbWrapper builds a brand-new helper.
                db.clearListeners();
                db.close();
            }
            sDbMap.clear();
        }
    }

    public static void closeAllSMSDatabases() {
        synchronized (ChatDatabaseReal.class) {
            for (SMSDatabaseReal db : sMSDbMap.values()) {
                db.clearListeners();
                db.close();
            }
            sMSDbMap.clear();
        }
    }

    /**
     * 生成文件路径
     *
     * @param me    本身用户分开不同的用户的聊天记录
     * @param other 好友
     * @return 绝对路径
     */
    public static String generateFilePath(String me, String other) {
        String sdDir = App.getAppSDDir();
        sdDir += "/";
        me = processName(me);
        other = processName(other);
        sdDir += me;
        sdDir += "/";
        sdDir += other;
        return sdDir;
    }

    public static String processName(String name) {
        name = name.replace("@", "_");
        name = name.replace(".", "_");
        return name;
    }
}
