package com.brasavel.capsule.ui.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.Session;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.SWHttpApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.util.List;

/** Test helper for the map screens: the home screen's holder list in the DB, Play services on the device, the map shown. */
public final class MapScreens {

	private MapScreens() {
	}

	/** Loads the signed-in user's watches as the home screen does (GET_HOLDER_LIST into the DB), Play services installed. */
	@SuppressWarnings("unchecked")
	public static List<HolderBean> loadHolders() {
		shadowOf(App.appContext.getPackageManager()).addPackage(GoogleMapView.GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME);
		shadowOf(App.appContext.getPackageManager()).addPackage(GoogleMapView.GOOGLE_PLAY_STORE_PACKAGE_NAME);
		List<HolderBean> holders = (List<HolderBean>) Session.call(cb -> SWHttpApi.getHolderList(cb,
				App.getUser(App.appContext).getId(), "2024-01-01 00:00:00")).getObject();
		DBAdapter.deleteAllHolder(App.appContext);
		DBAdapter.saveHolders(App.appContext, holders);
		return holders;
	}

	/** The map shown in the activity (a MapView anywhere in its views). */
	public static GoogleMap map(Activity activity) {
		return find(activity.getWindow().getDecorView()).getMap();
	}

	private static MapView find(View view) {
		if (view instanceof MapView) {
			return (MapView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MapView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
