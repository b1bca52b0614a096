// Stand-in for the AMap location SDK's AMapLocation: a fix (or its failure) with the address of
// the nearest place of the stand-in's place table.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String province = "";
    String city = "";
    String district = "";
    String address = "";
    String poiName = "";

    AMapLocation(String provider) {
        super(provider);
    }

    /** 0 means a good fix; 12 means the device gave no location. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** The full address: province, city, district and street address. */
    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }
}
