// Stand-in for the AMap map SDK class com.amap.api.maps.model.MyLocationStyle. The SDK is not served by
// any Maven registry, so this was written from this app's callers only.
package com.amap.api.maps.model;

/** How the my-location layer behaves: icon, update interval and type. Setters return this. */
public class MyLocationStyle {

    private BitmapDescriptor myLocationIcon;
    private long interval = 2000L;
    private int myLocationType = 4;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    /** Time between location updates in milliseconds (default 2000). */
    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    /** Sets the type (default 4); the stand-in only stores it. */
    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    /** Stand-in internal: the interval read by the map when it starts listening. */
    public long getInterval() {
        return interval;
    }
}
