// Stand-in for the AMap search SDK class com.amap.api.services.core.LatLonPoint. The SDK is not served by
// any Maven registry, so this was written from this app's callers only.
package com.amap.api.services.core;

/** A latitude/longitude pair in degrees, as used by the search services. */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
