// Not an AMap SDK class: the small place table (places.json beside this package's root) and the
// straight-line distance that the AMap stand-ins geocode, search, locate and route with.
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {

    public static final class Place {
        public String name;
        public String address;
        public String province;
        public String city;
        public String district;
        public double lat;
        public double lon;

        /** Province, city (when it differs, as for non-municipal cities), district and street address. */
        public String formatAddress() {
            return province + (city.equals(province) ? "" : city) + district + address;
        }

        public PoiItem toPoiItem() {
            return new PoiItem(name, address, province, city, district, new LatLonPoint(lat, lon));
        }
    }

    private static List<Place> places;

    private PlaceTable() {
    }

    public static synchronized List<Place> places() {
        if (places == null) {
            InputStreamReader in = new InputStreamReader(
                    PlaceTable.class.getResourceAsStream("/com/amap/api/places.json"), StandardCharsets.UTF_8);
            places = Collections.unmodifiableList(Arrays.asList(new Gson().fromJson(in, Place[].class)));
        }
        return places;
    }

    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places()) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** Haversine distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(a));
    }
}
