// Stand-in for the AMap navi SDK's AMapCalcRouteResult.
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final int[] routeid;
    private final String errorDescription;
    private final String errorDetail;

    /** Stand-in only: made by AMapNavi.calculateDriveRoute. */
    public AMapCalcRouteResult(int errorCode, int[] routeid, String errorDescription, String errorDetail) {
        this.errorCode = errorCode;
        this.routeid = routeid;
        this.errorDescription = errorDescription;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int[] getRouteid() {
        return routeid;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
