// Stand-in for the AMap location SDK class com.amap.api.location.AMapLocationClientOption. The SDK is not
// served by any Maven registry, so this was written from this app's callers only.
package com.amap.api.location;

/** Settings for an {@link AMapLocationClient}. Each setter returns this option. */
public class AMapLocationClientOption {

    /** Positioning modes. The stand-in always uses the platform GPS provider, whatever the mode. */
    public enum AMapLocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    /** Interval used when none is set, in milliseconds. */
    static final long DEFAULT_INTERVAL = 2000L;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = DEFAULT_INTERVAL;
    private boolean sensorEnable;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    /** Time between fixes in milliseconds. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean enable) {
        this.sensorEnable = enable;
        return this;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    long getInterval() {
        return interval;
    }

    boolean isSensorEnable() {
        return sensorEnable;
    }
}
