// Stand-in of the app's backend: watches on the home screen, binding and following.
package com.brasavel.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeRoutes {

	private HomeRoutes() {
	}

	static void register(StandInServer s) {
		s.register("BIND_K3_OR_DOKI", r -> {
			// the app sends a bind code or a watch's IMEI under bindCode
			String code = r.str("bindCode");
			Store.Holder h = null;
			for (Store.Holder each : r.store.holders.values()) {
				if (code != null && (code.equals(each.bindCode) || code.equals(each.imei))) {
					h = each;
				}
			}
			if (h == null) {
				throw Req.fail("40404", "The bind code is not valid");
			}
			Store.Binding b = binding(r.store, h.holderId, r.user().id);
			if (b == null) {
				b = new Store.Binding();
				b.holderId = h.holderId;
				b.memberId = r.user().id;
				b.admin = admin(r.store, h.holderId) == null;
				r.store.bindings.add(b);
				// the settings hub shows it as the date the watch was paired
				h.lastActivityDate = System.currentTimeMillis();
			}
			JsonObject bean = new JsonObject();
			bean.addProperty("id", h.holderId);
			bean.addProperty("deviceType", 2);
			bean.addProperty("isAdmin", b.admin);
			return bean;
		});
		s.register("GET_HOLDER_LIST", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (Store.Binding b : r.store.bindings) {
				if (b.memberId == r.user().id) {
					list.add(holder(r.store, b));
				}
			}
			return list;
		});
		s.register("GET_HOLDER_DETAIL", r -> {
			Store.Binding b = mine(r);
			JsonObject bean = holder(r.store, b);
			String avatar = r.store.holders.get(b.holderId).avatar;
			// HolderDetailBean: avatar relative to the app's image host, fullAvatar absolute.
			bean.addProperty("avatar", avatar == null ? null : avatar.substring(s.url("").length() - 1));
			bean.addProperty("fullAvatar", avatar);
			bean.addProperty("deviceType", "2");
			return bean;
		});
		s.register("SET_HOLDER_INFO", r -> {
			Store.Holder h = followed(r);
			h.name = or(r.str("name"), h.name);
			h.sim = or(r.str("sim"), h.sim);
			h.gender = or(r.str("gender"), h.gender);
			h.birthday = or(r.str("birthday"), h.birthday);
			h.height = or(r.str("height"), h.height);
			h.weight = or(r.str("weight"), h.weight);
			h.avatar = or(r.saveFile("file"), h.avatar);
			return null;
		});
	}

	/** The signed-in member's binding to the watch of the holderId field; code 40404 when there is none. */
	static Store.Binding mine(Req r) {
		Store.Binding b = binding(r.store, r.num("holderId"), r.user().id);
		if (b == null) {
			throw Req.fail("40404", "Unknown watch");
		}
		return b;
	}

	/** The watch of the holderId field, when the signed-in member follows it; else code 40404. */
	static Store.Holder followed(Req r) {
		return r.store.holders.get(mine(r).holderId);
	}

	private static String or(String value, String old) {
		return value != null ? value : old;
	}

	/** The holder as the app's HolderBean sees it from this member's side. */
	static JsonObject holder(Store store, Store.Binding b) {
		JsonObject bean = StandInServer.GSON.toJsonTree(store.holders.get(b.holderId)).getAsJsonObject();
		bean.addProperty("isAdmin", b.admin);
		bean.addProperty("monitorId", b.memberId);
		return bean;
	}

	static Store.Binding binding(Store store, long holderId, int memberId) {
		for (Store.Binding b : store.bindings) {
			if (b.holderId == holderId && b.memberId == memberId) {
				return b;
			}
		}
		return null;
	}

	static Store.Binding admin(Store store, long holderId) {
		for (Store.Binding b : store.bindings) {
			if (b.holderId == holderId && b.admin) {
				return b;
			}
		}
		return null;
	}
}
