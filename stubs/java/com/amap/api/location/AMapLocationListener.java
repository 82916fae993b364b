// Stand-in for the AMap location SDK interface com.amap.api.location.AMapLocationListener. The SDK is not
// served by any Maven registry, so this was written from this app's callers only.
package com.amap.api.location;

/** Receives the fixes (and failures) of an {@link AMapLocationClient}. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
