// Stand-in of the app's backend: alarm clocks, steps and sport goals.
// The watch reports a day's steps (they replace that day's earlier report):
//   Watch steps imei=860000000000001 date=2024-05-01 steps=4200 distance=2900 calory=160
package com.brasavel.server;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class ClockSportRoutes {

	/** One alarm, under AlarmInfoBean's field names. */
	static final class Alarm {
		long alarmId;
		String alarmName;
		int repeatFlag;
		String repeatExpression;
		boolean status;
		String alarmTimeStr;
		int ringType;
	}

	/** A watch's alarms in the order they were made. */
	private static final Map<Long, List<Alarm>> ALARMS = new HashMap<>();
	/** A watch's reports by day (yyyy-MM-dd): steps, distance in metres, calories. A day's total is the
	 * sum of the steps of every reported day up to it. */
	private static final Map<Long, TreeMap<String, int[]>> STEPS = new HashMap<>();
	/** A watch's daily step goal; 0 until one is set. */
	private static final Map<Long, Integer> GOALS = new HashMap<>();

	private ClockSportRoutes() {
	}

	static void register(StandInServer s) {
		s.register("HOLDERALARM_GET", r -> alarms(r));
		s.register("HOLDERALARM_CREATE", r -> {
			Alarm a = fill(r, new Alarm());
			a.alarmId = r.store.newId();
			alarms(r).add(a);
			JsonObject id = new JsonObject();
			id.addProperty("alarmId", a.alarmId);
			return id;
		});
		s.register("HOLDERALARM_UPDATE", r -> {
			fill(r, alarm(r));
			return null;
		});
		s.register("HOLDERALARM_UPDATESTATUS", r -> {
			alarm(r).status = Boolean.parseBoolean(r.str("status"));
			return null;
		});
		s.register("HOLDERALARM_DELETE", r -> {
			alarms(r).remove(alarm(r));
			return null;
		});
		s.register("GET_SPORT_DATA", r -> {
			TreeMap<String, int[]> days = STEPS.computeIfAbsent(HomeRoutes.mine(r).holderId, k -> new TreeMap<>());
			String date = day(r.str("currentDate"));
			int[] day = days.getOrDefault(date, new int[3]);
			int total = 0;
			for (int[] each : days.headMap(date, true).values()) {
				total += each[0];
			}
			JsonObject bean = new JsonObject();
			bean.addProperty("stepValue", day[0]);
			bean.addProperty("distance", day[1]);
			bean.addProperty("calory", day[2]);
			bean.addProperty("totalStepValue", total);
			return bean;
		});
		s.register("GET_SPORT_GOAL", r -> {
			JsonObject bean = new JsonObject();
			bean.addProperty("planValue", GOALS.getOrDefault(HomeRoutes.mine(r).holderId, 0));
			return bean;
		});
		s.register("UPDATE_SPORT_GOAL", r -> {
			GOALS.put(HomeRoutes.mine(r).holderId, (int) r.num("planValue"));
			return null;
		});
		s.registerWatch("steps", r -> {
			Store.Holder h = Watch.watch(r);
			STEPS.computeIfAbsent(h.holderId, k -> new TreeMap<>()).put(day(r.str("date")), new int[] {
					(int) r.num("steps"), optional(r, "distance"), optional(r, "calory") });
			return null;
		});
	}

	private static List<Alarm> alarms(Req r) {
		return ALARMS.computeIfAbsent(HomeRoutes.mine(r).holderId, k -> new ArrayList<>());
	}

	/** The alarm of the alarmId field on that watch; else code 40404. */
	private static Alarm alarm(Req r) {
		for (Alarm a : alarms(r)) {
			if (a.alarmId == r.num("alarmId")) {
				return a;
			}
		}
		throw Req.fail("40404", "Unknown alarm");
	}

	private static Alarm fill(Req r, Alarm a) {
		a.alarmName = r.str("alarmName");
		a.alarmTimeStr = r.str("alarmTimeStr");
		a.repeatFlag = (int) r.num("repeatFlag");
		a.repeatExpression = r.str("repeatExpression");
		a.status = Boolean.parseBoolean(r.str("status"));
		a.ringType = (int) r.num("ringType");
		return a;
	}

	/** A day as yyyy-MM-dd; anything else answers code 10001. */
	private static String day(String text) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setLenient(false);
		try {
			if (text != null && text.length() == 10) {
				return format.format(format.parse(text));
			}
		} catch (ParseException e) {
			// answered below
		}
		throw Req.fail("10001", "Bad date " + text);
	}

	private static int optional(Req r, String name) {
		return r.str(name) == null ? 0 : (int) r.num(name);
	}
}
