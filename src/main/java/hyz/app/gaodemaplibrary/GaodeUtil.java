/*
 * Feeds AMap location fixes into the app's shared state. initLocation starts a client bound to a
 * LocationListener's activity. Each good fix then goes through onLocationChanged: latitude,
 * longitude and city are written to the preferences, and a RefreshLocation event is posted on the
 * default EventBus. The event lets open screens react without holding the client. The caller keeps
 * the returned client.
 */
package hyz.app.gaodemaplibrary;

import android.app.Activity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.greenrobot.eventbus.EventBus;

import hzy.app.networklibrary.util.PrefsKt;
import hzy.app.networklibrary.util.RefreshLocation;

/** Starts AMap location for a {@link LocationListener}. */
public class GaodeUtil {

    /**
     * Builds a client on the listener's activity, sets the listener and starts locating. Only a
     * {@link LocationListener} carries the context a client needs; for any other listener (or
     * null) nothing starts and null is returned.
     */
    public AMapLocationClient initLocation(AMapLocationListener listener) {
        if (!(listener instanceof LocationListener)) {
            return null;
        }
        // The activity field is private to the nested class, but the outer class can still read
        // it. It gives the client the context it needs.
        AMapLocationClient client = new AMapLocationClient(((LocationListener) listener).activity);
        client.setLocationListener(listener);
        client.startLocation();
        return client;
    }

    /**
     * On a good fix: stores latitude, longitude and city in the preferences and posts a
     * RefreshLocation with the fix and its address. A failed fix is ignored (posting a
     * RefreshLocation without coordinates would ask for another location at once).
     */
    public static class LocationListener implements AMapLocationListener {
        private final Activity activity;

        public LocationListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onLocationChanged(AMapLocation location) {
            // An error code of 0 means the fix succeeded. A null location is treated like a
            // failure.
            if (location == null || location.getErrorCode() != 0) {
                return;
            }
            // A missing city becomes "", so the preferences and the event both get the same
            // non-null text.
            String city = location.getCity() == null ? "" : location.getCity();
            PrefsKt.setLatitude(activity, location.getLatitude());
            PrefsKt.setLongitude(activity, location.getLongitude());
            PrefsKt.setCityLocation(activity, city);

            RefreshLocation event = new RefreshLocation();
            event.setLatitude(location.getLatitude());
            event.setLongitude(location.getLongitude());
            event.setAddressDesc(location.getAddress() == null ? "" : location.getAddress());
            event.setAddressCity(city);
            // Subscribers get the event on the thread that AMap used to deliver this fix.
            EventBus.getDefault().post(event);
        }
    }
}
