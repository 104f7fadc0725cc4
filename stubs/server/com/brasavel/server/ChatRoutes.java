// Stand-in of the app's backend: chat messages between the accounts that follow a watch and the watch, and the
// chat-file host's upload tokens. The watch stand-in's side: /watch/chat (imei, msgType 0 text / 1 voice /
// 6 picture, msg, and for a file its name and its bytes in base64 as data) and /watch/chat_inbox (imei, after:
// what the accounts sent the watch, a voice with the address of its file).
package com.brasavel.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

final class ChatRoutes {

	/** One message, under ChatMsgBean's field names. */
	static final class Msg {
		long messageId;
		int msgType;
		String msg;
		String url;
		long msgTime;
		transient long holderId;
		/** The account that sent it to the watch; 0: the watch sent it to those who follow it. */
		transient int memberId;
	}

	/** Every message, in id order. */
	private static final List<Msg> MESSAGES = new ArrayList<>();

	private ChatRoutes() {
	}

	static void register(StandInServer s) {
		s.register("GET_CHAT_LIST", r -> after(follows(r), false, r.str("messageId")));
		s.register("SEND_CHAT_MSG", r -> {
			Msg m = add(r, Watch.online(r.store.holders.get(follows(r))), r.user().id, r.str("msg"));
			m.msgTime = r.num("msgTime");
			if (m.msgType == 1) {
				m.url = r.server.url("files/" + m.msg);
			}
			return m;
		});
		s.register("GET_QINIU_TOKEN", r -> {
			String token = UUID.randomUUID().toString();
			r.store.uploadTokens.add(token);
			return token;
		});
		s.registerWatch("chat", r -> {
			String data = r.str("data");
			Msg m = add(r, Watch.watch(r), 0, data == null ? r.str("msg")
					: r.server.saveFile(r.str("name"), Base64.getDecoder().decode(data)));
			m.msgTime = System.currentTimeMillis();
			if (data != null) {
				m.url = r.server.url("files/" + m.msg);
			}
			return m;
		});
		s.registerWatch("chat_inbox", r -> after(Watch.watch(r).holderId, true, r.str("after")));
	}

	/** The holderId in friendId, when the signed-in account follows that watch. */
	private static long follows(Req r) {
		long holderId = r.num("friendId");
		if (HomeRoutes.binding(r.store, holderId, r.user().id) == null) {
			throw Req.fail("40403", "You do not follow this watch");
		}
		return holderId;
	}

	private static Msg add(Req r, Store.Holder h, int memberId, String msg) {
		Msg m = new Msg();
		m.messageId = r.store.newId();
		m.msgType = (int) r.num("msgType");
		m.msg = msg;
		m.holderId = h.holderId;
		m.memberId = memberId;
		MESSAGES.add(m);
		return m;
	}

	/** The watch's messages (toWatch false) or those sent to it, with ids above after ("" or null: all). */
	private static List<Msg> after(long holderId, boolean toWatch, String after) {
		long from = after == null || after.isEmpty() ? 0 : Long.parseLong(after);
		List<Msg> list = new ArrayList<>();
		for (Msg m : MESSAGES) {
			if (m.holderId == holderId && (m.memberId != 0) == toWatch && m.messageId > from) {
				list.add(m);
			}
		}
		return list;
	}
}
