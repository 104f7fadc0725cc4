/*
 * Lets the user pick a location and returns it to the caller as "latitude", "longitude" and
 * "address" extras. The caller's current values arrive in the launching Intent. Tapping the
 * watch-location row returns them unchanged. Tapping the your-position row asks Places for the
 * current place. Choosing an autocomplete row looks that place up by its id. Each path stores its
 * result in the mHolder fields and then calls returnActivity, which packs them into the result
 * Intent and finishes. AddressSearchAdapter shares the GoogleApiClient to fill the text box's
 * suggestions, and reports row taps back through onItemClick.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;

public class AddressSearchActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener,
		AddressSearchAdapter.ItemOnClickListener, View.OnClickListener {
	private String TAG = AddressSearchActivity.class.getName();
	/**
	 * Handed to the adapter as the bounds for every autocomplete query. The south-west corner
	 * comes first, as LatLngBounds requires.
	 */
	private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(new LatLng(-34.041458, 150.790100),
			new LatLng(-33.682247, 151.383362));
	protected GoogleApiClient mGoogleApiClient;
	private AddressSearchAdapter mAdapter;
	/**
	 * Client id passed to enableAutoManage.
	 */
	private int GOOGLE_API_CLIENT_ID = 0;
	/**
	 * Filled from the Intent, then overwritten by whichever lookup runs. -999.0 in both
	 * coordinates marks a failed lookup.
	 */
	private Double mHolderLatitude;
	private Double mHolderLongitude;
	private String mHolderAddress;

	@ViewInject(R.id.address_text)
	private AutoCompleteTextView mAddrTxt;
	@ViewInject(R.id.watch_laction_layout)
	private LinearLayout mWatchLocation;
	@ViewInject(R.id.you_postion)
	private LinearLayout mYourLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_search, R.string.search_title);
		ViewUtils.inject(this);

		mYourLocation.setOnClickListener(this);
		mWatchLocation.setOnClickListener(this);

		// getExtras() is read without a check, so the launching Intent needs extras; missing
		// coordinate keys read as 0.0 and a missing address as null.
		mHolderLatitude = getIntent().getExtras().getDouble("latitude");
		mHolderLongitude = getIntent().getExtras().getDouble("longitude");
		mHolderAddress = getIntent().getExtras().getString("address");

		// Get a client for Google API
		// Construct a GoogleApiClient for the {@link Places#GEO_DATA_API} using AutoManage
		// functionality, which automatically sets up the API client to handle Activity lifecycle
		// events. If your activity does not extend FragmentActivity, make sure to call connect()
		// and disconnect() explicitly.
		mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
				.addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API).build();

		// The adapter shares this client, and its queries return null until the client is
		// connected.
		mAdapter = new AddressSearchAdapter(this, mGoogleApiClient, BOUNDS_GREATER_SYDNEY, this);
		mAddrTxt.setAdapter(mAdapter);
	}

	private void handlerItemClick(View view) {
		switch (view.getId()) {
		case R.id.you_postion:
			// A null filter asks for the likelihoods of all nearby places with no type
			// restriction.
			PendingResult<PlaceLikelihoodBuffer> result = Places.PlaceDetectionApi.getCurrentPlace(mGoogleApiClient,
					null);
			result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
				@Override
				public void onResult(@NonNull PlaceLikelihoodBuffer likelyPlaces) {
					if (likelyPlaces.getStatus().isSuccess() && likelyPlaces.getCount() > 0) {
						Double latitude = 0.0;
						Double longitude = 0.0;
						// Starts below any real likelihood, so the first place always wins the
						// first comparison. The loop keeps the single most likely place. For
						// example, likelihoods 0.2, 0.7 and 0.1 leave the 0.7 place's coordinates
						// and address.
						float maxLikelihood = -1;
						String address = null;
						for (PlaceLikelihood placeLikelihood : likelyPlaces) {
							if (placeLikelihood.getLikelihood() > maxLikelihood) {
								maxLikelihood = placeLikelihood.getLikelihood();
								latitude = placeLikelihood.getPlace().getLatLng().latitude;
								longitude = placeLikelihood.getPlace().getLatLng().longitude;
								address = placeLikelihood.getPlace().getAddress().toString();
							}
						}
						// Places buffers must be released once read, so both branches release
						// before returning.
						likelyPlaces.release();
						mHolderLatitude = latitude;
						mHolderLongitude = longitude;
						mHolderAddress = address;
						returnActivity();
					} else {
						// 获取位置失败
						mHolderLatitude = -999.0;
						mHolderLongitude = -999.0;
						mHolderAddress = null;
						likelyPlaces.release();
						returnActivity();
					}
				}
			});
			break;
		case R.id.watch_laction_layout:
			// This row does no lookup and sends back the values that came in with the Intent.
			returnActivity();
			break;
		default:
			break;
		}
	}

	private void returnActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// putDouble unboxes the Double fields. Every path assigns them a value before calling
		// here.
		bundle.putDouble("latitude", mHolderLatitude);
		bundle.putDouble("longitude", mHolderLongitude);
		bundle.putString("address", mHolderAddress);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		closeInputMethod();
		finish();
	}

	@Override
	public void onItemClick(final int position) {
		// Predictions carry only an id and text, so a second lookup by placeId supplies the
		// coordinates and address; pb.get(0) is the place for that id.
		PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, mAdapter.getItem(position).placeId.toString());
		placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
			@Override
			public void onResult(@NonNull PlaceBuffer pb) {
				if (pb.getStatus().isSuccess() && pb.getCount() > 0) {
					mHolderLatitude = pb.get(0).getLatLng().latitude;
					mHolderLongitude = pb.get(0).getLatLng().longitude;
					mHolderAddress = pb.get(0).getAddress().toString();
					pb.release();
					returnActivity();
				} else {
					// 获取位置失败
					mHolderLatitude = -999.0;
					mHolderLongitude = -999.0;
					mHolderAddress = null;
					pb.release();
					returnActivity();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		handlerItemClick(v);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	@Override
	public void onBackPressed() {
		closeInputMethod();
		super.onBackPressed();
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Holds one autocomplete prediction. toString returns the description, which
	 * ViewHolder.bindView shows as the row text.
	 */
	public static class PlaceAutocomplete {

		public CharSequence placeId;
		public CharSequence description;

		PlaceAutocomplete(CharSequence placeId, CharSequence description) {
			this.placeId = placeId;
			this.description = description;
		}

		@Override
		public String toString() {
			return description.toString();
		}
	}

}
