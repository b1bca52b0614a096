// Stand-in for the AMap navi SDK's RouteOverLay: draws a navi path on an AMap as a line record
// plus start and end markers. Style settings (traffic colours, lights, arrows, car icon) have
// nothing to change on the stand-in's plain line and are accepted without effect.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private Polyline line;
    private Marker startMarker;
    private Marker endMarker;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setStartPointBitmap(Bitmap bitmap) {
        startBitmap = bitmap;
    }

    public void setEndPointBitmap(Bitmap bitmap) {
        endBitmap = bitmap;
    }

    public void setTrafficLine(boolean enabled) {
    }

    public void setLightsVisible(boolean visible) {
    }

    public void setPassRouteVisible(boolean visible) {
    }

    public void setCartoFootBitmap(Bitmap bitmap) {
    }

    public void setArrowOnRoute(boolean enabled) {
    }

    public void addToMap() {
        removeFromMap();
        if (map == null || path == null || path.getCoordList().isEmpty()) {
            return;
        }
        List<LatLng> points = points();
        line = map.addPolyline(new PolylineOptions().addAll(points));
        // Without a start or end bitmap, fromBitmap gives a null icon in this stub, while the real
        // overlay draws its own start and end images.
        startMarker = map.addMarker(new MarkerOptions().position(points.get(0))
                .icon(BitmapDescriptorFactory.fromBitmap(startBitmap)));
        endMarker = map.addMarker(new MarkerOptions().position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromBitmap(endBitmap)));
    }

    public void removeFromMap() {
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
        if (map == null || path == null || path.getCoordList().isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng p : points()) {
            bounds.include(p);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    public void destroy() {
        removeFromMap();
    }

    private List<LatLng> points() {
        List<LatLng> points = new ArrayList<>();
        for (NaviLatLng p : path.getCoordList()) {
            points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        return points;
    }
}
