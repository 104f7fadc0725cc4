// Stand-in of the app's backend: call-back, video and voice call requests to the watch, call records.
// A request to the watch is acknowledged (the watch then takes the call on the video service, io.agora.Device),
// or answers 40406 while the watch is offline. The app sends a call's record when it ends; the records are listed
// per watch, newest first, in pages.
package com.brasavel.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CallRoutes {

	/** One call, under CallRecords' field names: the caller's name and avatar, 0 outgoing, seconds, start in ms. */
	static final class Record {
		String avatar;
		String name;
		int callType;
		long callTime;
		long startTime;
	}

	/** Each watch's calls, newest first. */
	private static final Map<Long, List<Record>> RECORDS = new HashMap<>();

	private CallRoutes() {
	}

	static void register(StandInServer s) {
		s.register("CALL_PHONE_BACK", CallRoutes::command);
		s.register("SEND_VIDEO_REQUEST", r -> call(r, "video"));
		s.register("INVITE_JOIN_VOICECHANNLE", r -> call(r, "voice"));
		s.register("SEND_VIDEO_RECORD", r -> {
			Record c = new Record();
			c.name = r.user().nickName;
			c.avatar = r.user().avatar;
			c.startTime = r.num("startTime");
			c.callTime = (r.num("endTime") - c.startTime) / 1000;
			records(HomeRoutes.followed(r)).add(0, c);
			return null;
		});
		s.register("GET_CALL_RECORDS", r -> {
			List<Record> all = records(HomeRoutes.followed(r));
			int size = (int) r.num("size");
			int page = (int) r.num("page");
			JsonObject bean = new JsonObject();
			bean.addProperty("totalPages", (all.size() + size - 1) / size);
			bean.addProperty("number", page);
			bean.add("content", StandInServer.GSON.toJsonTree(all.subList(Math.min(page * size, all.size()),
					Math.min((page + 1) * size, all.size()))));
			return bean;
		});
	}

	/** A command to the watch: acknowledged, or 40406 while it is offline. */
	private static Object command(Req r) {
		Watch.online(HomeRoutes.followed(r));
		return null;
	}

	/** A call request: as a command, and 40405 while the watch is in class mode. */
	private static Object call(Req r, String kind) {
		Store.Holder h = Watch.online(HomeRoutes.followed(r));
		if (SettingRoutes.inClass(h.holderId)) {
			throw Req.fail("40405", "The watch is in class mode");
		}
		h.calls.add(kind);
		return null;
	}

	private static List<Record> records(Store.Holder h) {
		return RECORDS.computeIfAbsent(h.holderId, k -> new ArrayList<>());
	}
}
