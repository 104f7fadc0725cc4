// Stand-in of the app's backend: watch settings (location reporting, class mode), family numbers and followers
// (the admin is the binder), watch friends (as the watch stand-in reports them), admin change, unbind and
// unfollow, feedback, and the find/shutdown commands to the watch.
package com.brasavel.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SettingRoutes {

	/** Location reporting of a watch, as SET_CARE_TIME_RANGE takes it and GET_DEVICE_PARAMS answers it. */
	static final class Care {
		int frequency = 2;
		String amSec = "07:00-21:00";
		String pmSec = "";
		String repeatExpression = "1111111";
		boolean status = true;
	}

	/** Class mode, under TimeRangeSetting's field names (afternoon and evening in 12-hour form). */
	static final class ClassMode {
		boolean status;
		String amSec;
		String pmSec;
		String nightSec;
		String repeatExpression;
	}

	/** A member of a watch's family, under FamilyMemberBean's field names; one per follower of the watch. */
	static final class Family {
		long familyNumberId;
		/** 1 the admin, 0 added by the admin with a number, 2 a follower otherwise. */
		int origin;
		String name;
		String mobile;
		String photoUrl;
		transient long holderId;
		transient int memberId;
		transient boolean byNumber;
	}

	/** A friend of a watch, under WatchFriendBean's field names; imUserID is the watch's imei. */
	static final class Friend {
		String imUserID;
		String imFriendID;
		String nick;
		String mobile;
		String gender;
		String photoUrl = "";
		int photoFlag;
	}

	private static final Map<Long, Care> CARE = new HashMap<>();
	private static final Map<Long, ClassMode> CLASS_MODE = new HashMap<>();
	private static final List<Family> FAMILY = new ArrayList<>();
	private static final Map<String, List<Friend>> FRIENDS = new HashMap<>();
	private static final List<String> FEEDBACK = new ArrayList<>();

	private SettingRoutes() {
	}

	/** Whether the watch is in class mode now: switched on, today (mask index 0 = Sunday) and inside one of its ranges. */
	static boolean inClass(long holderId) {
		ClassMode m = CLASS_MODE.get(holderId);
		Calendar now = Calendar.getInstance();
		if (m == null || !m.status || m.repeatExpression == null
				|| m.repeatExpression.charAt(now.get(Calendar.DAY_OF_WEEK) - 1) != '1') {
			return false;
		}
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return within(m.amSec, 0, minute) || within(m.pmSec, 12 * 60, minute) || within(m.nightSec, 12 * 60, minute);
	}

	/** "HH:mm-HH:mm", shifted by offset minutes (the 12-hour afternoon and evening ranges). */
	private static boolean within(String range, int offset, int minute) {
		String[] ends = range == null ? new String[0] : range.split("-");
		if (ends.length != 2 || ends[0].indexOf(':') < 0 || ends[1].indexOf(':') < 0) {
			return false;
		}
		int from = offset + Integer.parseInt(ends[0].split(":")[0].trim()) * 60 + Integer.parseInt(ends[0].split(":")[1].trim());
		int to = offset + Integer.parseInt(ends[1].split(":")[0].trim()) * 60 + Integer.parseInt(ends[1].split(":")[1].trim());
		return from <= minute && minute < to;
	}

	static void register(StandInServer s) {
		s.register("GET_DEVICE_PARAMS", r -> care(watch(r, r.num("holderId"), false)));
		s.register("GET_CARE_TIME_RANGE", r -> care(watch(r, r.num("holderId"), false)));
		s.register("SET_CARE_TIME_RANGE", r -> {
			Care c = care(watch(r, r.num("holderId"), true));
			c.amSec = r.str("amSec");
			c.pmSec = r.str("pmSec");
			c.repeatExpression = r.str("repeatExpression");
			c.frequency = (int) r.num("frequency");
			c.status = Boolean.parseBoolean(r.str("status"));
			return null;
		});
		s.register("LOCATION_FREQ", r -> {
			care(watch(r, r.num("holderId"), true)).frequency = (int) r.num("frequency");
			return null;
		});
		s.register("GET_DISABLE_IN_CLASS", r -> CLASS_MODE.get(watch(r, r.num("holderId"), false).holderId));
		s.register("SET_DISABLE_IN_CLASS", r -> {
			ClassMode m = new ClassMode();
			m.status = Boolean.parseBoolean(r.str("status"));
			m.amSec = r.str("amSec");
			m.pmSec = r.str("pmSec");
			m.nightSec = r.str("nightSec");
			m.repeatExpression = r.str("repeatExpression");
			CLASS_MODE.put(watch(r, r.num("holderId"), true).holderId, m);
			return null;
		});

		s.register("GET_FOLLOW_MEMBER_FOR_BABY2", r -> family(r.store, watch(r, r.num("holderId"), false).holderId));
		s.register("ADD_FOLLOW_MEMBER_FOR_BABY2", r -> {
			Store.Holder h = watch(r, r.num("holderId"), true);
			Family f = entry(r.store, follow(r.store, h.holderId, newcomer(r, h.holderId, r.str("mobile"))));
			f.byNumber = true;
			f.name = r.str("name");
			photo(r, f);
			return null;
		});
		s.register("INVITE_FOLLOW", r -> {
			Store.Holder h = watch(r, r.num("holderId"), true);
			follow(r.store, h.holderId, newcomer(r, h.holderId, r.str("mobile")));
			return null;
		});
		s.register("UPDATE_FOLLOW_MEMBER_FOR_BABY2", r -> {
			Family f = familyNumber(r);
			if (r.str("mobile") != null && !Store.account(r.str("mobile")).equals(r.store.user(f.memberId).mobile)) {
				Store.User u = newcomer(r, f.holderId, r.str("mobile"));
				HomeRoutes.binding(r.store, f.holderId, f.memberId).memberId = u.id;
				f.memberId = u.id;
			}
			f.name = r.str("name");
			photo(r, f);
			return null;
		});
		s.register("DELETE_FOLLOW_MEMBER_FOR_BABY2", r -> {
			Family f = familyNumber(r);
			Store.Binding b = HomeRoutes.binding(r.store, f.holderId, f.memberId);
			if (b.admin) {
				throw Req.fail("40103", "The admin cannot be deleted");
			}
			r.store.bindings.remove(b);
			FAMILY.remove(f);
			return null;
		});

		s.register("GET_FOLLOWERS_NUMBER", r -> followers(r.store, watch(r, r.num("holderId"), false).holderId));
		s.register("CHANG_MANAGMENT", r -> {
			Store.Holder h = watch(r, r.num("holderId"), true);
			Store.User u = r.store.users.get(Store.account(r.str("mobile")));
			Store.Binding to = u == null ? null : HomeRoutes.binding(r.store, h.holderId, u.id);
			if (to == null) {
				throw Req.fail("20002", "This account does not follow the watch");
			}
			HomeRoutes.admin(r.store, h.holderId).admin = false;
			to.admin = true;
			return followers(r.store, h.holderId);
		});
		s.register("UNBOUND_DEVICE", r -> {
			long holderId = watch(r, r.num("holderId"), true).holderId;
			r.store.bindings.removeIf(b -> b.holderId == holderId);
			FAMILY.removeIf(f -> f.holderId == holderId);
			return null;
		});
		s.register("CANCEL_FOLLOW", r -> {
			Store.Binding b = HomeRoutes.binding(r.store, watch(r, r.num("holderId"), false).holderId, r.user().id);
			if (b.admin) {
				throw Req.fail("40103", "The admin unbinds the watch instead");
			}
			r.store.bindings.remove(b);
			FAMILY.removeIf(f -> f.holderId == b.holderId && f.memberId == b.memberId);
			return null;
		});

		s.registerWatch("friend", r -> {
			Friend f = new Friend();
			f.imUserID = Watch.watch(r).imei;
			f.imFriendID = r.str("friend");
			f.nick = r.str("nick");
			f.mobile = r.str("mobile");
			f.gender = r.str("gender") != null ? r.str("gender") : "male";
			friends(f.imUserID).removeIf(x -> x.imFriendID.equals(f.imFriendID));
			friends(f.imUserID).add(f);
			return f;
		});
		s.register("GET_WATCH_FRIEND_LIST", r -> friends(watch(r, r.num("holderId"), false).imei));
		s.register("UPDATE_WATCH_FRIEND", r -> {
			Friend f = friend(r);
			f.nick = r.str("nick");
			f.photoFlag = (int) r.num("photoFlag");
			return null;
		});
		s.register("DETELE_WATCH_FRIEND", r -> {
			Friend f = friend(r);
			friends(f.imUserID).remove(f);
			return null;
		});

		s.register("LOOK_WATCH", r -> {
			Watch.online(watch(r, r.num("holderId"), true));
			return null;
		});
		s.register("SHUTDOWN_WATCH", r -> {
			// 1 shuts the watch down (it stays off until the watch stand-in reports it back), 2 restarts it.
			Watch.online(watch(r, r.num("holderId"), true)).offline = r.num("type") == 1;
			return null;
		});
		s.register("FEEDBACK", r -> {
			FEEDBACK.add(r.str("suggestType") + " " + r.str("imei") + " " + r.str("suggestContext"));
			return null;
		});
	}

	/** The watch, which the signed-in user must follow (with admin, be its admin): else 40103. */
	private static Store.Holder watch(Req r, long holderId, boolean admin) {
		Store.Binding b = HomeRoutes.binding(r.store, holderId, r.user().id);
		if (b == null || admin && !b.admin) {
			throw Req.fail("40103", admin ? "Only the watch's admin may do this" : "You do not follow this watch");
		}
		return r.store.holders.get(holderId);
	}

	private static Care care(Store.Holder h) {
		return CARE.computeIfAbsent(h.holderId, id -> new Care());
	}

	/** The registered user of the account (e-mail or $-form) who does not follow the watch yet: else 20002 or 30006. */
	private static Store.User newcomer(Req r, long holderId, String account) {
		Store.User u = r.store.users.get(Store.account(account));
		if (u == null) {
			throw Req.fail("20002", "This account is not registered");
		}
		if (HomeRoutes.binding(r.store, holderId, u.id) != null) {
			throw Req.fail("30006", "This account is already added");
		}
		return u;
	}

	private static Store.Binding follow(Store store, long holderId, Store.User u) {
		Store.Binding b = new Store.Binding();
		b.holderId = holderId;
		b.memberId = u.id;
		store.bindings.add(b);
		return b;
	}

	/** The family entry of a follower, made with the account's nickname on first sight. */
	private static Family entry(Store store, Store.Binding b) {
		for (Family f : FAMILY) {
			if (f.holderId == b.holderId && f.memberId == b.memberId) {
				return f;
			}
		}
		Family f = new Family();
		f.familyNumberId = store.newId();
		f.holderId = b.holderId;
		f.memberId = b.memberId;
		f.name = store.user(b.memberId).nickName;
		FAMILY.add(f);
		return f;
	}

	private static List<Family> family(Store store, long holderId) {
		List<Family> list = new ArrayList<>();
		for (Store.Binding b : store.bindings) {
			if (b.holderId == holderId) {
				Family f = entry(store, b);
				f.origin = b.admin ? 1 : f.byNumber ? 0 : 2;
				f.mobile = store.user(b.memberId).mobile;
				list.add(f);
			}
		}
		return list;
	}

	/** The family entry of the familyNumberId field, on a watch the signed-in user is the admin of. */
	private static Family familyNumber(Req r) {
		for (Family f : FAMILY) {
			if (f.familyNumberId == r.num("familyNumberId")) {
				watch(r, f.holderId, true);
				return f;
			}
		}
		throw Req.fail("40404", "No such family member");
	}

	private static void photo(Req r, Family f) {
		String url = r.saveFile("file");
		if (url != null) {
			f.photoUrl = url;
		}
	}

	private static List<JsonObject> followers(Store store, long holderId) {
		List<JsonObject> list = new ArrayList<>();
		for (Store.Binding b : store.bindings) {
			if (b.holderId == holderId) {
				JsonObject bean = new JsonObject();
				bean.addProperty("isAdmin", b.admin ? "1" : "0");
				bean.addProperty("nickName", store.user(b.memberId).nickName);
				bean.addProperty("mobile", store.user(b.memberId).mobile);
				list.add(bean);
			}
		}
		return list;
	}

	private static List<Friend> friends(String imei) {
		return FRIENDS.computeIfAbsent(imei, k -> new ArrayList<>());
	}

	/** The friend of the imUserID and imFriendID fields, on a watch the signed-in user is the admin of. */
	private static Friend friend(Req r) {
		Store.Holder h = r.store.holderByImei(r.str("imUserID"));
		if (h != null) {
			watch(r, h.holderId, true);
			for (Friend f : friends(h.imei)) {
				if (f.imFriendID.equals(r.str("imFriendID"))) {
					return f;
				}
			}
		}
		throw Req.fail("40404", "No such friend");
	}
}
