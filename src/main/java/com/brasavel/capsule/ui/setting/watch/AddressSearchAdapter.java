/*
 * Supplies address suggestions to an AutoCompleteTextView from the Places autocomplete API. As the
 * user types, the Filter runs performFiltering on a background thread. That thread blocks in
 * getAutocomplete while predictions are fetched and copied into PlaceAutocomplete items.
 * publishResults then swaps mDataList on the main thread and refreshes the list. Rows come from
 * mDataList alone, not from ArrayAdapter's own storage, and a tap on a row sends its position to
 * the ItemOnClickListener.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.setting.watch.AddressSearchActivity.PlaceAutocomplete;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddressSearchAdapter extends ArrayAdapter<AddressSearchActivity.PlaceAutocomplete> implements Filterable {

	private static final String TAG = "AddressSearchAdapter";
	private Context mContext;
	/**
	 * Replaced as a whole by each published filter result. It is null until the first query and
	 * after a failed one, and getCount, getItem and ViewHolder all read it.
	 */
	private List<PlaceAutocomplete> mDataList;
	private GoogleApiClient mGoogleApiClient;
	private LatLngBounds mBounds;

	private ItemOnClickListener mListener;

	public AddressSearchAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds,
			ItemOnClickListener listener) {
		super(context, R.layout.address_item);
		mContext = context;
		mGoogleApiClient = googleApiClient;
		mBounds = bounds;
		mListener = listener;
	}

	/**
	 * Overrides ArrayAdapter's own count, so the row count comes only from mDataList; null or
	 * empty gives 0.
	 */
	@Override
	public int getCount() {
		if (mDataList != null && mDataList.size() > 0) {
			return mDataList.size();
		} else {
			return 0;
		}
	}

	@Override
	public PlaceAutocomplete getItem(int position) {
		if (mDataList != null && mDataList.size() > 0) {
			// Returns null when there is no data, so callers such as
			// AddressSearchActivity.onItemClick depend on the tapped row still being in mDataList.
			return mDataList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.address_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindView(position);
		// The listener is set on every bind because recycled views move between positions; the
		// captured position must be the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemClick(position);
			}
		});

		return convertView;
	}

	/**
	 * Returns null when the client is not connected or the query fails, and otherwise a list,
	 * which may be empty. performFiltering treats null as no results.
	 */
	private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
		if (mGoogleApiClient.isConnected()) {
			Log.i(TAG, "Starting autocomplete query for: " + constraint);
			// Submit the query to the autocomplete API and retrieve a PendingResult that will
			// contain the results when the query completes.
			PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(
					mGoogleApiClient, constraint.toString(), mBounds, null);

			// This method should have been called off the main UI thread. Block and wait for at most 60sec
			// for a result from the API.
			AutocompletePredictionBuffer autocompletePredictions = results
					.await(60, TimeUnit.SECONDS);

			// Confirm that the query completed successfully, otherwise return null
			final Status status = autocompletePredictions.getStatus();
			if (!status.isSuccess()) {
				// Toasts have to be shown on the main thread
				final String errorText = "Error contacting API: " + status.toString();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, errorText, Toast.LENGTH_SHORT).show();
					}
				});
				Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
				autocompletePredictions.release();
				return null;
			}

			Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
					+ " predictions.");

			// Copy the predictions into a list that outlives the buffer.
			Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
			ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions
					.getCount());
			while (iterator.hasNext()) {
				AutocompletePrediction prediction = iterator.next();
				// getFullText(null) gives plain text with no styled spans marking the matched
				// part.
				resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction
						.getFullText(null)));
			}
			autocompletePredictions.release();
			return resultList;
		}
		Log.e(TAG, "Google API client is not connected for autocomplete query.");
		return null;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint returns an empty FilterResults with count 0.
				if (constraint != null) {
					// Query the autocomplete API for the entered constraint. The rows change in
					// publishResults, on the main thread.
					List<PlaceAutocomplete> list = getAutocomplete(constraint);
					if (list != null) {
						results.values = list;
						results.count = list.size();
					}
				}
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence charSequence, FilterResults results) {
				// The list is swapped only for a non-null constraint. For example, a failed query
				// for "ma" leaves values null, so mDataList becomes null, getCount returns 0, and
				// notifyDataSetInvalidated runs.
				if (charSequence != null) {
					mDataList = (List<PlaceAutocomplete>) results.values;
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they hold only until the next filter result replaces mDataList.
		return position;
	}

	class ViewHolder {

		private TextView mAddrText;
		private ImageView mLocationIcon;
		private View mline;

		public ViewHolder(View view) {
			mLocationIcon = (ImageView) view.findViewById(R.id.laction_icon);
			mAddrText = (TextView) view.findViewById(R.id.laction_address);

			mline = view.findViewById(R.id.item_line);
		}

		/**
		 * Reads mDataList directly, so it relies on getCount having come from the same list.
		 */
		public void bindView(int position) {
			mLocationIcon.setImageResource(R.drawable.laction2);
			mAddrText.setText(mDataList.get(position).toString());

			// No divider below the last item
			if (position == mDataList.size() - 1) {
				mline.setVisibility(View.GONE);
			} else {
				mline.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Implemented by AddressSearchActivity, which gets the tapped position and reads the item back
	 * through getItem.
	 */
	interface ItemOnClickListener {
		void onItemClick(int position);
	}

}
