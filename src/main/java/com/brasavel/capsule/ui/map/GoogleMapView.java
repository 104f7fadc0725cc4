/*
 * Displays holder positions, security zones and position history on a Google map, with reverse
 * geocoding of tapped points. The map arrives asynchronously: onMapResume checks that the Play
 * services and Play Store packages are installed, then initMap calls getMapAsync, and onMapReady
 * stores mGoogleMap, so most display methods return early until then. One inflated marker view is
 * shared by all head icons and rendered to a bitmap each time, and the last rendered icon is
 * cached per holder in mHeadBitmapPair. A fused location client, started by requestLocation, keeps
 * mDefaultCenter current and recenters the camera while no position is shown.
 */
package com.brasavel.capsule.ui.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.JsonUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapView extends MapView implements MapInterface, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener,
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

    /**
     * History points past this count are left out of the polyline, not thinned out.
     */
    private static final int MAX_POLY_POINTS = 1000;

    /**
     * Null until onMapReady runs; methods that draw test it and return early while it is null.
     */
    private GoogleMap mGoogleMap;

    /**
     * Gets reverse-geocoded addresses for map taps, and only while mapClickAble is true.
     */
    private AddressCallback mSecZoneCallback;

    /**
     * Cache of the last rendered head icon. It is matched by reference (==), so a HolderBean that
     * is equal but a distinct object misses the cache and is rendered again.
     */
    private Pair<HolderBean, BitmapDescriptor> mHeadBitmapPair;

    /**
     * Written by setDefaultCenter, which each fused location update calls; used when there is no
     * position to show.
     */
    private LatLng mDefaultCenter;

    /**
     * The list passed to the last setHistoryPositions, kept by reference; moveCameraUpdate and
     * setHistoryIndex read it later.
     */
    private List<HolderPositionDto> mHisLocList;

    /**
     * Desired interval between fused location updates, in milliseconds (5 s).
     */
    public static final int UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    /**
     * Fastest update rate accepted from the fused provider, in milliseconds (1 s).
     */
    public static final int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;

    /**
     * Created lazily by requestLocation; onMapDestroy disconnects it and sets it back to null.
     */
    private GoogleApiClient mLocationClient;

    /**
     * The single map_head_icon view behind every head icon. Whatever it holds when it is rendered
     * becomes the icon, so each method that changes it affects the icons made after it.
     */
    private View mMarkerView;

    /**
     * Built once in initBitmapDescriptor, where its null check also serves as the "already built"
     * flag.
     */
    private BitmapDescriptor biDescriptor;

    /**
     * Icons for history points: start and end mark the first and last points, and the rest are
     * picked by location mode.
     */
    private BitmapDescriptor lbsDescriptor, gpsDescriptor, wifiDescriptor, start, end;

    /**
     * Icon rendered from the marker view as it stands when the head image fails to load; it is not
     * cached.
     */
    private BitmapDescriptor mHeadTmpBitmap;

    /**
     * Only the most recently added circle. showAllSafeZone overwrites it once per zone, and the
     * earlier circles are removed only by mGoogleMap.clear().
     */
    private Circle mCircle;

    /**
     * Taken from the map in onMapReady, so it is null before then.
     */
    private UiSettings settings;

    private boolean isShow;

    /**
     * The marker whose info window is open; each show or select call replaces it.
     */
    private Marker mShowInfoMarker;

    /**
     * The last polyline drawn by startDrawbleLine.
     */
    private Polyline mPolyline;

    /**
     * Gets the position of a clicked history marker; set by setHistoryPositions, which is also
     * where the marker-click listener is registered.
     */
    private HistoryInterface mHistoryInterface;

    private ShowCallIconListener scl;

    /**
     * True once a holder position is on the map; onLocationChanged moves the camera only while it
     * is false.
     */
    private boolean hasLoc;

    /**
     * Bounds update built by moveCameraUpdate and applied once, on the next camera change.
     */
    private CameraUpdate cu;

    /**
     * Stops onCameraChange from applying cu a second time.
     */
    private boolean isMoved = false;

    /**
     * Corner pairs supplied through setMinValue and setMaxValue; this class never computes them.
     */
    Pair<Double, Double> minPosition;
    Pair<Double, Double> maxPosition;

    /**
     * Taps on the map start reverse geocoding only when this is true; it starts false.
     */
    private boolean mapClickAble = false;

    private boolean isResume = false;

    /**
     * Every history marker, and every marker added by setHistoryIndex, is appended here.
     */
    private List<Marker> mHisMarkerList = new ArrayList<>();

    private OnMapReadyListener onMapReadyListener;

    /**
     * Only builds the view. The map is not loaded until onMapResume runs checkGoogleService.
     */
    public GoogleMapView(Context context) {
        super(context);
    }

    /**
     * Stores the map, turns off the built-in location dot and the zoom and location buttons, and
     * registers the tap and info-window listeners. The listeners for marker clicks and camera
     * changes are registered later, by the history code.
     */
    public void onMapReady(GoogleMap mGoogleMap) {
        this.mGoogleMap = mGoogleMap;
        this.mGoogleMap.setMyLocationEnabled(false);
        settings = mGoogleMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnInfoWindowClickListener(this);
        if (onMapReadyListener != null) {
            onMapReadyListener.onMapReady();
        }
    }


    /**
     * Runs after MapsInitializer.initialize in initMap, because BitmapDescriptorFactory can only
     * be used once Maps is initialized.
     */
    private void initBitmapDescriptor() {
        if (biDescriptor == null) {
            biDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon);
            lbsDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_lbs);
            gpsDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_gps);
            wifiDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_wifi);
            start = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
            end = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
        }
    }

    private void releaseBitmapDescriptor() {
    }

    /**
     * getMapAsync is called even when initialization throws. This runs on every resume that passes
     * the service check, so onMapReady may run more than once; the null guard in
     * initBitmapDescriptor keeps the icons from being rebuilt.
     */
    private void initMap(Context context) {
        try {
            MapsInitializer.initialize(context);
            initBitmapDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getMapAsync(this);
    }

    /**
     * Throws ClassCastException if the view was created with a context that is not an Activity.
     */
    private Activity getActivity() {
        return
                (Activity) getContext();
    }

    public static String GOOGLE_PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    public static String GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME = "com.google.android.gms";

    /**
     * There are three outcomes. With Play services missing, a dialog that cannot be cancelled
     * offers the store page, and Install also finishes the activity. With the Play Store missing,
     * a similar dialog appears that can be cancelled. Only when both packages are present does
     * initMap load the map, so in the first two cases the map stays null.
     */
    private void checkGoogleService() {
        if (!CommonUtils.checkPackage(getContext(), GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Install Google Service ?");
            builder.setCancelable(false);
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME));
                    getContext().startActivity(intent);
                    getActivity().finish();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so the dialog stays open and only the
                    // toast appears.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ToastUtil.show(getActivity(), "please install google service");
                        return true;
                    }
                    return false;
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Closes the dialog without loading the map; the check runs again on the next
                    // resume.
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!CommonUtils.checkPackage(getActivity(), GOOGLE_PLAY_STORE_PACKAGE_NAME)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Install Google Store?");
            builder.setCancelable(true);
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + GOOGLE_PLAY_STORE_PACKAGE_NAME));
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ToastUtil.show(getActivity(), "please install google store");
                        return true;
                    }
                    return false;
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            initMap(getActivity());
        }
    }

    /**
     * Zoom 15.5 is the fixed level used for every single-point camera move in this class.
     */
    private void moveToDefaultCenter() {
        if (mDefaultCenter != null && mGoogleMap != null) {
            CameraPosition position = new CameraPosition.Builder().target(mDefaultCenter).zoom(15.5f).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Jumps without animation, and does nothing for a null point or before the map is ready.
     */
    public void moveToCenter(LatLng latLng) {
        if (latLng != null && mGoogleMap != null) {
            CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(15.5f).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }


    /**
     * Only stores the point; the camera is not moved.
     */
    public void setDefaultCenter(double lat, double lon) {
        mDefaultCenter = new LatLng(lat, lon);
    }


    /**
     * The info window is hidden and the references dropped before map.clear(), which removes every
     * marker, circle and polyline. mPolyline still refers to the removed line afterwards.
     */
    private void clearMap() {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        if (mShowInfoMarker != null) {
            mShowInfoMarker.hideInfoWindow();
            mShowInfoMarker = null;
        }
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    @Override
    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    @Override
    public void setShowIconListener(ShowCallIconListener scl) {
        this.scl = scl;
    }

    /*---------------------MapView life manager------------------------------*/

    @Override
    public void onMapCreate() {

    }


    @Override
    public void onMapCreate(Bundle savedInstanceState) {
        // The MapView lifecycle calls are passed straight through to the superclass.
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onMapResume() {
        // The super call comes first so that the map view is resumed before the service check,
        // which may start loading the map.
        super.onResume();
        checkGoogleService();
        isResume = true;
    }

    @Override
    public void onMapPause() {
        isResume = false;
        super.onPause();
    }

    @Override
    public void onMapDestroy() {
        // Location updates are stopped before disconnecting. removeLocationUpdates can throw when
        // the client is not connected, which the catch absorbs.
        if (mLocationClient != null) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mLocationClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLocationClient.disconnect();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMapSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setMapClickAble(boolean clickAble) {
        this.mapClickAble = clickAble;
    }

    @Override
    public void setMapType(boolean isSatellite) {
        if (mGoogleMap != null) {
            mGoogleMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public boolean isSatelliteMap() {
        // Returns false while the map is not ready.
        return mGoogleMap == null ? false : mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE;
    }

    /*-----------------First page location------------------*/

    @Override
    public void showMainPosition(final HolderBean user, final PushMessageData pushMessageDataBean, final Boolean isSelectedAll) {
        // The holder is marked as shown before its icon exists. On a cache miss the head image
        // loads first and showLoc runs from the callback, so the marker appears only after loading
        // completes or fails.
        if (mGoogleMap == null) {
            return;
        }
        hasLoc = true;
        // A cache hit draws at once with the stored icon, without touching the marker view.
        if (mHeadBitmapPair != null && mHeadBitmapPair.first == user) {
            showLoc(mHeadBitmapPair.second, user, pushMessageDataBean, isSelectedAll);
        } else {
            View view = getMarkerView();
            CircleImageView img = (CircleImageView) view.findViewById(R.id.iv_head_bg);
            user.showHeadOnImageView(getContext(), img, new ImageUtils.ImageLoadCallback<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String url,
                                            Bitmap bitmap,
                                            BitmapDisplayConfig config,
                                            BitmapLoadFrom from) {
                    // Renders the whole shared marker view, which is the view img was found in.
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(ScreenUtils
                            .getBitmapFromView(mMarkerView));
                    mHeadBitmapPair = new Pair<>(user, bitmapDescriptor);
                    showLoc(mHeadBitmapPair.second, user, pushMessageDataBean, isSelectedAll);
                }

                @Override
                public void onLoadingStarted(String url, View container) {

                }

                @Override
                public void onLoadFailed(ImageView container, String url, Drawable defaultDrawable) {
                    // On failure the view is rendered with whatever image it holds. The result is
                    // not cached, so the next call tries the load again.
                    mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap
                            (ScreenUtils.getBitmapFromView(getMarkerView()));
                    showLoc(mHeadTmpBitmap, user, pushMessageDataBean,
                            isSelectedAll);
                }
            });
        }
    }

    /**
     * One holder clears the map first, so one holder marker and one circle exist afterwards; with
     * isSelectedAll each holder's marker is added to those shown. With push data, the marker and
     * circle use the pushed coordinates, parsed from strings, while the camera always targets the
     * holder's own stored position.
     */
    private void showLoc(final BitmapDescriptor descriptor, HolderBean user, PushMessageData pushMessageDataBean, Boolean isSelectedAll) {
        // Without isSelectedAll every earlier marker, circle and polyline is removed; with it,
        // each call adds one more marker.
        if (!isSelectedAll) clearMap();
        // A holder with no stored coordinates draws nothing, even when push coordinates exist, and
        // the map may already have been cleared above.
        if (user.getLatitude() == null || user.getLongitude() == null)
            return;
        LatLng latLng = null;
        if (pushMessageDataBean == null) {
            latLng = new LatLng(user.getLatitude(), user.getLongitude());
        } else {
            // Push coordinates that are not numeric make parseDouble throw, and the exception is
            // not caught here.
            latLng = new LatLng(Double.parseDouble(pushMessageDataBean.getLatitude()), Double.parseDouble(pushMessageDataBean.getLongitude()));
        }
        // The holder is serialized into the snippet, and showInfoWindow then displays it.
        MarkerOptions option = new MarkerOptions().position(latLng).snippet(JsonUtil.toJson(user)).icon(descriptor);
        mShowInfoMarker = mGoogleMap.addMarker(option);
        mShowInfoMarker.showInfoWindow();
        if (isSelectedAll) {
            // The pairs hold latitude in first and longitude in second, and they must be set
            // through setMinValue and setMaxValue before isSelectedAll is true. Only the longitude
            // spread is tested: for example, 113.90 to 113.96 gives 0.06, which is at least 0.05,
            // so the camera fits the bounds.
            if (maxPosition.second - minPosition.second >= 0.05) {
                LatLngBounds latLngBounds = new LatLngBounds(new LatLng(minPosition.first, minPosition.second),
                        new LatLng(maxPosition.first, maxPosition.second));
                // 25 is padding in pixels around the group's box.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 25));
            } else {
                CameraPosition pos = new CameraPosition.Builder().target(new LatLng(user.getLatitude(),
                        user.getLongitude())).zoom(15.5f).build();
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
            }
        } else {
            CameraPosition pos = new CameraPosition.Builder().target(new LatLng(user.getLatitude(),
                    user.getLongitude())).zoom(15.5f).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
        // A circle is drawn only for a positive radius, centred on the marker and not on the
        // camera target. The 0x10 alpha in the fill leaves it mostly transparent.
        if (user.getRadius() > 0) {
            mCircle = mGoogleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(user.getRadius())
                    .strokeWidth(2)
                    .strokeColor(0xffffca0a)
                    .fillColor(0x10ffff00));
        }
    }


    /**
     * The client is built once. If it is already connected, updates are requested now; otherwise
     * connect() is called and onConnected requests them.
     */
    public void requestLocation() {
        if (mLocationClient == null) {
            mLocationClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
        if (mLocationClient.isConnected()) {
            requestLocationInternal();
        } else {
            mLocationClient.connect();
        }
    }

    @Override
    public void clear() {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        if (mShowInfoMarker != null) {
            mShowInfoMarker.hideInfoWindow();
            mShowInfoMarker = null;
        }
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }


    /**
     * Returns quietly before the client is connected. Otherwise it asks for high-accuracy fixes
     * about every 5 s, accepting them as often as every 1 s.
     */
    private void requestLocationInternal() {
        if (mLocationClient == null || !mLocationClient.isConnected())
            return;
        LocationRequest request = LocationRequest.create();
        request.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
        // requestLocationUpdates throws a SecurityException without location permission; it is
        // caught and printed.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mLocationClient, request, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first MAX_POLY_POINTS points are used. For example, a list of 1500 points draws
     * points 0 to 999 and drops the rest. Each call adds a new line and overwrites mPolyline.
     */
    private void startDrawbleLine(List<HolderPositionDto> locationList) {
        List<LatLng> list = new ArrayList<>();
        for (int i = 0; i < locationList.size(); ++i) {
            if (i < MAX_POLY_POINTS) {
                list.add(new LatLng(locationList.get(i).getLatitude(), locationList.get(i).getLongitude()));
            }
        }
        PolylineOptions option = new PolylineOptions()
                .color(Color.parseColor("#21668f"))
                .width(4);
        option.addAll(list);
        mPolyline = mGoogleMap.addPolyline(option);
    }

    /**
     * Hiding removes only the line most recently drawn.
     */
    public void setHistoryPositionsLine(List<HolderPositionDto> locationList, boolean isShow) {
        if (isShow) {
            startDrawbleLine(locationList);
        } else {
            if (mPolyline != null) {
                mPolyline.remove();
            }
        }
    }

    /**
     * Returns at once: the cached icon on a hit, or else an icon rendered right away with the
     * default head for the holder's gender. When the real image finishes loading, the icon is
     * rendered again, cached, and set on whatever mShowInfoMarker is at that moment. A failed load
     * leaves the default icon.
     */
    private BitmapDescriptor initGetBitmap(final HolderBean user) {
        if (mHeadBitmapPair != null && mHeadBitmapPair.first == user) {
            return mHeadBitmapPair.second;
        }
        View view = getMarkerView();
        CircleImageView img = (CircleImageView) view.findViewById(R.id.iv_head_bg);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.map_head_bg);
        linearLayout.setBackgroundResource(R.drawable.map_head_bg);
        if (user.isBoy()) {
            img.setImageResource(R.drawable.user_default_image_g);
        } else {
            img.setImageResource(R.drawable.user_default_image_m);
        }
        user.showHeadOnImageView(getContext(), img, new ImageUtils.ImageLoadCallback<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView container, String url,
                                        Bitmap bitmap,
                                        BitmapDisplayConfig config,
                                        BitmapLoadFrom from) {
                if (mShowInfoMarker != null) {
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(ScreenUtils
                            .getBitmapFromView(mMarkerView));
                    mHeadBitmapPair = new Pair<>(user, bitmapDescriptor);
                    if (mShowInfoMarker != null) {
                        mShowInfoMarker.setIcon(mHeadBitmapPair.second);
                    }
                }
            }

            @Override
            public void onLoadingStarted(String url, View container) {

            }

            @Override
            public void onLoadFailed(ImageView container, String url, Drawable defaultDrawable) {
            }
        });
        return BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(mMarkerView));
    }

    @Override
    public void showAllSafeZone(List<SecurityZoneBean> securityZoneList) {
        if (mGoogleMap == null) {
            return;
        }
        for (SecurityZoneBean securityZone : securityZoneList) {
            LatLng latLng = new LatLng(securityZone.getLatitude(), securityZone.getLongitude());
            mCircle = mGoogleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(securityZone.getRadius())
                    .strokeWidth(2)
                    .strokeColor(0xff02a3ec)
                    .fillColor(Color.HSVToColor(20, new float[]{220, 1, 1})));
        }
    }

    /*-----------------security zone page-----------------------*/
    private BitmapDescriptor initGetBitmapWithoutImage(final HolderBean user) {
        // Empties the head image and sets the safe-zone background on the shared marker view, so
        // later head icons start from that state. The cache slot is shared with the head-icon
        // methods. In showSecurityZone, clearMap has already set mShowInfoMarker to null, so only
        // the final render is used there.
        if (mHeadBitmapPair != null && mHeadBitmapPair.first == user) {
            return mHeadBitmapPair.second;
        }
        View view = getMarkerView();
        CircleImageView img = (CircleImageView) view.findViewById(R.id.iv_head_bg);
        img.setBackgroundResource(0);
        img.setImageDrawable(null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.map_head_bg);
        linearLayout.setBackgroundResource(R.drawable.icon_safe_zone_head);
        if (mShowInfoMarker != null) {
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(ScreenUtils
                    .getBitmapFromView(mMarkerView));
            mHeadBitmapPair = new Pair<>(user, bitmapDescriptor);
            if (mShowInfoMarker != null) {
                mShowInfoMarker.setIcon(mHeadBitmapPair.second);
            }
        }
        return BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(mMarkerView));
    }

    @Override
    public void setAddressCallback(AddressCallback callback) {
        this.mSecZoneCallback = callback;
    }

    /**
     * Coordinates of exactly (0, 0) count as no location: hasLoc becomes false and the camera goes
     * to the default center, so later location updates may move it again. Otherwise a marker and a
     * circle are drawn. isMove true jumps the camera; false animates it.
     */
    @Override
    public void showSecurityZone(final HolderBean user, double lat,
                                 double lon, double radius, boolean isMove) {
        if (mGoogleMap == null) {
            return;
        }
        clearMap();
        if (lat == 0 && lon == 0) {
            hasLoc = false;
            moveToDefaultCenter();
        } else {
            hasLoc = true;
            LatLng latLng = new LatLng(lat, lon);
            BitmapDescriptor bitmapDescriptor = initGetBitmapWithoutImage(user);
            MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmapDescriptor);
            mShowInfoMarker = mGoogleMap.addMarker(option);
            mCircle = mGoogleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radius)
                    .strokeWidth(2)
                    .strokeColor(0xff02a3ec)
                    .fillColor(Color.HSVToColor(20, new float[]{220, 1, 1})));
            mShowInfoMarker.showInfoWindow();

            CameraPosition pos = new CameraPosition.Builder().target(new LatLng(lat,lon)).zoom(15.5f).build();
            if (isMove) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
            }
        }
    }

    @Override
    public void moveToCenter(double lat, double lon) {
        // Does nothing before the map is ready, but always builds the point first.
        LatLng latLng = new LatLng(lat, lon);
        if (mGoogleMap != null) {
            CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(15.5f).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /*-----------------history page-----------------------*/
    @Override
    public void getAddressAsync(double lat, double lon, AddressCallback callback) {
        // The address arrives later through the callback, in the same way as for map taps.
        reverseLatLng(getContext(), new LatLng(lat, lon), callback);
    }


    @Override
    public void setHistoryPositions(HolderBean user, List<HolderPositionDto> locationList, boolean isDraw,
                                    HistoryInterface listener) {
        // The map is cleared and the list is kept by reference. For a non-empty list, the camera
        // first jumps to the last point at zoom 15.5. The posted moveCameraUpdate then runs after
        // the current message and arms a one-time animation to the bounds of all points.
        if (mGoogleMap == null) {
            return;
        }
        this.mHistoryInterface = listener;
        clearMap();
        mHisLocList = locationList;
        if (locationList.size() > 0) {
            hasLoc = true;
            post(new Runnable() {
                     @Override
                     public void run() {
                         moveCameraUpdate();
                     }
                 }
            );
            for (int i = 0; i < locationList.size(); ++i) {
                HolderPositionDto position = locationList.get(i);
                LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
                Marker marker;
                // The last point is tested first, so a one-point history gets the end icon and not
                // the start icon.
                if (i == locationList.size() - 1) {//The last point
                    marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .snippet(JsonUtil.toJson(position))
                            .icon(end));
                } else if (i == 0) {//The first point
                    marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .snippet(JsonUtil.toJson(position))
                            .icon(start));
                } else {
                    // Unknown location modes are shown as LBS
                    BitmapDescriptor icon = lbsDescriptor;
                    // A mode string that is not numeric defaults to 1, so for example "abc" gets
                    // the LBS icon and "0" gets GPS.
                    int type = StringUtil.toInt(position.getLocationMode(), 1);
                    switch (type) {
                        case 0:
                            icon = gpsDescriptor;
                            break;

                        case 1:
                            icon = lbsDescriptor;
                            break;

                        case 2:
                            icon = wifiDescriptor;
                            break;

                        default:

                            break;
                    }
                    marker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .snippet(JsonUtil.toJson(position))
                            .icon(icon));
                }
                mHisMarkerList.add(marker);
            }
            //Move the camera to the last point.
            HolderPositionDto position = locationList.get(locationList.size() - 1);
            CameraPosition positionCame = new CameraPosition.Builder().target(new LatLng(position.getLatitude(),
                    position.getLongitude())).zoom(15.5f).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(positionCame));
            // A line needs at least two points; a single point gets only its marker.
            if (isDraw && locationList.size() > 1) {
                startDrawbleLine(locationList);
            }
            // From here on, marker clicks go to onMarkerClick, which reports to the listener set
            // above.
            mGoogleMap.setOnMarkerClickListener(this);
        } else {
            // An empty history leaves hasLoc as it was and shows the default center, if one is
            // known.
            moveToDefaultCenter();
        }
    }

    /**
     * Reads mHisLocList as it is when the posted task runs, not as it was when it was posted. It
     * does not move the camera itself: it stores the bounds update, with 25 px of padding, and the
     * next onCameraChange applies it.
     */
    private void moveCameraUpdate() {
        // The history may have been cleared in place (an empty day answered) since the post.
        if (mHisLocList.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mHisLocList.size(); ++i) {
            HolderPositionDto position = mHisLocList.get(i);
            LatLng point = new LatLng(position.getLatitude(), position.getLongitude());
            builder.include(point);
        }
        cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 25);
        isMoved = false;
        mGoogleMap.setOnCameraChangeListener(this);
    }


    @Override
    public void setHistoryIndex(HolderBean user, int selectedPosition) {
        if (mGoogleMap == null) {
            return;
        }
        // The previously selected marker is removed before a new one is placed.
        if (mShowInfoMarker != null) {
            mShowInfoMarker.remove();
            mShowInfoMarker = null;
        }
        if (mHisLocList == null) {
            return;
        }
        // An index past the end selects the last point; for example, index 7 in a five-point list
        // shows point 4. The camera keeps its current zoom and only re-centres.
        if (selectedPosition < mHisLocList.size()) {
            LatLng markerLatLng = new LatLng(mHisLocList.get(selectedPosition).getLatitude(), mHisLocList.get(selectedPosition).getLongitude());
            // The returned icon may be replaced later by the load callback in initGetBitmap. That
            // relies on mShowInfoMarker being assigned on the next line.
            BitmapDescriptor icon = initGetBitmap(user);
            mShowInfoMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(markerLatLng)
                    .snippet(JsonUtil.toJson(mHisLocList.get(selectedPosition)))
                    .icon(icon));
            mHisMarkerList.add(mShowInfoMarker);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(markerLatLng).zoom(mGoogleMap.getCameraPosition().zoom).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mShowInfoMarker.showInfoWindow();
        } else {
            LatLng markerLatLng = new LatLng(mHisLocList.get(mHisLocList.size() - 1).getLatitude(), mHisLocList.get(mHisLocList.size() - 1).getLongitude());
            BitmapDescriptor icon = initGetBitmap(user);
            mShowInfoMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(markerLatLng)
                    .snippet(JsonUtil.toJson(mHisLocList.get(mHisLocList.size() - 1)))
                    .icon(icon));
            mHisMarkerList.add(mShowInfoMarker);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(markerLatLng).zoom(mGoogleMap.getCameraPosition().zoom).build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mShowInfoMarker.showInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every marker that reaches here has a HolderPositionDto as its JSON snippet. Returning
        // false keeps the map's default click behaviour of centring and opening the info window.
        HolderPositionDto pos = JsonUtil.toBean(marker.getSnippet(), HolderPositionDto.class);
        mHistoryInterface.onClickPos(pos);
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The animation itself fires further camera changes, so isMoved lets cu be applied only
        // once per moveCameraUpdate.
        if (!isMoved) {
            mGoogleMap.animateCamera(cu);
            isMoved = true;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps are ignored unless clicks are enabled and a callback has been set.
        if (mapClickAble && mSecZoneCallback != null) {
            reverseLatLng(getContext(), latLng, mSecZoneCallback);
        }
    }

    /**
     * onGetAddressStart fires before the request. Failure of any kind reports (0, 0, false, null),
     * while success passes back the tapped coordinates and the address text. Both language strings
     * come from the locale's language code, and a code that upper-cases to "CN" is replaced by
     * "zh-Hans". The request is sent with lanCountry, not the lower-cased copy.
     */
    public static void reverseLatLng(final Context context, LatLng latlon, final AddressCallback callback) {
        callback.onGetAddressStart(latlon.latitude, latlon.longitude);
        Locale local = context.getResources().getConfiguration().locale;
        String language = local.getLanguage();
        String lanCountry = local.getLanguage();
        if (language.toUpperCase().equals("CN")) {
            lanCountry = "zh-Hans";
        }
        final String languageStr = lanCountry.toLowerCase();
        SWHttpApi.queryAddressFromGoogle(new BaseApi.Callback() {
            @Override
            public void onFailure(HttpException error, ApiEnum api, Object info) {
                callback.onGetAddress(0d, 0d, false, null);
            }

            @Override
            public void onSuccess(Object rst, ApiEnum api, Object info) {
                try {
                    JSONObject obj = new JSONObject((String) rst);
                    // A reply with no "results" array throws here, and the catch reports it as a
                    // failure.
                    JSONArray array = obj.getJSONArray("results");
                    if (array.length() > 0) {
                        String addrName = array.getJSONObject(0).optString("formatted_address");
                        // For a matching language, the last ", " segment is cut off. For example,
                        // "1 Main St, Springfield, USA" becomes "1 Main St, Springfield". With no
                        // comma, ": " is closed up and the text is cut at its last space instead.
                        if (languageStr.equals("zh-Hans") || languageStr.equals("en")) {
                            int index = addrName.lastIndexOf(", ");
                            if (index == -1) {
                                addrName = addrName.replace(": ", ":");
                                index = addrName.lastIndexOf(" ");
                            }
                            if (index != -1) {
                                addrName = addrName.substring(0, index);
                            }
                        }
                        callback.onGetAddress(latlon.latitude, latlon.longitude,
                                true, addrName);
                    } else {
                        callback.onGetAddress(0d, 0d, false, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onGetAddress(0d, 0d, false, null);
                }
            }
        }, lanCountry, latlon.latitude, latlon.longitude);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Runs when connect() started by requestLocation succeeds.
        requestLocationInternal();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The default center is always updated, but the camera moves only while no holder position
        // is shown, so it follows each update (about every 5 s) until one is.
        setDefaultCenter(location.getLatitude(), location.getLongitude());
        if (!hasLoc) {
            moveToDefaultCenter();
        }
    }

    /**
     * Inflated once with no parent, so the root's layout parameters are not applied. Every icon
     * method draws from this same instance.
     */
    public View getMarkerView() {
        if (mMarkerView == null) {
            mMarkerView = LayoutInflater.from(getContext()).inflate(R.layout.map_head_icon, null);
        }
        return mMarkerView;
    }

    class MyMarkerListener implements GoogleMap.OnMarkerClickListener {
        public MyMarkerListener() {
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            if (scl != null) {
                LatLng latLng = marker.getPosition();
                moveToCenter(latLng);
                settings.setScrollGesturesEnabled(isShow);
                isShow = !isShow;
                scl.showIcon(isShow, 0);
            }
            return false;
        }
    }

    @Override
    public void setMinValue(Pair<Double, Double> minPosition) {
        // The pair is stored by reference and read only by showLoc.
        this.minPosition = minPosition;
    }

    @Override
    public void setMaxValue(Pair<Double, Double> maxPosition) {
        this.maxPosition = maxPosition;
    }
}
