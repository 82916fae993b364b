// Stand-in for the AMap map SDK class com.amap.api.maps.model.BitmapDescriptorFactory. The SDK is not
// served by any Maven registry, so this was written from this app's callers only.
package com.amap.api.maps.model;

/** Creates {@link BitmapDescriptor}s. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** An icon from a drawable resource; the resource is not loaded. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
