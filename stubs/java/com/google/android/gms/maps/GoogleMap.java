// Stand-in for Google Play services' GoogleMap (maps SDK; the Play services app that draws the maps is not on this
// host): keeps the markers, circles, polylines, camera, map type and listeners the app sets, in the order added,
// and lets a run read them and tap the map or a marker as a user would.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		/** true: the listener handled the tap; false: the map also centres on the marker and shows its info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnCameraChangeListener cameraChangeListener;

	GoogleMap(View view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** Moves the camera at once; the camera listener set when the change is delivered (on the main thread) hears of it. */
	public void moveCamera(CameraUpdate update) {
		final CameraPosition moved = camera = update.apply(camera, view);
		view.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(moved);
				}
			}
		});
	}

	/** Nothing is drawn here, so the animation ends where it starts: at the move's end. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Removes every marker, circle and polyline. */
	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(this, options);
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	/** Called by a marker, circle or polyline's remove(). */
	public void remove(Object shape) {
		markers.remove(shape);
		circles.remove(shape);
		polylines.remove(shape);
	}

	// ---- what the screen shows, and a user's taps (for a run) ----

	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public List<Circle> getCircles() {
		return new ArrayList<>(circles);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}

	/** A tap on the map at point. */
	public void click(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** A tap on a marker: unless the listener handles it, the camera centres on it and its info window shows. */
	public void click(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
			marker.showInfoWindow();
		}
	}
}
