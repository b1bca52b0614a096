// Stand-in for the AMap navi SDK's AMapNaviPath: a computed driving route.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final int allLength;
    private final int allTime;

    /** Stand-in only: made by AMapNavi.calculateDriveRoute. */
    public AMapNaviPath(List<NaviLatLng> coordList, int allLength, int allTime) {
        this.coordList = coordList;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    /** The route's points, start first. */
    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    /** Metres. */
    public int getAllLength() {
        return allLength;
    }

    /** Seconds. */
    public int getAllTime() {
        return allTime;
    }

    /** Yuan; the stand-in's routes have no tolls. */
    public int getTollCost() {
        return 0;
    }
}
