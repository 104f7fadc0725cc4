/*
 * Tests the chat screen, ChatActivity, against a server that Watch.report drives. The server can
 * play the watch's part ("chat") and can show what the watch received ("chat_inbox"). Each test
 * signs in a new account bound to a watch, stores the holder list locally as the home screen does,
 * and opens the chat. rows() renders every list row to a string such as "me: Hello (failed)", and
 * awaitRows waits until the list matches. The tests cover stickers, voice recording and playback,
 * pictures, deletion, resending a failed message, keeping one conversation per account and watch,
 * and paging older messages in with a pull.
 */
package com.brasavel.capsule.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.server.Watch;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** A 1x1 picture. */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	/** A 3 s AMR-NB file: the header and 150 frames of 12.2 kbit/s. */
	private static byte[] amr() {
		// Six header bytes and 150 frames of 32 bytes each; every frame is 20 ms, so 150 frames
		// last 3 s. Only each frame's first byte is set, and the rest stay zero.
		byte[] data = new byte[6 + 150 * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
		for (int i = 6; i < data.length; i += 32) {
			data[i] = 0x3C;
		}
		return data;
	}

	/** A new account following a new watch, its holders stored as the home screen stores them; returns the holderId. */
	private static long signInWithWatch(String name) {
		Session.signIn();
		long holderId = Session.bindWatch(name);
		storeHolders();
		return holderId;
	}

	/** GET_HOLDER_LIST into the local store, as the home screen does. */
	@SuppressWarnings("unchecked")
	private static void storeHolders() {
		List<HolderBean> holders = (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb,
				App.getUser(App.appContext).getId(), "")).getObject();
		// Clears the local store first, so watches from an earlier sign-in do not remain.
		DBAdapter.deleteAllHolder(App.appContext);
		DBAdapter.saveHolders(App.appContext, holders);
	}

	private static String imei(long holderId) {
		return DBAdapter.getHolderById(App.appContext, holderId).getImei();
	}

	/** Opens the chat with the watch as the home screen's menu does. */
	private static ChatActivity open(long holderId) {
		HolderBean holder = DBAdapter.getHolderById(App.appContext, holderId);
		// Set as the current holder, as the home menu does before opening the chat.
		DBAdapter.setCurrentHolder(App.appContext, holder);
		Intent intent = new Intent(App.appContext, ChatActivity.class).putExtra("holderId", holderId);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static View row(ChatActivity chat, int position) {
		ListView list = chat.findViewById(R.id.msg_list);
		return list.getAdapter().getView(position, null, list);
	}

	/** The rows top to bottom: who sent it, then its text, sticker, voice length or picture, and a sending/failed mark. */
	private static List<String> rows(ChatActivity chat) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = ((ListView) chat.findViewById(R.id.msg_list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = row(chat, i);
			TextView text = row.findViewById(R.id.tv_chat_message_text);
			TextView length = row.findViewById(R.id.item_chat_tv_amr_length);
			Drawable icon = ((ImageView) row.findViewById(R.id.iv_chat_play_and_message_icon)).getDrawable();
			// Text if shown, else the voice length, else the icon: none gives "nothing", a
			// drawable not made from a resource gives "picture", and otherwise the resource name,
			// e.g. "chat_expression_big3".
			String what = text.getVisibility() == View.VISIBLE ? text.getText().toString()
					: length.getVisibility() == View.VISIBLE ? "voice " + length.getText()
					: icon == null ? "nothing"
					: shadowOf(icon).getCreatedFromResId() <= 0 ? "picture"
					: chat.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId());
			// A row counts as sent by the account when its bubble uses the blue outgoing
			// background.
			boolean out = shadowOf(row.findViewById(R.id.item_chat_img_bg).getBackground())
					.getCreatedFromResId() == R.drawable.bg_chat_out_blue;
			rows.add((out ? "me: " : "watch: ") + what
					+ (row.findViewById(R.id.item_chat_progress).getVisibility() == View.VISIBLE ? " (sending)" : "")
					+ (row.findViewById(R.id.item_chat_not_read).getVisibility() == View.VISIBLE ? " (failed)" : ""));
		}
		return rows;
	}

	private static void awaitRows(ChatActivity chat, String... expected) {
		Session.await(() -> rows(chat).equals(Arrays.asList(expected)));
	}

	/** What the accounts sent the watch: "msgType msg" each. */
	private static List<String> inbox(String imei) {
		List<String> got = new ArrayList<>();
		for (JsonElement e : Watch.report("chat_inbox", "imei", imei).getAsJsonArray()) {
			// E.g. a sticker arrives as "5 203".
			got.add(e.getAsJsonObject().get("msgType").getAsInt() + " " + e.getAsJsonObject().get("msg").getAsString());
		}
		return got;
	}

	@Test
	public void stickerSentIsListedOnceAfterRefresh() {
		long holderId = signInWithWatch("Kid");
		String imei = imei(holderId);
		ChatActivity chat = open(holderId);
		chat.findViewById(R.id.cb_express).performClick();
		// Gives the sticker panel 200 ms to open before its first page is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		GridView firstPage = (GridView) ((ViewGroup) chat.findViewById(R.id.vp_chat_face_icons)).getChildAt(0);
		// The third sticker of the first page goes out as msgType 5 with msg "203".
		firstPage.performItemClick(null, 2, 2);
		awaitRows(chat, "me: chat_expression_big3");
		assertEquals(Arrays.asList("5 203"), inbox(imei));

		Watch.report("chat", "imei", imei, "msgType", "0", "msg", "Thanks");
		// A reopened chat shows the sent sticker once, followed by the watch's reply.
		ChatActivity again = open(holderId);
		awaitRows(again, "me: chat_expression_big3", "watch: Thanks");

		// A long press and the dialog's confirm button delete the row.
		row(again, 0).findViewById(R.id.item_chat_img_bg).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
		assertEquals(Arrays.asList("watch: Thanks"), rows(again));
	}

	@Test
	public void voiceUploadsListsWithItsLengthAndPlays() throws IOException {
		long holderId = signInWithWatch("Kid");
		// The app's built-in upload token is none the file host gave out: the upload answers 401, a token is asked for.
		ChatActivity chat = open(holderId);
		((CheckBox) chat.findViewById(R.id.cb_text_voice)).setChecked(false);
		View talk = chat.findViewById(R.id.tv_chat_voice);
		// Pressing the talk button starts a recording; its file is then overwritten with the 3 s
		// AMR data.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The recorder is read from the private field mRecorder to learn the file path.
		String path = ((AmrRecorder) ReflectionHelpers.getField(chat, "mRecorder")).getRecordPath();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(amr());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// On release the voice row shows its length, 3".
		awaitRows(chat, "me: voice 3\"");

		JsonObject sent = Watch.report("chat_inbox", "imei", imei(holderId)).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(1, sent.get("msgType").getAsInt());
		// The url the watch received serves exactly the recorded bytes.
		try (InputStream in = new URL(sent.get("url").getAsString()).openStream()) {
			assertArrayEquals(amr(), in.readAllBytes());
		}

		// Gives the player a 3000 ms duration for this file, so playback can run.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ImageView icon = row(chat, 0).findViewById(R.id.iv_chat_play_and_message_icon);
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The play icon's level has moved to 1, 600 ms into playback.
		assertEquals(1, icon.getDrawable().getLevel());
	}

	/** Leaving the screen with the voice button held sends nothing, even past the 60 s limit. */
	@Test
	public void leavingWhileHoldingTheVoiceButtonSendsNothing() {
		long holderId = signInWithWatch("Kid");
		ActivityController<ChatActivity> held = Robolectric.buildActivity(ChatActivity.class,
				new Intent(App.appContext, ChatActivity.class).putExtra("holderId", holderId)).setup();
		((CheckBox) held.get().findViewById(R.id.cb_text_voice)).setChecked(false);
		held.get().findViewById(R.id.tv_chat_voice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Pausing while the button is still held; the 61 s that follow pass the 60 s recording
		// limit.
		held.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(new ArrayList<String>(), rows(open(holderId)));
	}

	/** Pictures are drawn as the start draws them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void watchVoiceAndPictureAreDownloadedAndShown() {
		long holderId = signInWithWatch("Kid");
		String imei = imei(holderId);
		// The watch sends voice (msgType 1) and a picture (msgType 6) as base64 data.
		Watch.report("chat", "imei", imei, "msgType", "1", "name", "hello.amr", "data",
				Base64.getEncoder().encodeToString(amr()));
		Watch.report("chat", "imei", imei, "msgType", "6", "name", "me.png", "data", PNG);
		ChatActivity chat = open(holderId);
		awaitRows(chat, "watch: voice 3\"", "watch: picture");

		// Tapping the picture opens a dialog showing it large.
		row(chat, 1).findViewById(R.id.iv_chat_play_and_message_icon).performClick();
		ImageView large = ShadowDialog.getLatestDialog().findViewById(R.id.large_image);
		assertNotNull(((BitmapDrawable) large.getDrawable()).getBitmap());

		// The picture's file gone: the dialog opens with no picture.
		for (File file : new File(ChatDbFactory.generateFilePath(String.valueOf(App.getUser(chat).getId()),
				String.valueOf(holderId))).listFiles()) {
			file.delete();
		}
		row(chat, 1).findViewById(R.id.iv_chat_play_and_message_icon).performClick();
		large = ShadowDialog.getLatestDialog().findViewById(R.id.large_image);
		assertNull(((BitmapDrawable) large.getDrawable()).getBitmap());
	}

	/** A watch no longer stored: a chat opened for it closes; a new intent for it keeps the open chat working. */
	@Test
	public void aWatchNoLongerStoredIsNotOpened() {
		long holderId = signInWithWatch("Kid");
		// An id 1000 above the bound watch, which is not in the local store.
		Intent gone = new Intent(App.appContext, ChatActivity.class).putExtra("holderId", holderId + 1000);
		ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, gone).create();
		assertTrue(closed.get().isFinishing());
		closed.destroy();

		ChatActivity chat = open(holderId);
		// A new intent for the unknown watch leaves the open chat on its watch, so sending still
		// works.
		chat.onNewIntent(gone);
		((TextView) chat.findViewById(R.id.text_edit_content)).setText("Hello");
		chat.findViewById(R.id.tv_chat_send).performClick();
		awaitRows(chat, "me: Hello");
	}

	@Test
	public void failedMessageIsResent() {
		long holderId = signInWithWatch("Kid");
		String imei = imei(holderId);
		ChatActivity chat = open(holderId);
		// A send with an empty box adds no row, as the later rows show.
		chat.findViewById(R.id.tv_chat_send).performClick();
		// With the watch offline the message is listed with the failed mark.
		Watch.offline(imei, true);
		((TextView) chat.findViewById(R.id.text_edit_content)).setText("Come home");
		chat.findViewById(R.id.tv_chat_send).performClick();
		awaitRows(chat, "me: Come home (failed)");

		Watch.offline(imei, false);
		// Tapping the failed mark resends; the watch receives it as text, msgType 7.
		row(chat, 0).findViewById(R.id.item_chat_not_read).performClick();
		awaitRows(chat, "me: Come home");
		assertEquals(Arrays.asList("7 Come home"), inbox(imei));
	}

	@Test
	public void eachAccountAndWatchHasItsOwnConversation() {
		long kid = signInWithWatch("Kid");
		long sister = Session.bindWatch("Sister");
		storeHolders();
		Watch.report("chat", "imei", imei(kid), "msgType", "0", "msg", "From Kid");
		Watch.report("chat", "imei", imei(sister), "msgType", "0", "msg", "From Sister");
		ChatActivity chat = open(kid);
		awaitRows(chat, "watch: From Kid");
		EditText box = chat.findViewById(R.id.text_edit_content);
		box.setText("Hello");
		// The keyboard's send action sends just as the button does.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		awaitRows(chat, "watch: From Kid", "me: Hello");
		awaitRows(open(sister), "watch: From Sister");

		// A second account binds the same watch with its bind code; it sees the watch's message
		// but not the first account's "Hello".
		String bindCode = Watch.report("register", "imei", imei(kid)).getAsJsonObject().get("bindCode").getAsString();
		Session.signIn();
		Session.call(cb -> SWHttpApi.bindBabyW2(cb, App.getUser(App.appContext).getId(), bindCode));
		storeHolders();
		awaitRows(open(kid), "watch: From Kid");
	}

	@Test
	public void rowsFollowIdOrderTheNewestTenFirst() {
		long holderId = signInWithWatch("Kid");
		List<String> all = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			Watch.report("chat", "imei", imei(holderId), "msgType", "0", "msg", "m" + i);
			all.add("watch: m" + i);
		}
		// The first open lists all twelve messages, m1 to m12.
		awaitRows(open(holderId), all.toArray(new String[0]));

		ChatActivity chat = open(holderId);
		// A second open starts with the newest ten, m3 to m12.
		assertEquals(all.subList(2, 12), rows(chat));
		((ListView) chat.findViewById(R.id.msg_list)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View pull = chat.findViewById(R.id.refresh_view);
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		assertEquals(all, rows(chat));
	}
}
