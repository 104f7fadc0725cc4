// Stand-in of the app's backend: alerts, push messages and SMS.
// The watch reports alerts (watch action "alert": imei, type = the push cmd, msg, address, lat, lng, and for an SOS
// recording its bytes as "tape") and SMS it received (action "sms": imei, msg). Each member of the watch gets its
// own copy of an alert; SMS belong to the watch. A second account asks to follow a watch with APPLY_FOLLOW, which
// gives the watch's admin a bind request (type 4); PASS_APPLY makes the asker a follower, AGREE_REFUSE refuses.
package com.brasavel.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

final class MessageRoutes {

	/** A message as one member sees it, under PushMessageData's field names. */
	static final class Alert {
		long messageId;
		long holderId;
		long memberId;
		int type;
		String date;
		String msg;
		String address;
		String latitude;
		String longitude;
		String fullTapUrl;
		String tapeurl;
		int ispush = 1;
		int state;
		String imei;
		String memberMobile;
		transient int owner;
	}

	/** An SMS the watch received, under SMSBean's field names. */
	static final class Sms {
		long messageId;
		long holderId;
		String msg;
		String date;
	}

	/** Oldest first, as they came. */
	static final List<Alert> ALERTS = new ArrayList<>();
	static final List<Sms> SMS = new ArrayList<>();

	private MessageRoutes() {
	}

	static void register(StandInServer s) {
		s.registerWatch("alert", r -> {
			Store.Holder h = Watch.watch(r);
			String tape = r.str("tape") == null ? null
					: s.saveFile("sos.amr", r.str("tape").getBytes(StandardCharsets.UTF_8));
			for (Store.Binding b : r.store.bindings) {
				if (b.holderId == h.holderId) {
					Alert a = alert(r.store, h, b.memberId, (int) r.num("type"));
					a.msg = r.str("msg");
					a.address = r.str("address");
					a.latitude = r.str("lat");
					a.longitude = r.str("lng");
					a.tapeurl = tape;
					a.fullTapUrl = tape == null ? null : s.url("files/" + tape);
				}
			}
			return null;
		});
		s.registerWatch("sms", r -> {
			Sms m = new Sms();
			m.messageId = r.store.newId();
			m.holderId = Watch.watch(r).holderId;
			m.msg = r.str("msg");
			m.date = now();
			SMS.add(m);
			return m.messageId;
		});
		s.register("GET_PUSH_MESSAGE_NEW", r -> {
			long holderId = HomeRoutes.mine(r).holderId;
			int me = r.user().id;
			return page(ALERTS, a -> a.owner == me && a.holderId == holderId, a -> a.messageId, r);
		});
		s.register("DEL_PUSH_MESSAGE", r -> removeAlert(r));
		s.register("DEL_SYSMSG", r -> removeAlert(r));
		s.register("GET_PUSH_SMS_NEW", r -> {
			long holderId = HomeRoutes.mine(r).holderId;
			return page(SMS, m -> m.holderId == holderId, m -> m.messageId, r);
		});
		s.register("DELETE_SMS_MESSAGE", r -> {
			Store.Binding b = HomeRoutes.mine(r);
			if (!b.admin) {
				throw Req.fail("40301", "Only the admin of the watch deletes its SMS");
			}
			long id = r.num("messageId");
			if (!SMS.removeIf(m -> m.holderId == b.holderId && m.messageId == id)) {
				throw Req.fail("40404", "No such message");
			}
			return null;
		});
		s.register("APPLY_FOLLOW", r -> {
			Store.Holder h = r.store.holderByImei(String.valueOf(r.str("imei")));
			Store.Binding admin = h == null ? null : HomeRoutes.admin(r.store, h.holderId);
			if (admin == null) {
				throw Req.fail("40404", "Unknown watch");
			}
			Store.User me = r.user();
			if (HomeRoutes.binding(r.store, h.holderId, me.id) != null) {
				throw Req.fail("30006", "You already follow this watch");
			}
			Alert a = alert(r.store, h, admin.memberId, 4);
			a.memberId = me.id;
			a.memberMobile = me.mobile;
			a.imei = h.imei;
			a.msg = (me.nickName == null ? me.mobile : me.nickName) + " (" + me.mobile.replace('$', '@') + ")";
			return null;
		});
		s.register("PASS_APPLY", r -> {
			Alert a = request(r);
			if (HomeRoutes.binding(r.store, a.holderId, (int) a.memberId) == null) {
				Store.Binding b = new Store.Binding();
				b.holderId = a.holderId;
				b.memberId = (int) a.memberId;
				r.store.bindings.add(b);
			}
			a.state = 1;
			return null;
		});
		s.register("AGREE_REFUSE", r -> {
			request(r).state = -1;
			return null;
		});
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static Alert alert(Store store, Store.Holder h, int owner, int type) {
		Alert a = new Alert();
		a.messageId = store.newId();
		a.holderId = h.holderId;
		a.owner = owner;
		a.type = type;
		a.date = now();
		ALERTS.add(a);
		return a;
	}

	private static Object removeAlert(Req r) {
		long id = r.num("messageId");
		int me = r.user().id;
		if (!ALERTS.removeIf(a -> a.owner == me && a.messageId == id)) {
			throw Req.fail("40404", "No such message");
		}
		return null;
	}

	/** A bind request to the caller (an admin), still unanswered. */
	private static Alert request(Req r) {
		long id = r.num("messageId");
		for (Alert a : ALERTS) {
			if (a.messageId == id && a.type == 4 && a.owner == r.user().id) {
				if (a.state != 0) {
					throw Req.fail("30007", "This request was answered already");
				}
				return a;
			}
		}
		throw Req.fail("40404", "No such request");
	}

	interface Id<T> {
		long of(T item);
	}

	/**
	 * One page, newest first: messageId 0 gives the newest "size"; direction true the "size" just newer than
	 * messageId, false the "size" just older.
	 */
	private static <T> List<T> page(List<T> all, Predicate<T> mine, Id<T> id, Req r) {
		long from = r.num("messageId");
		boolean newer = Boolean.parseBoolean(r.str("direction"));
		int size = (int) r.num("size");
		List<T> list = new ArrayList<>();
		for (T item : all) {
			if (mine.test(item) && (from == 0 || (newer ? id.of(item) > from : id.of(item) < from))) {
				list.add(item);
			}
		}
		if (newer && from > 0 && list.size() > size) {
			list = list.subList(0, size);
		} else if (list.size() > size) {
			list = list.subList(list.size() - size, list.size());
		}
		list = new ArrayList<>(list);
		Collections.reverse(list);
		return list;
	}
}
