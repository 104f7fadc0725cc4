package com.brasavel.capsule.ui.chat;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One friend's message table in a user's chat (or SMS) database, as ChatDbFactory hands it out.
 */
public interface ChatDatabase {

    String currentUser();

    boolean isClosed();

    int delete(String where, String[] whereArgs);

    void deleteAllMessage();

    long insert(ContentValues values);

    Cursor query(String[] columns, String where, String[] whereArgs, String orderBy, String limit);

    int update(ContentValues values, String where, String[] whereArgs);

    /** Told the user and the friend whose table changed. */
    interface UpdateListener {
        void onUpdate(String user, String friend);
    }
}
