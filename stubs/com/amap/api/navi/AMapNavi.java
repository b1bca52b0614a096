// Stand-in for the AMap navi SDK's AMapNavi: the driving route is the straight line from start
// through the way points to the end, 1.3 times longer than the line, driven at 30 km/h. It is
// stored under route id 12 and announced to the listeners on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {
    private static final int ROUTE_ID = 12;
    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> naviPaths = new HashMap<>();

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * The multiple-route strategy code for the preferences (10 plain, 12 avoid congestion, 13 no
     * highway, 14 avoid tolls, 15–18 their combinations, 19/20 highway first); 0 (default) for a
     * single route. The stand-in's route does not depend on it.
     */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean hightspeed, boolean multipleRoute) {
        if (!multipleRoute) {
            return 0;
        }
        if (hightspeed) {
            return congestion ? 20 : 19;
        }
        int[] codes = {10, 12, 13, 15, 14, 17, 16, 18};
        return codes[(congestion ? 1 : 0) + (avoidSpeed ? 2 : 0) + (cost ? 4 : 0)];
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return naviPaths;
    }

    /** False (and no callback) when a start or an end is missing. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(0));
        double line = 0;
        for (int i = 1; i < points.size(); i++) {
            NaviLatLng a = points.get(i - 1);
            NaviLatLng b = points.get(i);
            line += PlaceTable.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
        }
        int length = (int) Math.round(line * 1.3);
        int time = (int) Math.round(length / (30000.0 / 3600.0));
        naviPaths.clear();
        naviPaths.put(ROUTE_ID, new AMapNaviPath(points, length, time));
        // The result is always success here once a start and an end are given, whereas the real
        // SDK calls onCalculateRouteFailure when no route can be planned.
        final AMapCalcRouteResult result = new AMapCalcRouteResult(0, new int[]{ROUTE_ID}, "success", "");
        final List<AMapNaviListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : targets) {
                    l.onCalculateRouteSuccess(result);
                }
            }
        });
        return true;
    }
}
