// Stand-in of the app's backend: accounts (registration, check codes, sign-in and tokens, password, user info,
// push id, update check).
package com.brasavel.server;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class AccountRoutes {

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountRoutes() {
	}

	static void register(StandInServer s) {
		s.registerOpen("GET_CHECK_CODE", r -> newCode(r, Store.account(r.str("mobile")), false));
		s.registerOpen("GET_GOOGLECHECK_CODE", r -> newCode(r, Store.account(r.str("email")), true));
		s.registerOpen("REGISTER", r -> {
			String account = Store.account(r.str("mobile"));
			if (r.store.users.containsKey(account)) {
				throw Req.fail("20001", "This account is already registered");
			}
			checkCode(r, account);
			Store.User u = new Store.User();
			u.id = (int) r.store.newId();
			u.mobile = account;
			u.tel = r.str("tel");
			u.nickName = r.str("nickName");
			u.password = r.str("password");
			u.alias = "user" + u.id;
			r.store.users.put(account, u);
			return null;
		});
		s.registerOpen("MODIFY_PASSWORD", r -> {
			Store.User u = known(r, Store.account(r.str("mobile")));
			checkCode(r, u.mobile);
			u.password = r.str("newpass");
			return null;
		});
		s.registerOpen("OAUTH2_LOGIN", r -> {
			if (!"password".equals(r.str("grant_type"))) {
				throw Req.fail("40001", "Unsupported grant type");
			}
			Store.User u = signIn(r, r.str("username"));
			String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
			r.store.tokens.put(token, u.id);
			return token;
		});
		s.register("LOGIN", r -> signIn(r, r.str("mobile")));
		s.register("INIT_TOKEN", r -> null);
		s.register("GET_USER_INFO", r -> member(r));
		s.register("UPDATE_USER_INFO", r -> {
			Store.User u = member(r);
			u.nickName = r.str("nickName");
			u.tel = r.str("tel");
			u.gender = (int) r.num("gender");
			String url = r.saveFile("file");
			if (url != null) {
				u.avatar = url;
			}
			return Collections.singletonMap("fileUrl", url);
		});
		s.register("POST_fCM_REGISTID", r -> {
			member(r).regId = r.str("regId");
			return null;
		});
		s.registerOpen("CHECK_UPDATE", r -> {
			int latest = Integer.getInteger("server.latestVersion", 0);
			int status = Integer.getInteger("server.updateStatus", 0);
			if (latest <= r.num("currentVersion") || (status != 1 && status != 2)) {
				return Collections.singletonMap("status", 0);
			}
			String text = "Version " + latest + " is available.";
			Map<String, Object> update = new LinkedHashMap<>();
			update.put("status", status);
			update.put("download", s.url("files/update-" + latest + ".apk"));
			update.put("content", text);
			return new StandInServer.Reply("1", text, update);
		});
	}

	/** A 5-digit code for the account, kept until it is used; the forgotten-password flow knows the account. */
	private static Object newCode(Req r, String account, boolean registered) {
		if (account == null || account.isEmpty()) {
			throw Req.fail("10001", "Bad or missing account");
		}
		if (registered) {
			known(r, account);
		}
		r.store.codes.put(account, String.valueOf(10000 + RANDOM.nextInt(90000)));
		return null;
	}

	private static void checkCode(Req r, String account) {
		String code = r.store.codes.get(account);
		if (code == null || !code.equals(r.str("code"))) {
			throw Req.fail("20004", "Wrong check code");
		}
		r.store.codes.remove(account);
	}

	private static Store.User known(Req r, String account) {
		Store.User u = r.store.users.get(account);
		if (u == null) {
			throw Req.fail("20002", "This account is not registered");
		}
		return u;
	}

	private static Store.User signIn(Req r, String account) {
		Store.User u = known(r, Store.account(account));
		if (u.password == null || !u.password.equals(r.str("password"))) {
			throw Req.fail("20003", "Wrong password");
		}
		return u;
	}

	/** The user of memberId, which must be the signed-in user. */
	private static Store.User member(Req r) {
		Store.User u = r.user();
		if (r.str("memberId") != null && r.num("memberId") != u.id) {
			throw Req.fail("40103", "Not your account");
		}
		return u;
	}
}
