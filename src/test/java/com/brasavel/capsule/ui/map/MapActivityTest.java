/*
 * Exercises the map screen for watches bound through the test session. It checks the marker, the
 * address, battery and name views, and how the screen reacts to refreshes, pushes, switching
 * watches and the show-all button. Each test signs in, binds watches and has them report
 * positions. It then stores the holder list in the DB as the home screen does, and opens the
 * activity with the holder's id and an optional push. The map, the polled list and the main looper
 * are shared with the activity under test, so many steps idle the looper or wait on a condition
 * before asserting.
 */
package com.brasavel.capsule.ui.map;

import static com.brasavel.capsule.ui.map.MapScreens.map;
import static com.brasavel.capsule.ui.map.MapScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.server.Watch;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	/** Watches bound to a new account, each reported at the next of the given places (lat, lng, address). */
	private static List<HolderBean> watchesAt(Object... places) {
		Session.signIn();
		// places is a flat list of triples, so i / 3 is the watch number. With two places, i takes
		// 0 and 3, binding "Watch 0" and "Watch 1". Each watch reports its own latitude, longitude
		// and address, with battery 80.
		for (int i = 0; i < places.length; i += 3) {
			Session.bindWatch("Watch " + i / 3);
			// The list is reloaded after each bind, and the newest watch is taken at index i / 3,
			// which assumes the list comes back in binding order.
			String imei = MapScreens.loadHolders().get(i / 3).getImei();
			Watch.position(imei, (Double) places[i], (Double) places[i + 1], (String) places[i + 2], 80);
		}
		return MapScreens.loadHolders();
	}

	/** The map screen as the home screen's menu opens it. */
	private static MapActivity open(HolderBean holder, PushMessageData push) {
		// Stores the watch as the current holder before launch, next to a holderId extra that
		// names the same watch.
		DBAdapter.setCurrentHolder(App.appContext, holder);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(App.appContext, MapActivity.class)
				.putExtra("holderId", holder.getHolderId()).putExtra("GET_PUSH_DATA", push)).setup().get();
		// Waits for the first marker, because the position arrives asynchronously. A watch with no
		// position never gets one, which is why the last test builds the activity directly.
		Session.await(() -> !map(activity).getMarkers().isEmpty());
		return activity;
	}

	@Test
	public void reportedPositionShowsWithItsAddress() {
		MapActivity activity = open(watchesAt(-33.8634, 151.2093, "12 Bridge Street, Sydney").get(0), null);

		Marker marker = map(activity).getMarkers().get(0);
		// The delta of 1e-9 allows no loss, so the reported coordinates must reach the marker
		// unchanged.
		assertEquals(-33.8634, marker.getPosition().latitude, 1e-9);
		assertEquals(151.2093, marker.getPosition().longitude, 1e-9);
		assertEquals("12 Bridge Street, Sydney", text(activity, R.id.user_map_adress));
		// The battery level 80 given to Watch.position shows with a percent sign.
		assertEquals("80%", text(activity, R.id.user_iv_map_battary));
		assertEquals("Watch 0", text(activity, R.id.user_map_name));
	}

	@Test
	public void freshFixIsAskedOfTheWatchAndOfflineIsTold() {
		HolderBean holder = watchesAt(-33.8634, 151.2093, "12 Bridge Street, Sydney").get(0);
		MapActivity activity = open(holder, null);

		// With the watch offline, the refresh request fails and the screen says so by toast.
		Watch.offline(holder.getImei(), true);
		activity.findViewById(R.id.iv_location_refresh_icon).performClick();
		Session.await(() -> "The watch is offline".equals(ShadowToast.getTextOfLatestToast()));

		Watch.offline(holder.getImei(), false);
		Watch.position(holder.getImei(), -33.8915, 151.2767, "2 Beach Road, Bondi", 60);
		activity.findViewById(R.id.iv_location_refresh_icon).performClick();
		// The test waits for autoRefresh to turn false and then sends the "current_position"
		// broadcast. Idling one second lets whatever the screen posts in response run before the
		// new address is checked.
		Session.await(() -> !activity.autoRefresh);
		activity.sendBroadcast(new Intent("current_position"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Session.await(() -> "2 Beach Road, Bondi".equals(text(activity, R.id.user_map_adress)));
		assertEquals(-33.8915, map(activity).getMarkers().get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void showAllHasOneMarkerPerWatchAndSwitchingLeavesThePush() {
		List<HolderBean> holders = watchesAt(-33.8634, 151.2093, "12 Bridge Street, Sydney",
				-33.8915, 151.2767, "2 Beach Road, Bondi");
		PushMessageData push = new PushMessageData();
		push.setHolderId(holders.get(0).getHolderId());
		push.setLatitude("-33.8688");
		push.setLongitude("151.2070");
		push.setAddress("40 George Street, Sydney");
		// The push's address replaces the first watch's own report on screen: "40 George Street,
		// Sydney" shows, not "12 Bridge Street, Sydney".
		MapActivity activity = open(holders.get(0), push);
		assertEquals("40 George Street, Sydney", text(activity, R.id.user_map_adress));

		((ViewGroup) activity.findViewById(R.id.ll_holder_num)).getChildAt(1).performClick();
		// Tapping the second avatar shows that watch's own report, not the push.
		assertEquals("2 Beach Road, Bondi", text(activity, R.id.user_map_adress));

		activity.findViewById(R.id.iv_all_holder_location).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		List<Marker> markers = map(activity).getMarkers();
		// Show-all draws one marker per watch in list order: the first at -33.8634 and the second
		// at -33.8915.
		assertEquals(2, markers.size());
		assertEquals(-33.8634, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(-33.8915, markers.get(1).getPosition().latitude, 1e-9);
	}

	@Test
	public void refreshedWatchGetsItsOwnPositionAfterAnotherIsPicked() {
		List<HolderBean> holders = watchesAt(-33.8634, 151.2093, "12 Bridge Street, Sydney",
				-33.8915, 151.2767, "2 Beach Road, Bondi");
		MapActivity activity = open(holders.get(0), null);
		ViewGroup avatars = activity.findViewById(R.id.ll_holder_num);
		View first = avatars.getChildAt(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first poll of the list
		// The avatar views are rebuilt when the polled list arrives, so a new child at index 0
		// shows the poll was handled.
		Session.await(() -> avatars.getChildAt(0) != first);

		activity.findViewById(R.id.iv_location_refresh_icon).performClick();
		Session.await(() -> !activity.autoRefresh);
		// The refresh was started for the first watch, and then the second is picked before the
		// position broadcast. The first watch's record must still get its own position.
		avatars.getChildAt(1).performClick();
		View second = avatars.getChildAt(0);
		activity.sendBroadcast(new Intent("current_position"));
		Session.await(() -> avatars.getChildAt(0) != second);
		// The first watch's later report must reach its DB record. The test detects this by the
		// stored address changing away from "12 Bridge Street, Sydney".
		Watch.position(holders.get(0).getImei(), -33.8688, 151.2070, "40 George Street, Sydney", 70);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long id = holders.get(0).getHolderId();
		Session.await(() -> !"12 Bridge Street, Sydney".equals(DBAdapter.getHolderById(activity, id).getAddress()));
		assertEquals("40 George Street, Sydney", DBAdapter.getHolderById(activity, id).getAddress());
	}

	@Test
	public void selectedWatchStaysWhenAnEarlierOneLeavesTheList() {
		List<HolderBean> holders = watchesAt(-33.8634, 151.2093, "12 Bridge Street, Sydney",
				-33.8915, 151.2767, "2 Beach Road, Bondi");
		MapActivity activity = open(holders.get(1), null);
		// Unbinding the first watch on the server drops it from the list the screen polls, moving
		// the second watch to index 0. The name shown must stay "Watch 1".
		Session.call(cb -> SWHttpApi.unBoundDevice(cb, holders.get(0).getHolderId(), holders.get(0).getImei()));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's poll
		Session.await(() -> ((ViewGroup) activity.findViewById(R.id.ll_holder_num)).getChildCount() == 1);
		assertEquals("Watch 1", text(activity, R.id.user_map_name));
	}

	@Test
	public void showAllFitsSpreadWatchesAndAFailedRefreshEnds() {
		// The two watches differ by about 0.028 degrees in latitude and 0.067 in longitude.
		// Fitting both in view must still leave the zoom above 10.
		List<HolderBean> holders = watchesAt(-33.8915, 151.2093, "12 Bridge Street, Sydney",
				-33.8634, 151.2767, "2 Beach Road, Bondi");
		MapActivity activity = open(holders.get(0), null);
		activity.findViewById(R.id.iv_all_holder_location).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(map(activity).getCameraPosition().zoom > 10);

		Watch.offline(holders.get(0).getImei(), true);
		Watch.offline(holders.get(1).getImei(), true);
		activity.findViewById(R.id.iv_location_refresh_icon).performClick();
		Session.await(() -> "The watch is offline".equals(ShadowToast.getTextOfLatestToast()));
		// After both watches fail to refresh, the refresh button must be enabled again.
		assertTrue(activity.findViewById(R.id.iv_location_refresh_icon).isEnabled());
	}

	@Test
	public void watchesWithNoPositionYetShowAndShowAll() {
		// The watches are bound with no position report, so open() cannot be used here: it would
		// wait for a marker that never comes.
		Session.signIn();
		Session.bindWatch("Watch 0");
		Session.bindWatch("Watch 1");
		HolderBean holder = MapScreens.loadHolders().get(0);
		DBAdapter.setCurrentHolder(App.appContext, holder);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, new Intent(App.appContext, MapActivity.class)
				.putExtra("holderId", holder.getHolderId())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Watch 0", text(activity, R.id.user_map_name));

		activity.findViewById(R.id.iv_all_holder_location).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewGroup) activity.findViewById(R.id.ll_holder_num)).getChildAt(1).performClick();
		assertEquals("Watch 1", text(activity, R.id.user_map_name));
		// Neither watch has a position, so neither show-all nor switching draws any marker.
		assertEquals(0, map(activity).getMarkers().size());
	}
}
