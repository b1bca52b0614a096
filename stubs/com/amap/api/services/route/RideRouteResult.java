// Stand-in for the AMap search SDK's RideRouteResult (only a callback parameter type here).
package com.amap.api.services.route;

public class RideRouteResult {
}
