/*
 * Draws a navigation path with RouteOverLay's own behaviour. The constructor only passes the map,
 * path and context through.
 */
package hyz.app.gaodemaplibrary.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;

/** The navigation route drawn on the map (all behaviour comes from RouteOverLay). */
public class DrivingNaviRouteOverlay extends RouteOverLay {

    public DrivingNaviRouteOverlay(AMap map, AMapNaviPath path, Context context) {
        super(map, path, context);
    }
}
