/*
 * An empty base for navigation callbacks. A screen can subclass it and override only route success
 * or failure.
 */
package hyz.app.gaodemaplibrary.map;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;

/** An AMapNaviListener that ignores every callback; subclasses override what they need. */
public class MapNaviListener implements AMapNaviListener {

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult result) {
    }
}
