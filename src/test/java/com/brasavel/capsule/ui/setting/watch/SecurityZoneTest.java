/*
 * Drives the safe-zone screens under Robolectric. The list screen opens the set screen, and the
 * set screen opens the time-setting and address-search screens; each child's result is fed back by
 * hand with receiveResult. The shadow geocoder gives a tapped map point an address built from its
 * own coordinates, so the tests can match it exactly. List rows are read through the adapter
 * rather than from laid-out children. The first test creates, lists, edits and deletes a zone; the
 * second places a zone through the address search.
 */
package com.brasavel.capsule.ui.setting.watch;

import static com.brasavel.capsule.ui.map.MapScreens.map;
import static com.brasavel.capsule.ui.map.MapScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.ui.map.MapScreens;
import com.brasavel.server.Watch;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityZoneTest.DeviceGeocoder.class)
public class SecurityZoneTest {

	/** The device's geocoder (the zone screen names a tapped point with it): the point's coordinates as its address. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			// Locale.US keeps the decimal separator a dot, and four decimals match the test input:
			// -33.8634, 151.2093 becomes "Near -33.8634, 151.2093", which the first test checks
			// with startsWith.
			address.setAddressLine(0, String.format(Locale.US, "Near %.4f, %.4f", latitude, longitude));
			return Collections.singletonList(address);
		}
	}

	/**
	 * Takes the intent the from activity started most recently and checks it names type. It then
	 * builds that activity from the same intent so its extras arrive, and runs it through setup.
	 * If nothing was started, the intent is null and the call fails.
	 */
	private static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View row(Activity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.security_zone_list);
		// A null convertView makes the adapter inflate a fresh row, so this works even when the
		// ListView has no laid-out children. The returned view is not attached to the list.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String rowText(Activity list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Taps the title bar's right button, then waits until the latest dialog shows its HUD icon.
	 * Two seconds of main-looper time then pass before the finishing check, so work queued on the
	 * looper has run by the time the assertion reads isFinishing.
	 */
	private static void save(Activity screen) {
		screen.findViewById(R.id.act_abs_btn_right).performClick();
		Session.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.DialogHud_Icon).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void zoneMadeByTappingTheMapIsListedEditedAndDeleted() {
		Session.signIn();
		Session.bindWatch("Amy");
		// The first holder loaded for the map screens is passed under "holderBean", the key the
		// list screen reads.
		HolderBean holder = MapScreens.loadHolders().get(0);
		ActivityController<SecurityZoneListActivity> listScreen = Robolectric.buildActivity(SecurityZoneListActivity.class,
				new Intent(App.appContext, SecurityZoneListActivity.class).putExtra("holderBean", holder)).setup();
		SecurityZoneListActivity list = listScreen.get();
		list.findViewById(R.id.tv_add_safezone).performClick();

		SecurityZoneSetActivity set = start(list, SecurityZoneSetActivity.class);
		// The tap makes the screen reverse-geocode the point through DeviceGeocoder, and the
		// address appears asynchronously, hence the await.
		map(set).click(new LatLng(-33.8634, 151.2093));
		Session.await(() -> text(set, R.id.sec_zone_tv_address).startsWith("Near -33.8634, 151.2093"));
		// A new zone starts with a 100 m circle before any radius change.
		assertEquals(100, map(set).getCircles().get(0).getRadius(), 0);
		// radius steps: a thumb let go at 40 snaps to 50, 300 m
		SeekBar radius = (SeekBar) set.findViewById(R.id.sec_zone_seekbar_radius);
		radius.setProgress(40);
		// setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
		// to trigger the snap. The 300 ms idle lets the snapped progress and circle update run.
		shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(50, radius.getProgress());
		assertEquals(300, map(set).getCircles().get(0).getRadius(), 0);

		// The home row opens a name dialog; its right button confirms the typed name.
		set.findViewById(R.id.sec_zone_layout_home).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_zone_edt_name)).setText("School");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
		// days: the time page keeps Monday and Wednesday of the default every day
		set.findViewById(R.id.sec_zone_layout_time).performClick();
		SecurityZoneTimeSettingActivity time = start(set, SecurityZoneTimeSettingActivity.class);
		ViewGroup days = (ViewGroup) time.findViewById(R.id.zone_time_days);
		// Unchecking children 0, 2, 4, 5 and 6 leaves 1 and 3 checked. Because the result reads
		// "Mon Wed", child 1 is Monday and child 0 is Sunday.
		for (int day : new int[]{0, 2, 4, 5, 6}) {
			((CheckBox) days.getChildAt(day)).setChecked(false);
		}
		time.findViewById(R.id.act_abs_btn_right).performClick();
		// Robolectric does not route results between separately built activities, so the time
		// screen's result code and intent are handed to the set screen here.
		shadowOf(set).receiveResult(time.getIntent(), shadowOf(time).getResultCode(),
				shadowOf(time).getResultIntent());
		// The 08:00-18:00 window is the unchanged default. The spacing, with spaces around the
		// comma and after each day, is exactly what the set screen writes.
		assertEquals("08:00-18:00 , Mon Wed ", text(set, R.id.sec_zone_tv_repeat_time));
		save(set);

		// The list picks up the saved zone only after a pause and resume, so this cycle drives the
		// reload the await depends on.
		listScreen.pause().resume();
		Session.await(() -> ((ListView) list.findViewById(R.id.security_zone_list)).getAdapter().getCount() == 1);
		assertEquals("School", rowText(list, 0, R.id.security_item_address_name));
		assertEquals("300m", rowText(list, 0, R.id.security_item_meter));
		// The list row formats the same data differently from the set screen: "Watched: " in front
		// and no spaces around the comma.
		assertEquals("Watched: 08:00-18:00,Mon Wed", rowText(list, 0, R.id.security_item_address_notice));

		ListView listView = (ListView) list.findViewById(R.id.security_zone_list);
		// Clicking the row opens the set screen for that zone. Progress 50 shows that the saved
		// 300 m maps back to the same radius step.
		listView.performItemClick(row(list, 0), 0, 0);
		SecurityZoneSetActivity edit = start(list, SecurityZoneSetActivity.class);
		assertEquals(50, ((SeekBar) edit.findViewById(R.id.sec_zone_seekbar_radius)).getProgress());
		edit.findViewById(R.id.sec_zone_layout_home).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_zone_edt_name)).setText("Old school");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
		save(edit);
		listScreen.pause().resume();
		Session.await(() -> "Old school".equals(rowText(list, 0, R.id.security_item_address_name)));

		// The long-press listener is called directly; the dialog's right button confirms the
		// delete, after which the list is empty.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
		Session.await(() -> listView.getAdapter().getCount() == 0);
	}

	@Test
	public void typedQueryGivesItsSuggestionsAndThePickedPlaceCentresTheZone() {
		Session.signIn();
		Session.bindWatch("Amy");
		// Puts the watch at these coordinates before the screen opens; the null and 80 arguments
		// are passed as they stand.
		Watch.position(MapScreens.loadHolders().get(0).getImei(), -33.8634, 151.2093, null, 80);
		// This screen reads its holder from the "holder" extra, not from "holderBean" as the list
		// screen does.
		SecurityZoneSetActivity set = Robolectric.buildActivity(SecurityZoneSetActivity.class,
				new Intent(App.appContext, SecurityZoneSetActivity.class).putExtra("holder", MapScreens.loadHolders().get(0)))
				.setup().get();
		set.findViewById(R.id.search_image).performClick();
		AddressSearchActivity search = start(set, AddressSearchActivity.class);

		AutoCompleteTextView query = (AutoCompleteTextView) search.findViewById(R.id.address_text);
		query.requestFocus();
		query.setText("library");
		ListAdapter suggestions = query.getAdapter();
		// Suggestions load asynchronously, so the await polls until both entries are in the
		// adapter.
		Session.await(() -> suggestions.getCount() == 2);
		assertEquals("Central Library, 40 George Street, Sydney NSW 2000, Australia", suggestions.getItem(0).toString());
		assertEquals("Hillside Library, 3 Hill Street, Katoomba NSW 2780, Australia", suggestions.getItem(1).toString());

		// Clicking the suggestion's row view picks that place. The search screen finishes, and its
		// result is fed back by hand below.
		suggestions.getView(0, null, null).performClick();
		Session.await(search::isFinishing);
		shadowOf(set).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// The address shown is the picked suggestion without its leading place name.
		assertEquals("40 George Street, Sydney NSW 2000, Australia", text(set, R.id.sec_zone_tv_address));
		// The circle centres on the picked place, -33.8688, 151.2070, not on the watch position
		// -33.8634, 151.2093 set above. The 1e-9 tolerance demands those exact values.
		assertEquals(-33.8688, map(set).getCircles().get(0).getCenter().latitude, 1e-9);
		assertEquals(151.2070, map(set).getCircles().get(0).getCenter().longitude, 1e-9);
	}
}
