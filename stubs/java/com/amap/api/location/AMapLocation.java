// Stand-in for the AMap location SDK class com.amap.api.location.AMapLocation. The SDK is not served by
// any Maven registry, so this was written from this app's callers only.
package com.amap.api.location;

import android.location.Location;

/**
 * A location fix as handed to {@link AMapLocationListener}: a platform {@link Location} plus a
 * readable address and an error code (0 means a valid fix).
 */
public class AMapLocation extends Location {

    private String address;
    private int errorCode;
    private String errorInfo;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** Readable address of the fix, or null if none is known. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** 0 for a valid fix; any other value means the fix failed and {@link #getErrorInfo()} says why. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
