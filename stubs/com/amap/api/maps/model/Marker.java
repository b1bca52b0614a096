// Stand-in for the AMap map SDK's Marker: a marker record kept in its AMap's marker list.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private final LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;
    private Animation animation;

    /** Stand-in only: made by AMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        // The options' anchor is not kept here, unlike the real Marker, which places its icon on
        // the position by that anchor.
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Nothing is drawn by the stand-in; true when an animation is set. */
    public boolean startAnimation() {
        return animation != null;
    }
}
