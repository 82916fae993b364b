// Stand-in for the AMap map SDK class com.amap.api.maps.CameraUpdate. The SDK is not served by any Maven
// registry, so this was written from this app's callers only.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** A camera change made by {@link CameraUpdateFactory} and applied by {@link AMap#moveCamera}. */
public final class CameraUpdate {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    /** Zoom step added to the current zoom (used when target is null). */
    private final float zoomBy;
    /** New centre, or null to keep the current one. */
    private final LatLng target;
    /** New zoom when target is set. */
    private final float zoom;

    CameraUpdate(float zoomBy, LatLng target, float zoom) {
        this.zoomBy = zoomBy;
        this.target = target;
        this.zoom = zoom;
    }

    /** Returns the camera position after this update, zoom kept within 3..20. */
    CameraPosition applyTo(CameraPosition current) {
        if (target != null) {
            return new CameraPosition(target, clamp(zoom));
        }
        return new CameraPosition(current.target, clamp(current.zoom + zoomBy));
    }

    private static float clamp(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }
}
