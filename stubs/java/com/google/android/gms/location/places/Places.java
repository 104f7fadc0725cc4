// Stand-in for Google Play services' Places (Places SDK; Google's place data can't be had here): the named places
// with coordinates of the data file stubs/places.json (read from the working directory, as the stand-in server
// reads it for its geocoding).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Places {

	public static final Api GEO_DATA_API = new Api();
	public static final Api PLACE_DETECTION_API = new Api();
	public static final GeoDataApi GeoDataApi = new GeoDataApi();
	public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi();
	static final String DATA_FILE = "stubs/places.json";

	private static List<Place> places;

	private Places() {
	}

	static synchronized List<Place> all() {
		if (places == null) {
			List<Place> read = new ArrayList<>();
			try {
				String json = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
				for (JsonElement each : JsonParser.parseString(json).getAsJsonArray()) {
					JsonObject o = each.getAsJsonObject();
					read.add(new Place(o.get("id").getAsString(), o.get("name").getAsString(),
							o.get("address").getAsString(), new LatLng(o.get("lat").getAsDouble(), o.get("lng").getAsDouble())));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			places = read;
		}
		return places;
	}
}
