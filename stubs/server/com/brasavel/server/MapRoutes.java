// Stand-in of the app's backend: positions, history and safe zones. Positions are the watch stand-in's reports
// (Store.Holder.positions); places for reverse geocoding come from stubs/places.json (as the Places stand-in's).
package com.brasavel.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MapRoutes {

	/** A safe zone, under SecurityZoneBean's field names. */
	static final class Zone {
		long barrierId;
		String railName;
		String address;
		double radius;
		double latitude;
		double longitude;
		String startHours;
		String endHours;
		String weekTime;
		/** 1 = watched (OPERATE_SECURITY_ZONE turns it off and on). */
		int open = 1;
	}

	/** Safe zones by holderId. */
	private static final Map<Long, List<Zone>> ZONES = new HashMap<>();
	private static List<JsonObject> places;

	private MapRoutes() {
	}

	static void register(StandInServer s) {
		s.register("GET_HOLDER_POSITION", r -> {
			List<Store.Position> day = new ArrayList<>();
			for (Store.Position p : HomeRoutes.followed(r).positions) {
				if (p.date.compareTo(r.str("dept")) >= 0 && p.date.compareTo(r.str("dest")) < 0) {
					day.add(p);
				}
			}
			return day;
		});
		s.register("GET_MAIN_LOCATION", r -> {
			Store.Holder h = HomeRoutes.followed(r);
			JsonObject bean = new JsonObject();
			bean.addProperty("address", h.address);
			bean.addProperty("latitude", h.latitude);
			bean.addProperty("longitude", h.longitude);
			bean.addProperty("locationTimeStamp", h.reportTime);
			return bean;
		});
		s.register("GET_CURRENT_LOC", r -> {
			locate(Watch.online(HomeRoutes.followed(r)), "1".equals(r.str("locationPriority")));
			return null;
		});
		s.register("GET_All_HOLDERS_LOC", r -> {
			int asked = 0;
			for (String id : r.str("holderIds").split(",")) {
				Store.Holder h = r.store.holders.get(Long.parseLong(id.trim()));
				if (h != null && !h.offline && HomeRoutes.binding(r.store, h.holderId, r.user().id) != null) {
					locate(h, false);
					asked++;
				}
			}
			if (asked == 0) {
				throw Req.fail("40406", "The watch is offline");
			}
			return null;
		});
		s.register("GET_SECURITY_ZONE", r -> zones(HomeRoutes.followed(r)));
		s.register("SET_SECURITY_ZONE", r -> {
			Zone z = new Zone();
			z.barrierId = r.store.newId();
			zones(HomeRoutes.followed(r)).add(fill(z, r));
			return null;
		});
		s.register("EDITOR_SECURITY_ZONE", r -> {
			fill(zone(r), r);
			return null;
		});
		s.register("DELETE_SECURITY_ZONE", r -> {
			zones(HomeRoutes.followed(r)).remove(zone(r));
			return null;
		});
		s.register("OPERATE_SECURITY_ZONE", r -> {
			zone(r).open = (int) r.num("open");
			return null;
		});
	}

	/** The address of the place in stubs/places.json nearest to the point (the /geocode answer). */
	static synchronized String nearestPlace(double latitude, double longitude) {
		if (places == null) {
			places = new ArrayList<>();
			try {
				String json = new String(Files.readAllBytes(Paths.get("stubs/places.json")), StandardCharsets.UTF_8);
				JsonParser.parseString(json).getAsJsonArray().forEach(p -> places.add(p.getAsJsonObject()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonObject p : places) {
			double dLat = p.get("lat").getAsDouble() - latitude;
			double dLng = (p.get("lng").getAsDouble() - longitude) * Math.cos(Math.toRadians(latitude));
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = p;
			}
		}
		return nearest.get("address").getAsString();
	}

	/** The watch takes a fresh fix where it is (GPS when asked) and reports it. */
	private static void locate(Store.Holder h, boolean gps) {
		if (h.latitude != null) {
			Store.Position p = new Store.Position();
			p.holderId = h.holderId;
			p.latitude = h.latitude;
			p.longitude = h.longitude;
			p.address = h.address;
			p.locationMode = gps ? "0" : String.valueOf(h.locationMode);
			p.electric = h.electricity;
			p.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			h.positions.add(p);
			h.reportTime = System.currentTimeMillis();
		}
	}

	/** The holder of the holderId field, when the signed-in user follows it. */
	private static List<Zone> zones(Store.Holder h) {
		return ZONES.computeIfAbsent(h.holderId, id -> new ArrayList<>());
	}

	/** The zone of the barrierId field, of the holderId field's holder. */
	private static Zone zone(Req r) {
		for (Zone z : zones(HomeRoutes.followed(r))) {
			if (z.barrierId == r.num("barrierId")) {
				return z;
			}
		}
		throw Req.fail("40404", "Unknown safe zone");
	}

	private static Zone fill(Zone z, Req r) {
		z.railName = r.str("railName");
		z.address = r.str("address");
		z.radius = Double.parseDouble(r.str("radius"));
		z.latitude = Double.parseDouble(r.str("latitude"));
		z.longitude = Double.parseDouble(r.str("longitude"));
		z.startHours = r.str("startHours");
		z.endHours = r.str("endHours");
		z.weekTime = r.str("weekTime");
		return z;
	}
}
