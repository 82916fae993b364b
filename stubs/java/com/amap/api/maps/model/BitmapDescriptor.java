// Stand-in for the AMap map SDK class com.amap.api.maps.model.BitmapDescriptor. The SDK is not served by
// any Maven registry, so this was written from this app's callers only.
package com.amap.api.maps.model;

/** An icon for markers and the my-location dot. The stand-in only keeps the drawable resource id. */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    int getResourceId() {
        return resourceId;
    }
}
