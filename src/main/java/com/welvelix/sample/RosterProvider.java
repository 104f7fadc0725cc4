package com.welvelix.sample;

import android.net.Uri;

/**
 * The roster archive: table "roster" of the same database, served by ChatProvider's code under its
 * own authority. Columns: user (the owner), jid (the contact's local part), alias, status_mode,
 * status_message, roster_group, type (the subscription's ItemType ordinal).
 */
public class RosterProvider extends ChatProvider {
	public static final String AUTHORITY = "com.welvelix.sample.roster";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/roster");
}
