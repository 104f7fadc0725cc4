/*
 * Robolectric tests of the video and voice call screen, driving a device double keyed by IMEI and
 * a server double (Watch). Each test registers a watch, reads its IMEI from the local database,
 * and starts the call either from the call centre or with an explicit intent. It then makes the
 * device answer, refuse or hang up, or leaves it unreachable. The checks are that the screen
 * finishes, shows the matching toast, and leaves the expected call records or call reports on the
 * server. until advances the main looper's clock, so that the screen's delayed retries and
 * timeouts fire without waiting in real time.
 */
package com.brasavel.capsule.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.CallDataBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.call.CallActivity;
import com.brasavel.capsule.ui.call.CallActivityTest;
import com.brasavel.capsule.ui.call.CallCenterActivity;
import com.brasavel.capsule.ui.call.CallCenterActivityTest;
import com.brasavel.capsule.ui.clock.ClockListActivityTest;
import com.brasavel.server.Watch;

import io.agora.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AgoraVideoActivityTest {

	/**
	 * The device doubles are addressed by IMEI, so each test maps its holder id to the IMEI stored
	 * in the local database.
	 */
	private static String imei(long holderId) {
		return DBAdapter.getHolderById(App.appContext, holderId).getImei();
	}

	/** The video call as the call centre starts it. */
	private static AgoraVideoActivity call(long holderId) {
		// Opens the call centre and taps its video button; the intent the centre starts builds the
		// call screen, so the screen gets exactly the extras the centre sets.
		CallCenterActivity centre = CallCenterActivityTest.open(holderId, true);
		centre.findViewById(R.id.call_by_video).performClick();
		return Robolectric.buildActivity(AgoraVideoActivity.class, shadowOf(centre).getNextStartedActivity())
				.setup().get();
	}

	/** Runs the main looper, 50 ms of its clock a turn (the screen's delays pass), until done holds. */
	private static void until(BooleanSupplier done) {
		// Each poll moves the main looper's clock forward 50 ms before testing the condition, so
		// tasks the screen posts with a delay come due while little real time passes.
		Session.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return done.getAsBoolean();
		});
	}

	private static int records(long holderId) {
		// Session.call waits for the API callback; the returned bean's content list is counted, so
		// the result is the number of records the server returns for this query.
		return ((CallDataBean) Session.call(cb -> SWHttpApi.getCallRecords(cb, holderId, 10, 0)).getObject())
				.getContent().size();
	}

	@Test
	public void answeredCallIsListedWithItsLength() throws InterruptedException {
		long holderId = ClockListActivityTest.watch();
		String imei = imei(holderId);
		// Only a device marked online receives the invite and can answer it; the test further down
		// leaves this out in order to see the retries.
		Device.online(imei);
		AgoraVideoActivity call = call(holderId);
		// Answers only once the device has seen exactly one invite, so the answer cannot race
		// ahead of the invite.
		until(() -> Device.invites(imei) == 1);
		Device.answer(imei);
		// The dialling dot is hidden once the screen handles the answer, which marks the call as
		// connected.
		Session.await(() -> call.findViewById(R.id.video_dial_dot).getVisibility() == View.GONE);
		Device.firstFrame(imei);
		FrameLayout local = call.findViewById(R.id.local_view);
		FrameLayout remote = call.findViewById(R.id.remote_view);
		// After the first frame, each container must hold exactly one view, and the next line
		// requires the local and remote views to be distinct.
		Session.await(() -> local.getChildCount() == 1 && remote.getChildCount() == 1);
		assertNotSame(local.getChildAt(0), remote.getChildAt(0));

		// Real time has to pass here for the call length to grow; about 2.5 s of talk is expected
		// to be listed as 00:02.
		Thread.sleep(2500);
		call.findViewById(R.id.video_end_call).performClick();
		assertTrue(call.isFinishing());
		// The record reaches the server asynchronously after hang-up, so the test polls for it
		// before opening the call list.
		Session.await(() -> records(holderId) == 1);
		assertEquals("00:02", CallActivityTest.length(CallActivityTest.open(holderId, 1), 0));
	}

	@Test
	public void offlineWatchEndsTheCallWithItsMessage() {
		long holderId = ClockListActivityTest.watch();
		// Marking the watch offline at the server makes the call end with the offline message, not
		// after unanswered invites.
		Watch.offline(imei(holderId), true);
		AgoraVideoActivity call = call(holderId);
		until(call::isFinishing);
		assertEquals(call.getString(R.string.callDeviceOffline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void watchInClassModeEndsTheCallWithItsMessage() {
		long holderId = ClockListActivityTest.watch();
		// Puts the holder in class mode on the server for the signed-in user, which makes the call
		// screen end with the class-mode message.
		Session.call(cb -> SWHttpApi.setHolderDisbaleInClass(cb, App.getUser(App.appContext).getId(), holderId,
				"00:00-12:00", "00:00-12:00", "1111111", true, ""));
		AgoraVideoActivity call = call(holderId);
		until(call::isFinishing);
		assertEquals(call.getString(R.string.callInClassMode), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteToAWatchOffTheServiceIsMadeThreeTimes() {
		long holderId = ClockListActivityTest.watch();
		// The device is never put online, so no invite is answered; the screen makes three tries
		// and then finishes.
		AgoraVideoActivity call = call(holderId);
		until(call::isFinishing);
		assertEquals(3, Device.invites(imei(holderId)));
	}

	@Test
	public void callWithNoKnownWatchEnds() {
		// An intent with no holderId gives the screen no watch to call, and the test only requires
		// it to finish by itself.
		AgoraVideoActivity call = Robolectric.buildActivity(AgoraVideoActivity.class, new Intent()).setup().get();
		until(call::isFinishing);
	}

	@Test
	public void hangingUpBeforeTheSignalChannelIsJoinedJoinsNone() throws InterruptedException {
		long holderId = ClockListActivityTest.watch();
		AgoraVideoActivity call = call(holderId);
		// One call reported to the server for this IMEI shows that the request has gone out;
		// hanging up right after it comes before the signal channel is joined.
		until(() -> Watch.report("calls", "imei", imei(holderId)).getAsJsonArray().size() == 1);
		call.findViewById(R.id.video_end_call).performClick();
		boolean[] joined = {false};
		// Flags any signal event with code 2 that arrives after the hang-up.
		SignalManager.getInstance(App.appContext).addSignalListener((event, obj) -> joined[0] |= event == 2);
		// Sleeping in real time lets background threads run, then 4 s of looper clock lets any
		// delayed join come due before the flag is checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(joined[0]);
	}

	@Test
	public void refusedCallEnds() {
		long holderId = ClockListActivityTest.watch();
		String imei = imei(holderId);
		Device.online(imei);
		AgoraVideoActivity call = call(holderId);
		until(() -> Device.invites(imei) == 1);
		Device.refuse(imei);
		until(call::isFinishing);
		assertEquals(call.getString(R.string.callBusy), ShadowToast.getTextOfLatestToast());
		// A refused call must end with the busy toast and leave no call record.
		assertEquals(0, records(holderId));
	}

	@Test
	public void voiceCallMuteSpeakerAndTheWatchHangingUp() {
		long holderId = ClockListActivityTest.watch();
		String imei = imei(holderId);
		Device.online(imei);
		AgoraVideoActivity call = Robolectric.buildActivity(AgoraVideoActivity.class,
				new Intent().putExtra("holderId", holderId).putExtra("TYPE", 1)).setup().get();
		View mute = call.findViewById(R.id.voice_mute);
		View speaker = call.findViewById(R.id.voice_speaker);
		mute.performClick();
		speaker.performClick();
		// Each click toggles a control's selected state, so a second click on mute clears it while
		// speaker stays selected.
		assertTrue(mute.isSelected() && speaker.isSelected());
		mute.performClick();
		assertFalse(mute.isSelected());

		until(() -> Device.invites(imei) == 1);
		Device.answer(imei);
		Session.await(() -> call.findViewById(R.id.video_dial_dot).getVisibility() == View.GONE);
		// A hang-up from the device must finish the screen with the user-hang-up toast and still
		// leave one call record.
		Device.hangUp(imei);
		Session.await(call::isFinishing);
		assertEquals(call.getString(R.string.userHangUp), ShadowToast.getTextOfLatestToast());
		Session.await(() -> records(holderId) == 1);
	}

	@Test
	public void voiceCallAsksTheWatchForVoiceOnEachTry() {
		long holderId = ClockListActivityTest.watch();
		// With the signal manager logged out, the call cannot connect, so the screen uses up all
		// of its tries.
		SignalManager.getInstance(App.appContext).logout();
		AgoraVideoActivity call = Robolectric.buildActivity(AgoraVideoActivity.class,
				new Intent().putExtra("holderId", holderId).putExtra("TYPE", 1)).setup().get();
		until(call::isFinishing);
		// The server must report one call per try, each asking for voice: three tries give three
		// entries.
		assertEquals("[\"voice\",\"voice\",\"voice\"]", Watch.report("calls", "imei", imei(holderId)).toString());
	}
}
