// Stand-in for the AMap location SDK class com.amap.api.location.AMapLocationClient. The SDK is not served
// by any Maven registry, so this was written from this app's callers only.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Location client backed by the platform {@link LocationManager}: it asks for GPS_PROVIDER updates
 * and turns each platform fix into an {@link AMapLocation}, with an address from the client's one
 * {@link Geocoder} when one is available. All callbacks arrive on the main thread.
 */
public class AMapLocationClient {

    /** Error code delivered when startLocation finds no last known GPS fix. */
    static final int ERROR_NO_FIX = 12;
    /** Error code delivered when the location permission is missing (or GPS is unavailable). */
    static final int ERROR_NO_PERMISSION = 13;

    private final Context context;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(toAMapLocation(fix));
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.geocoder = new Geocoder(this.context);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Takes effect at the next {@link #startLocation()}. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    /**
     * Starts GPS updates on the main looper. If no last known GPS fix exists yet, one failed
     * location (error {@value #ERROR_NO_FIX}) is posted to the listener; if there is one, it is posted
     * as an ordinary fix. Without permission a failed location (error {@value #ERROR_NO_PERMISSION})
     * is posted instead.
     */
    public void startLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            // AMap's own codes use 12 for a missing permission; this stub posts 13 for that and 12
            // when no fix exists.
            postError(ERROR_NO_PERMISSION, "location service is not available");
            return;
        }
        long interval = option.getInterval() > 0 ? option.getInterval() : AMapLocationClientOption.DEFAULT_INTERVAL;
        try {
            if (started) {
                lm.removeUpdates(platformListener);
            }
            // Unlike AMap's client, which also locates by Wi-Fi and cell networks, this stub asks
            // only the GPS provider.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, platformListener,
                    Looper.getMainLooper());
            started = true;
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                postError(ERROR_NO_FIX, "no GPS fix yet");
            } else {
                final AMapLocation location = toAMapLocation(last);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(location);
                    }
                });
            }
        } catch (SecurityException e) {
            postError(ERROR_NO_PERMISSION, "no location permission: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            postError(ERROR_NO_PERMISSION, "GPS provider is not available: " + e.getMessage());
        }
    }

    /** Stops the updates and drops any pending callback. */
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if (started) {
            started = false;
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(platformListener);
            }
        }
        listener = null;
    }

    private void postError(int code, String info) {
        final AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
        location.setErrorCode(code);
        location.setErrorInfo(info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(location);
        }
    }

    /** Copies the platform fix and looks up its address; error code 0. */
    private AMapLocation toAMapLocation(Location fix) {
        AMapLocation location = new AMapLocation(fix.getProvider());
        location.set(fix);
        location.setErrorCode(0);
        location.setAddress(lookUpAddress(fix.getLatitude(), fix.getLongitude()));
        return location;
    }

    /** Joins the address lines of the first Geocoder result, or returns null. */
    private String lookUpAddress(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0) == null) {
                return null;
            }
            Address a = addresses.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                String line = a.getAddressLine(i);
                if (line != null) {
                    sb.append(line);
                }
            }
            return sb.length() > 0 ? sb.toString() : null;
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
