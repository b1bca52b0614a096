// Stand-in for the AMap search SDK's RegeocodeAddress.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** Province, city, district and street address in one string. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
