/*
 * Draws a searched driving route as one straight-segment polyline with a start and an end marker.
 * The constructor flattens start, the through-points and end, in that order, into points. addToMap
 * draws from that list and removeFromMap takes the drawing away. zoomToSpan fits the camera to all
 * the points. The DrivePath and context arguments are not read.
 */
package hyz.app.gaodemaplibrary.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/**
 * A searched driving route on the map: a line from the start through the through-points to the
 * end, with start and end markers. Does nothing when the map is null.
 */
public class DrivingRouteOverlay {
    private final AMap map;
    /**
     * The order is start, then each through-point, then end. The list always holds at least two
     * entries, so the first and last index both exist in addToMap.
     */
    private final List<LatLng> points = new ArrayList<>();
    private Polyline line;
    private Marker startMarker;
    private Marker endMarker;

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        this.map = map;
        points.add(toLatLng(start));
        if (throughPoints != null) {
            for (LatLonPoint p : throughPoints) {
                points.add(toLatLng(p));
            }
        }
        points.add(toLatLng(end));
    }

    /** Turn-point icons: the path has no steps to mark, so there is nothing to show or hide. */
    public void setNodeIconVisibility(boolean visible) {
    }

    /** Traffic colouring: the route is drawn as one plain line either way. */
    public void setIsColorfulline(boolean colorful) {
    }

    public void addToMap() {
        // Clearing first means that calling addToMap again replaces the drawing instead of
        // stacking a second line and second markers.
        removeFromMap();
        if (map == null) {
            return;
        }
        line = map.addPolyline(new PolylineOptions().addAll(points));
        // The first point is the start and the last is the end, so the markers sit at the route's
        // two ends.
        startMarker = map.addMarker(new MarkerOptions().position(points.get(0)));
        endMarker = map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)));
    }

    public void removeFromMap() {
        // addToMap sets the line and both markers together, so a non-null line means both markers
        // exist too.
        if (line != null) {
            line.remove();
            startMarker.remove();
            endMarker.remove();
            line = null;
            startMarker = null;
            endMarker = null;
        }
    }

    /** Moves the camera to show the whole route. */
    public void zoomToSpan() {
        if (map == null) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng p : points) {
            bounds.include(p);
        }
        // The 100 is padding in pixels between the route's bounds and the map edge.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    private static LatLng toLatLng(LatLonPoint p) {
        // Route search uses LatLonPoint while the map uses LatLng, so every point is converted
        // once in the constructor.
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
