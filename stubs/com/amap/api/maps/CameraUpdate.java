// Stand-in for the AMap map SDK's CameraUpdate: a change of centre and/or zoom, or a box to fit.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The new position. A box is fitted into the view (width × height px, less the padding on each
     * side) on a Web-Mercator map of 256 px tiles; an unmeasured view counts as 1080 × 1080 px.
     */
    CameraPosition applyTo(CameraPosition from, int width, int height, float minZoom, float maxZoom) {
        LatLng newTarget = target != null ? target : from.target;
        double newZoom = Float.isNaN(zoom) ? from.zoom : zoom;
        if (bounds != null) {
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            newTarget = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double w = Math.max((width > 0 ? width : 1080) - 2 * padding, 1);
            double h = Math.max((height > 0 ? height : 1080) - 2 * padding, 1);
            double lonSpan = ne.longitude - sw.longitude;
            double ySpan = mercatorY(ne.latitude) - mercatorY(sw.latitude);
            double zoomX = lonSpan > 0 ? log2(w * 360 / (256 * lonSpan)) : maxZoom;
            double zoomY = ySpan > 0 ? log2(h * 2 * Math.PI / (256 * ySpan)) : maxZoom;
            newZoom = Math.min(zoomX, zoomY);
        }
        newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        return new CameraPosition(newTarget, (float) newZoom, from.tilt, from.bearing);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
