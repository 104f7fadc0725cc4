/*
 * Serves two SQLite tables through the ContentProvider calls. table() picks the table from the
 * first path segment and rejects any other name. where() and whereArgs() add an _id match when the
 * URI ends in a row id, so each operation treats a row URI as its own filter. ArchiveHelper opens
 * the database on the first read or write and creates both tables on that first use.
 */
package com.welvelix.sample;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The chat archive: table "chats" in the SQLite database "xmpp_archive.db", beside the roster
 * table that RosterProvider serves. Column "read" holds the delivery status (0 received, 1
 * sending, 2 acknowledged, 3 failed or unsent, 4 upload failed, 5 uploading). A row is
 * content://AUTHORITY/chats/_id.
 */
public class ChatProvider extends ContentProvider {
	public static final String AUTHORITY = "com.welvelix.sample.chat";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new ArchiveHelper(getContext());
		return true;
	}

	/** The table named by the first path segment; a second segment selects the row with that _id. */
	private static String table(Uri uri) {
		// A URI with no path has no first segment and fails here, before the name check.
		String table = uri.getPathSegments().get(0);
		if (!"chats".equals(table) && !"roster".equals(table))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return table;
	}

	private static String where(Uri uri, String selection) {
		// The id test comes first so that its ? takes the first argument. /chats/7 with "read = ?"
		// and args {"1"} becomes (_id = ?) AND (read = ?).
		return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere("_id = ?", selection) : selection;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2)
			return selectionArgs;
		String[] id = { uri.getLastPathSegment() };
		// The id goes first to line up with where(): the example above gets {"7", "1"}, and with
		// no caller arguments only {"7"}.
		return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which is reported as a null URI. Otherwise
		// the new id is appended, for example /chats/42.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// /chats gets the dir type ending in .chats, and /roster/3 gets the item type ending in
		// .roster.
		return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
				+ "vnd.welvelix." + table(uri);
	}

	private static class ArchiveHelper extends SQLiteOpenHelper {
		ArchiveHelper(Context context) {
			// Version 1. SQLiteOpenHelper calls onCreate when the database file does not exist
			// yet.
			super(context, "xmpp_archive.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, jid TEXT,"
					+ " jid_type INTEGER, from_me INTEGER, message TEXT, msg_type INTEGER, read INTEGER,"
					+ " date INTEGER, pid TEXT, packet_type INTEGER, thread_id TEXT, extra TEXT)");
			db.execSQL("CREATE TABLE roster (_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, jid TEXT,"
					+ " alias TEXT, status_mode INTEGER, status_message TEXT, roster_group TEXT, type INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
