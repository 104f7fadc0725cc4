package com.brasavel.capsule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.server.StandInServer;
import com.brasavel.server.Watch;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.orhanobut.hawk.Hawk;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Test helper: the stand-in server, an account signed in on it as the sign-in screen leaves it, and watches. */
public final class Session {

	private static final AtomicInteger COUNT = new AtomicInteger();
	public static final String PASSWORD = "secret123";

	private Session() {
	}

	/** Runs the main looper until done holds (the HTTP answers arrive on it), at most 10 s. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Sends one request through SWHttpApi and returns the bean it answers (null on a transport failure). */
	public static ReturnBean<?> call(Consumer<BaseApi.Callback> request) {
		final ReturnBean<?>[] bean = new ReturnBean<?>[1];
		final boolean[] done = new boolean[1];
		request.accept(new BaseApi.Callback() {
			@Override
			public void onSuccess(Object result, ApiEnum api, Object tag) {
				bean[0] = (ReturnBean<?>) result;
				done[0] = true;
			}

			@Override
			public void onFailure(HttpException e, ApiEnum api, Object tag) {
				done[0] = true;
			}
		});
		await(() -> done[0]);
		return bean[0];
	}

	/** A new account, registered with a check code as the app does it; returns its e-mail. */
	public static String register() {
		StandInServer.start();
		String email = "parent" + System.nanoTime() + "-" + COUNT.incrementAndGet() + "@example.com";
		String account = email.replace('@', '$');
		call(cb -> SWHttpApi.getCheckCode(cb, account, 1));
		ReturnBean<?> rb = call(cb -> SWHttpApi.register(cb, account, "5550100", PASSWORD, Watch.lastCode(email), "Parent"));
		assertTrue("register", BaseApi.isSuccessResult(rb));
		return email;
	}

	/** A new account signed in: the token, the file host and the user stored as the sign-in screen stores them. */
	public static User signIn() {
		String account = register().replace('@', '$');
		App.setHttpData("android-1.0", null, "en-US", "GMT");
		ReturnBean<?> token = call(cb -> SWHttpApi.oauth2TokenLogin(cb, "wherecom_ika", "", account, PASSWORD, "android-1.0", "en-US", "GMT", 0));
		Hawk.put("access_token", "Bearer " + token.getObject());
		Hawk.put("fileurl", App.FILE_HOST);
		App.setHttpData("android-1.0", "Bearer " + token.getObject(), "en-US", "GMT");
		User user = (User) call(cb -> SWHttpApi.login(cb, account, PASSWORD)).getObject();
		App.setUser(App.appContext, user);
		return user;
	}

	/** A new watch on the stand-in, bound to the signed-in user; returns its holderId. */
	public static long bindWatch(String name) {
		String imei = String.valueOf(860000000000000L + COUNT.incrementAndGet() * 7919L + System.nanoTime() % 1000000);
		JsonObject watch = Watch.report("register", "imei", imei, "name", name, "sim", "5550199").getAsJsonObject();
		ReturnBean<?> rb = call(cb -> SWHttpApi.bindBabyW2(cb, App.getUser(App.appContext).getId(), watch.get("bindCode").getAsString()));
		assertTrue("bind", BaseApi.isSuccessResult(rb));
		return watch.get("holderId").getAsLong();
	}
}
