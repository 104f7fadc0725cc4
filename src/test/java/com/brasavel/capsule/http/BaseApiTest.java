/*
 * Tests the app's HTTP layer by running SWHttpApi calls against a local com.sun.net.httpserver
 * server that is started before each test and stopped after it. The handler stores the last
 * request's headers, "METHOD /path" and body in volatile fields, and answers with whatever reply
 * holds, so a test sets reply first and then inspects what was sent. The result helper turns the
 * asynchronous callback into a return value by waiting on it with Session.await. The last test
 * points the host at App.IMAGE_HOST instead, so Session's sign-in and binding reach the server
 * there.
 */
package com.brasavel.capsule.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.utils.JsonUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {

	/** A server that keeps the last request and answers reply. */
	private HttpServer server;
	/**
	 * The default answer carries code "1", the only code isSuccessResult accepts. The field is
	 * volatile because the test thread writes it and the server's handler thread reads it.
	 */
	private volatile String reply = "{\"code\":\"1\",\"message\":\"ok\"}";
	private volatile Headers headers;
	/**
	 * path is the method plus the URI path, e.g. "POST /api/login". body is decoded as ISO-8859-1,
	 * which maps each byte to one char, so the binary parts of a multipart upload can still be
	 * searched with contains.
	 */
	private volatile String path, body;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port, and a backlog of 0 uses the system default, so
		// parallel runs do not clash.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			headers = ex.getRequestHeaders();
			path = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
			body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(out);
			}
		});
		server.start();
		App.REAL_API_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// These values come back as request headers: "android-1.0" as version and "Bearer t0k" as
		// Authorization, as the first test checks.
		App.setHttpData("android-1.0", "Bearer t0k", "en-US", "GMT");
	}

	@After
	public void tearDown() {
		// A delay of 0 closes the server at once without waiting for open exchanges.
		server.stop(0);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** onApiResult's arguments (success, message, bean) for one request. */
	private static Object[] result(Consumer<BaseApi.Callback> request) {
		// A one-slot array, because the anonymous callback cannot assign a captured local; the
		// slot stays null until onApiResult runs.
		Object[][] result = new Object[1][];
		request.accept(new BaseApi.SampleCallback() {
			@Override
			public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> bean, Object tag) {
				result[0] = new Object[] { success, msg, bean };
			}
		});
		// Blocks until the callback has filled the slot, so each call to result sees only its own
		// request.
		Session.await(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void requestsPostFormsWithTheCommonHeadersExceptSignIn() throws Exception {
		// Login goes out as a form POST, and the '$' in the account name is percent-encoded as
		// %24.
		result(cb -> SWHttpApi.login(cb, "parent$example.com", "secret123"));
		assertEquals("POST /api/login", path);
		assertTrue(body, body.contains("mobile=parent%24example.com") && body.contains("password=secret123"));
		assertEquals("Bearer t0k", headers.getFirst("Authorization"));
		assertEquals("android-1.0", headers.getFirst("version"));
		assertEquals("com.wherecom.ika", headers.getFirst("app_id"));

		// The OAuth2 sign-in leaves out Authorization but still sends app_id.
		result(cb -> SWHttpApi.oauth2TokenLogin(cb, "wherecom_ika", "", "parent$example.com", "secret123", "android-1.0", "en-US", "GMT", 0));
		assertNull(headers.getFirst("Authorization"));
		assertEquals("com.wherecom.ika", headers.getFirst("app_id"));

		// A temp file with known bytes, so the multipart body can be checked for the file's
		// content.
		File file = File.createTempFile("face", ".png");
		Files.write(file.toPath(), "PNGDATA".getBytes(StandardCharsets.ISO_8859_1));
		result(cb -> SWHttpApi.updateUserInfo(cb, 5, file.getPath(), "Mum", 0, "5550123"));
		assertTrue(headers.getFirst("Content-Type").startsWith("multipart/form-data"));
		assertTrue(body, body.contains("name=\"file\"") && body.contains("PNGDATA") && body.contains("Mum"));
	}

	@Test
	public void answersMapToOnApiResult() {
		// With code "1" and an object, success is true and the object is parsed into a User.
		reply = "{\"code\":\"1\",\"message\":\"ok\",\"object\":{\"id\":5,\"nickName\":\"Mum\"}}";
		Object[] ok = result(cb -> SWHttpApi.login(cb, "a$b.c", "pw"));
		assertEquals(true, ok[0]);
		assertEquals("Mum", ((User) ((ReturnBean<?>) ok[2]).getObject()).getNickName());
		// Any other code gives success false and passes the server's message and code through.
		reply = "{\"code\":\"20003\",\"message\":\"Wrong password\"}";
		Object[] refused = result(cb -> SWHttpApi.login(cb, "a$b.c", "pw"));
		assertEquals(false, refused[0]);
		assertEquals("Wrong password", refused[1]);
		assertEquals("20003", ((ReturnBean<?>) refused[2]).getCode());
		// A non-JSON answer yields the message "Json Error", both for the app's own API and for
		// the Google address query.
		reply = "<html>";
		assertEquals("Json Error", result(cb -> SWHttpApi.login(cb, "a$b.c", "pw"))[1]);
		assertEquals("Json Error", result(cb -> SWHttpApi.queryAddressFromGoogle(cb, "en", 22.54, 114.05))[1]);
		// With the server stopped the connection fails, so success is false and no bean is given.
		server.stop(0);
		Object[] down = result(cb -> SWHttpApi.login(cb, "a$b.c", "pw"));
		assertEquals(false, down[0]);
		assertNull(down[2]);
	}

	@Test
	public void onlyCodeOneIsSuccess() {
		assertTrue(BaseApi.isSuccessResult(JsonUtil.toBean("{\"code\":\"1\"}", ReturnBean.class)));
		assertFalse(BaseApi.isSuccessResult(JsonUtil.toBean("{\"code\":\"40102\"}", ReturnBean.class)));
		assertFalse(BaseApi.isSuccessResult(null));
		// A String that holds a success JSON is not a ReturnBean, so it is refused.
		assertFalse(BaseApi.isSuccessResult("{\"code\":\"1\"}"));
	}

	@Test
	public void theServersJsonFillsTheBeans() {
		// The host is pointed at the image host, so Session.signIn and bindWatch reach the server
		// there.
		App.REAL_API_HOST = App.IMAGE_HOST + "/";
		Session.signIn();
		long holderId = Session.bindWatch("Tom");
		List<?> holders = (List<?>) Session.call(cb -> SWHttpApi.getHolderList(cb, App.getUser(App.appContext).getId(), "2024-01-01 00:00:00")).getObject();
		HolderBean tom = (HolderBean) holders.get(0);
		assertEquals(holderId, tom.getHolderId());
		assertEquals("Tom", tom.getName());
		assertEquals("5550199", tom.getSim());
		assertTrue(tom.isAdmin());
		assertEquals(0, tom.getId());
		// Truncated JSON makes toBean return null rather than throw.
		assertNull(JsonUtil.toBean("{\"code\":", ReturnBean.class));
	}
}
