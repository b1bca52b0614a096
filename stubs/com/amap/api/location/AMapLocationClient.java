// Stand-in for the AMap location SDK's AMapLocationClient: each startLocation reads Android's
// LocationManager (last known GPS, then network position) and hands one AMapLocation to the
// listener on the main thread, addressed by the nearest place of the place table.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Gives one fix per call here, unlike the AMap client, which with default options keeps
     * reporting until stopLocation is called.
     */
    public void startLocation() {
        final AMapLocation result = locate();
        final AMapLocationListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onLocationChanged(result);
                }
            }
        });
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // no location permission: the same answer as no fix
        }
        if (fix == null) {
            AMapLocation none = new AMapLocation("lbs");
            // The AMap SDK uses code 12 for a missing location permission; this stub also gives it
            // when there is simply no last known fix.
            none.errorCode = 12;
            none.errorInfo = "no location";
            return none;
        }
        AMapLocation location = new AMapLocation(fix.getProvider());
        location.set(fix);
        PlaceTable.Place p = PlaceTable.nearest(fix.getLatitude(), fix.getLongitude());
        location.province = p.province;
        location.city = p.city;
        location.district = p.district;
        location.address = p.formatAddress();
        location.poiName = p.name;
        return location;
    }
}
