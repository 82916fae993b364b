// Stand-in for the AMap map SDK class com.amap.api.maps.CameraUpdateFactory. The SDK is not served by any
// Maven registry, so this was written from this app's callers only.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** Makes {@link CameraUpdate}s. Zoom levels are kept within 3..20. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Zoom in by one level. */
    public static CameraUpdate zoomIn() {
        return new CameraUpdate(1f, null, 0f);
    }

    /** Zoom out by one level. */
    public static CameraUpdate zoomOut() {
        return new CameraUpdate(-1f, null, 0f);
    }

    /** Centre on latLng at the given zoom. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new IllegalArgumentException("latLng is null");
        }
        return new CameraUpdate(0f, latLng, zoom);
    }
}
