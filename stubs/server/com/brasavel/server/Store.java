// Stand-in of the app's backend: the data it keeps, in memory while it runs. Every area adds its own maps here.
// The beans' JSON keys are the app's bean field names (gson, field-based); transient fields stay on the server.
package com.brasavel.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

	/** An account, sent as the app's User. */
	public static final class User {
		public int id;
		/** The account, e-mail in $-form. */
		public String mobile;
		public String nickName;
		public String tel;
		public String avatar = "";
		public int gender;
		public String alias;
		transient String password;
		transient String regId;
	}

	/** A watch: what it reports, under HolderBean's field names (the home area adds the rest). */
	public static final class Holder {
		public long holderId;
		public String imei;
		public String bindCode;
		public String name;
		public String sim;
		public Double latitude;
		public Double longitude;
		public String address;
		public int locationMode;
		public int electricity;
		public long reportTime;
		public long lastActivityDate;
		/** The profile the app edits: "male" or "woman", yyyy-MM-dd, cm, kg, avatar as an absolute URL. */
		public String gender;
		public String birthday;
		public String height;
		public String weight;
		public String avatar;
		/** Location report mode 1-4, the watch's time zone, and its sound mode ("1" ring, "2" vibrate, "3" silent). */
		public int frequency = 1;
		public String timeZone;
		public String audioTypes = "1";
		/** Set by the watch stand-in: commands to the watch then answer 40406. */
		public transient boolean offline;
		/** Every reported position, oldest first. */
		public final transient List<Position> positions = new ArrayList<>();
		/** The calls asked of the watch, oldest first: "video" or "voice". */
		public final transient List<String> calls = new ArrayList<>();
	}

	/** One reported position, under HolderPositionDto's field names. */
	public static final class Position {
		public long holderId;
		public double latitude;
		public double longitude;
		public String address;
		/** "0" GPS, "1" LBS, "2" WiFi. */
		public String locationMode;
		/** yyyy-MM-dd HH:mm:ss */
		public String date;
		public int electric;
	}

	/** A user following a watch; the admin bound it first. */
	public static final class Binding {
		public long holderId;
		public int memberId;
		public boolean admin;
	}

	/** Users by account ($-form). */
	public final Map<String, User> users = new LinkedHashMap<>();
	/** Access token to user id. */
	public final Map<String, Integer> tokens = new HashMap<>();
	/** Last check code sent to an account ($-form). */
	public final Map<String, String> codes = new HashMap<>();
	public final Map<Long, Holder> holders = new LinkedHashMap<>();
	public final List<Binding> bindings = new ArrayList<>();
	/** Uploaded files by the name they are served under at /files/. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Tokens the chat-file host (/upload) accepts: those GET_QINIU_TOKEN gives. */
	public final Set<String> uploadTokens = new HashSet<>();
	private long lastId;

	/** A new id, unique across everything the server keeps. */
	public synchronized long newId() {
		return ++lastId;
	}

	/** The account key: e-mail with '@' as '$', as the app sends it. */
	public static String account(String text) {
		return text == null ? null : text.trim().replace('@', '$');
	}

	public User user(long id) {
		for (User u : users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User userOfToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : user(id);
	}

	public Holder holderByImei(String imei) {
		for (Holder h : holders.values()) {
			if (h.imei.equals(imei)) {
				return h;
			}
		}
		return null;
	}
}
