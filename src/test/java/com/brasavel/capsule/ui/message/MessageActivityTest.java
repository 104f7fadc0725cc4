/*
 * Exercises the alert list for a watch. It covers paging newer and older alerts by pulls, alerts
 * cached from push messages, and switching watch on a new intent. It also covers a place name
 * filled in from the geocoder after the rows are drawn, downloading and playing SOS recordings,
 * deleting an alert, and approving a follow request. The HeldGeocoder shadow blocks each lookup
 * until the test releases permits, so a test can change the list while a lookup is still pending.
 * open() waits for the first page to settle, and the row and pull helpers come from the SMS
 * screen's test.
 */
package com.brasavel.capsule.ui.message;

import static com.brasavel.capsule.ui.sms.SMSActivityTest.holder;
import static com.brasavel.capsule.ui.sms.SMSActivityTest.pull;
import static com.brasavel.capsule.ui.sms.SMSActivityTest.rows;
import static com.brasavel.capsule.ui.sms.SMSActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.server.Watch;
import com.brasavel.utils.CommonUtils;
import com.evvedor.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessageActivityTest.HeldGeocoder.class)
public class MessageActivityTest {

	/** The device's geocoder, answering "Near <latitude>" once the test lets it. */
	@Implements(Geocoder.class)
	public static class HeldGeocoder {
		/**
		 * Starts with no permits. Each lookup waits up to ten seconds for one and answers even
		 * when the wait times out, because the result of tryAcquire is ignored.
		 */
		static final Semaphore ANSWER = new Semaphore(0);

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) throws InterruptedException {
			ANSWER.tryAcquire(10, TimeUnit.SECONDS);
			Address address = new Address(Locale.US);
			// Only the latitude goes into the answer, so 22.5 gives "Near 22.5".
			address.setAddressLine(0, "Near " + latitude);
			return Collections.singletonList(address);
		}
	}

	/**
	 * The adapter is expected to hold two items more than the number of alerts: 20 alerts give 22.
	 */
	static MessageActivity open(long holderId, int rows) {
		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("holderId", holderId)).setup().get();
		// Both first-page requests (onCreate's and onStart's) are answered before a row is used.
		long settled = System.currentTimeMillis() + 1000;
		// The one-second floor stops a first answer that already has the right count from ending
		// the wait too early.
		Session.await(() -> System.currentTimeMillis() > settled && list(screen).getAdapter().getItemCount() == rows + 2);
		return screen;
	}

	static RecyclerView list(MessageActivity screen) {
		return (RecyclerView) screen.findViewById(R.id.refresh_load_recyclerView);
	}

	private static List<String> contents(MessageActivity screen) {
		return texts(screen, R.id.tv_content);
	}

	@Test
	public void alertsListNewestFirstAndPageNewerAndOlder() {
		Session.signIn();
		long holderId = Session.bindWatch("Ana");
		String imei = holder(holderId).getImei();
		// There are 25 alerts, five more than the page of 20, so the oldest five are left for the
		// bottom pull.
		for (int i = 1; i <= 25; i++) {
			Watch.report("alert", "imei", imei, "type", "28", "msg", "alert " + i);
		}
		MessageActivity screen = open(holderId, 20);
		assertEquals("alert 25", contents(screen).get(0));

		Watch.report("alert", "imei", imei, "type", "28", "msg", "alert 26");
		// A pull of +300 asks for newer alerts. Only "alert 26" is added, giving 21 alerts plus 2.
		pull(list(screen), 300);
		Session.await(() -> list(screen).getAdapter().getItemCount() == 21 + 2);
		assertEquals("alert 26", contents(screen).get(0));

		// With 23 items, position 22 is the last one, and scrolling there brings the bottom into
		// view for the older-page pull.
		list(screen).scrollToPosition(22);
		Session.await(() -> contents(screen).contains("alert 6"));
		// A pull of -300 asks for older alerts. The remaining five make 26 alerts plus 2,
		// scrolling to 27 reaches the end, and "alert 1" is the bottom row.
		pull(list(screen), -300);
		Session.await(() -> list(screen).getAdapter().getItemCount() == 26 + 2);
		list(screen).scrollToPosition(27);
		Session.await(() -> contents(screen).contains("alert 1"));
		List<String> bottom = contents(screen);
		assertEquals("alert 1", bottom.get(bottom.size() - 1));
	}

	@Test
	public void theCachedAlertsShowTheirNewestTwenty() {
		Session.signIn();
		long holderId = Session.bindWatch("Fay");
		holder(holderId);
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		// Twenty-one pushes, with logMessageId 10 to 30, are cached by the message service before
		// the screen opens. Only 20 show, with the newest, "news 30", on top.
		for (int i = 10; i <= 30; i++) {
			Map<String, String> data = new HashMap<>();
			data.put("cmd", "28");
			data.put("holderId", String.valueOf(holderId));
			data.put("logMessageId", String.valueOf(i));
			data.put("datatime", "2026-01-01 10:00:" + i);
			data.put("notification", "{\"title\":\"Fay\",\"body\":\"news " + i + "\"}");
			service.onMessageReceived(new RemoteMessage("server", data));
		}
		assertEquals("news 30", contents(open(holderId, 20)).get(0));
	}

	@Test
	public void aNotificationForAnotherWatchShowsThatWatchsAlerts() {
		Session.signIn();
		long ana = Session.bindWatch("Ana");
		long ben = Session.bindWatch("Ben");
		Watch.report("alert", "imei", holder(ben).getImei(), "type", "28", "msg", "for Ben");
		Watch.report("alert", "imei", holder(ana).getImei(), "type", "28", "msg", "for Ana");
		ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("holderId", ana)).setup();
		Session.await(() -> contents(screen.get()).equals(Arrays.asList("for Ana")));
		// newIntent with another holderId reloads the same activity's list for that watch.
		screen.newIntent(new Intent().putExtra("holderId", ben));
		Session.await(() -> contents(screen.get()).equals(Arrays.asList("for Ben")));
		// a watch no longer stored: the open list stays, and a screen opened for it shows nothing
		screen.newIntent(new Intent().putExtra("holderId", ben + 1000));
		assertEquals(Arrays.asList("for Ben"), contents(screen.get()));
		MessageActivity gone = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra("holderId", ben + 1000)).setup().get();
		assertEquals(Arrays.asList(), contents(gone));
	}

	@Test
	public void aPlaceFoundLateShowsInItsOwnRowOnly() throws InterruptedException {
		Session.signIn();
		long holderId = Session.bindWatch("Dan");
		String imei = holder(holderId).getImei();
		// The first type-12 alert has no coordinates and the second has some, so only the second
		// needs a lookup. That lookup stays blocked until the permits are released.
		Watch.report("alert", "imei", imei, "type", "12");
		Watch.report("alert", "imei", imei, "type", "12", "lat", "22.5", "lng", "114.1");
		MessageActivity screen = open(holderId, 2);
		Watch.report("alert", "imei", imei, "type", "28", "msg", "news");
		// A new alert is pulled in while the lookup is held, so the located alert moves down one
		// row before its answer comes.
		pull(list(screen), 300);
		Session.await(() -> contents(screen).size() == 3);
		HeldGeocoder.ANSWER.release(10);
		// Gives the background lookup time to return after the release before the test waits for
		// its text.
		Thread.sleep(500);
		Session.await(() -> contents(screen).contains("Near 22.5"));
		// The place lands on the located alert, now the second row, and the alert without
		// coordinates keeps empty content.
		assertEquals(Arrays.asList("news", "Near 22.5", ""), contents(screen));
	}

	@Test
	public void aVoiceItemThatFailedTriesAgainAndOnlyTheLastTappedPlays() throws InterruptedException {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// EMULATE makes calls in a wrong state behave as on a device instead of throwing in
			// the test. Each created player is kept so the last one can be checked.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		// Every source reports a 3000 ms duration with no preparation delay, so a prepared player
		// can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Session.signIn();
		long holderId = Session.bindWatch("Eve");
		String imei = holder(holderId).getImei();
		// The first voice alert carries no recording, so tapping it twice gives two toasts. The
		// other two carry recording data.
		Watch.report("alert", "imei", imei, "type", "13");
		Watch.report("alert", "imei", imei, "type", "13", "tape", "#!AMR first");
		Watch.report("alert", "imei", imei, "type", "13", "tape", "#!AMR second");
		MessageActivity screen = open(holderId, 3);
		List<View> rows = rows(screen, R.id.tv_content);
		rows.get(2).findViewById(R.id.item_play_sos_record).performClick();
		rows.get(2).findViewById(R.id.item_play_sos_record).performClick();
		assertEquals(2, ShadowToast.shownToastCount());

		// The two recorded items are tapped one right after the other. The last created player
		// must reach STARTED, and no further toast may appear.
		rows.get(1).findViewById(R.id.item_play_sos_record).performClick();
		rows.get(0).findViewById(R.id.item_play_sos_record).performClick();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		File voice = new File(CommonUtils.getDir(screen) + "Voice/");
		// Two files in the voice folder mean both downloads were saved.
		Session.await(() -> voice.list().length == 2 && player.getState() == ShadowMediaPlayer.State.STARTED);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void anSosRecordingIsDownloadedAndPlayedAndTheAlertDeleted() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Session.signIn();
		long holderId = Session.bindWatch("Ben");
		Watch.report("alert", "imei", holder(holderId).getImei(), "type", "13", "tape", "#!AMR recording");
		MessageActivity screen = open(holderId, 1);

		rows(screen, R.id.tv_content).get(0).findViewById(R.id.item_play_sos_record).performClick();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		Session.await(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
		File[] saved = new File(CommonUtils.getDir(screen) + "Voice/").listFiles();
		// The player's source is the file saved in the voice folder.
		assertEquals(DataSource.toDataSource(saved[0].getPath()), player.getDataSource());

		// A long press opens the delete dialog. After confirming, only the adapter's two extra
		// items remain.
		rows(screen, R.id.tv_content).get(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Session.await(() -> list(screen).getAdapter().getItemCount() == 2);
		// Reopening shows the empty layout with just the two extra items, so the deletion outlasts
		// this screen.
		MessageActivity again = open(holderId, 0);
		Session.await(() -> again.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
		assertEquals(2, list(again).getAdapter().getItemCount());
	}

	@Test
	public void aBindRequestApprovedByTheAdminMakesTheAskerAFollower() {
		// Two accounts sign in one after the other. Each token is saved right after its sign-in so
		// signedInAs can switch back later.
		User admin = Session.signIn();
		String adminToken = App.getAuthorization();
		long holderId = Session.bindWatch("Cleo");
		String imei = holder(holderId).getImei();

		User asker = Session.signIn();
		String askerToken = App.getAuthorization();
		// The test expects code "1" from the follow request.
		ReturnBean<?> asked = Session.call(cb -> SWHttpApi.applyFollow(cb, String.valueOf(asker.getId()), imei));
		assertEquals("1", asked.getCode());

		signedInAs(admin, adminToken);
		MessageActivity screen = open(holderId, 1);
		// The request row shows the asker's mobile with '$' turned into '@'.
		assertTrue(contents(screen).get(0).contains(asker.getMobile().replace('$', '@')));
		rows(screen, R.id.tv_content).get(0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The right button approves the request, and the row then ends with the passed-request
		// text.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
		Session.await(() -> contents(screen).get(0).endsWith(screen.getString(R.string.message_apply_passed)));

		signedInAs(asker, askerToken);
		@SuppressWarnings("unchecked")
		List<HolderBean> followed = (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb, asker.getId(), ""))
				.getObject();
		// The asker now sees the watch as a follower, not as admin.
		assertEquals(holderId, followed.get(0).getHolderId());
		assertFalse(followed.get(0).isAdmin());
	}

	private static void signedInAs(User user, String authorization) {
		// Restores a saved sign-in in three places: the stored access token, the HTTP header data
		// and the current user.
		Hawk.put("access_token", authorization);
		App.setHttpData("android-1.0", authorization, "en-US", "GMT");
		App.setUser(App.appContext, user);
	}
}
