// Stand-in for the AMap map SDK class com.amap.api.maps.model.CameraPosition. The SDK is not served by
// any Maven registry, so this was written from this app's callers only.
package com.amap.api.maps.model;

/** Where the map camera looks: its centre and zoom level. Immutable. */
public final class CameraPosition {

    /**
     * Only target and zoom; the SDK's CameraPosition also has tilt and bearing.
     */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
