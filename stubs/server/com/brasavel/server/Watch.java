// Stand-in of the watch (a device): reports what a watch would to the stand-in server, as form posts to
// /watch/<action>. From tests in the same JVM through the static methods, from a shell through main:
//   Watch register imei=860000000000001 bindCode=1234567890123456
//   Watch position imei=860000000000001 lat=22.54 lng=114.05 battery=80
//   Watch code account=parent@example.com      (ops: the last check code sent to an account)
// routes() below is the server's side of it; the areas add their own actions (steps, SMS, alerts, chat).
package com.brasavel.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Watch {

	private static final SecureRandom RANDOM = new SecureRandom();

	private Watch() {
	}

	/** Posts the fields (name, value, name, value, ...; null values left out) to /watch/<action>; returns the reply's object. */
	public static JsonElement report(String action, String... fields) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
							.append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
				}
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://"
					+ System.getProperty("server.address", "127.0.0.1:8090") + "/watch/" + action).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (c.getResponseCode() != 200) {
				throw new IllegalStateException(action + ": HTTP " + c.getResponseCode());
			}
			JsonObject reply = JsonParser.parseString(new String(StandInServer.readAll(c.getInputStream()),
					StandardCharsets.UTF_8)).getAsJsonObject();
			if (!"1".equals(reply.get("code").getAsString())) {
				throw new IllegalStateException(action + ": " + reply.get("message").getAsString());
			}
			return reply.get("object");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Makes the watch known to the server (or gives it a new bind code); returns its holderId. */
	public static long register(String imei, String bindCode) {
		return report("register", "imei", imei, "bindCode", bindCode).getAsJsonObject().get("holderId").getAsLong();
	}

	/** Reports a position and the battery level; a null address becomes the coordinates. */
	public static void position(String imei, double lat, double lng, String address, int battery) {
		report("position", "imei", imei, "lat", String.valueOf(lat), "lng", String.valueOf(lng),
				"address", address == null ? StandInServer.place(lat, lng) : address, "battery", String.valueOf(battery));
	}

	/** Takes the watch off the network (commands to it answer 40406) or puts it back. */
	public static void offline(String imei, boolean offline) {
		report("offline", "imei", imei, "offline", offline ? "1" : "0");
	}

	/** Ops: the last check code sent to the account (e-mail, with '@' or '$'). */
	public static String lastCode(String account) {
		return report("code", "account", account).getAsString();
	}

	/** Watch <action> name=value ... : prints the reply's object. */
	public static void main(String[] args) {
		String[] fields = new String[2 * (args.length - 1)];
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			fields[2 * i - 2] = args[i].substring(0, eq);
			fields[2 * i - 1] = args[i].substring(eq + 1);
		}
		System.out.println(report(args[0], fields));
	}

	/** The server's side: watch registration, position reports, and the ops hooks for check codes and calls asked. */
	static void routes(StandInServer s) {
		s.registerWatch("register", r -> {
			if (r.str("imei") == null || r.str("imei").isEmpty()) {
				throw Req.fail("10001", "Bad or missing field imei");
			}
			Store.Holder h = r.store.holderByImei(r.str("imei"));
			if (h == null) {
				h = new Store.Holder();
				h.holderId = r.store.newId();
				h.imei = r.str("imei");
				r.store.holders.put(h.holderId, h);
			}
			if (r.str("bindCode") != null) {
				h.bindCode = r.str("bindCode");
			} else if (h.bindCode == null) {
				h.bindCode = String.format(Locale.US, "%08d%08d", RANDOM.nextInt(100000000), RANDOM.nextInt(100000000));
			}
			if (r.str("name") != null) {
				h.name = r.str("name");
			}
			if (r.str("sim") != null) {
				h.sim = r.str("sim");
			}
			return h;
		});
		s.registerWatch("position", r -> {
			Store.Holder h = watch(r);
			Store.Position p = new Store.Position();
			p.holderId = h.holderId;
			p.latitude = Double.parseDouble(r.str("lat"));
			p.longitude = Double.parseDouble(r.str("lng"));
			p.address = r.str("address") != null ? r.str("address") : StandInServer.place(p.latitude, p.longitude);
			p.locationMode = r.str("mode") != null ? r.str("mode") : "0";
			p.electric = r.str("battery") != null ? (int) r.num("battery") : h.electricity;
			p.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			h.positions.add(p);
			h.latitude = p.latitude;
			h.longitude = p.longitude;
			h.address = p.address;
			h.locationMode = Integer.parseInt(p.locationMode);
			h.electricity = p.electric;
			h.reportTime = h.lastActivityDate = System.currentTimeMillis();
			return null;
		});
		s.registerWatch("calls", r -> watch(r).calls);
		s.registerWatch("offline", r -> {
			watch(r).offline = "1".equals(r.str("offline"));
			return null;
		});
		s.registerWatch("code", r -> {
			String code = r.store.codes.get(Store.account(r.str("account")));
			if (code == null) {
				throw Req.fail("10002", "No check code was sent to that account");
			}
			return code;
		});
	}

	/** The watch, for a command to it: code 40406 while it is offline. */
	static Store.Holder online(Store.Holder h) {
		if (h.offline) {
			throw Req.fail("40406", "The watch is offline");
		}
		return h;
	}

	/** The watch of the imei field. */
	static Store.Holder watch(Req r) {
		Store.Holder h = r.store.holderByImei(r.str("imei"));
		if (h == null) {
			throw Req.fail("40404", "Unknown watch");
		}
		return h;
	}
}
