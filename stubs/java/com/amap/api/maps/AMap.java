// Stand-in for the AMap map SDK class com.amap.api.maps.AMap. The SDK is not served by any Maven
// registry, so this was written from this app's callers only.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map controller of a {@link MapView}. It keeps the camera, the markers and the my-location
 * state. While my-location is enabled and the view is resumed, it listens to the platform GPS
 * provider on the main looper and passes each fix to the OnMyLocationChangeListener.
 */
public class AMap {

    /** Supplies the view shown for a marker's info window. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Told about each my-location fix. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Camera before any move: Tiananmen, Beijing, zoom 10. */
    static final LatLng DEFAULT_TARGET = new LatLng(39.908692, 116.397477);
    static final float DEFAULT_ZOOM = 10f;
    static final long DEFAULT_INTERVAL = 2000L;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(DEFAULT_TARGET, DEFAULT_ZOOM);
    private InfoWindowAdapter infoWindowAdapter;
    private MyLocationStyle myLocationStyle;
    private OnMyLocationChangeListener myLocationChangeListener;
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean listening;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            myLocation = new Location(fix);
            OnMyLocationChangeListener l = myLocationChangeListener;
            if (l != null) {
                l.onMyLocationChange(myLocation);
            }
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Turns the my-location layer on or off. When on and the view is resumed, GPS updates start;
     * a missing permission is ignored (there is then simply no location).
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startListening();
        } else {
            stopListening();
        }
    }

    /** The interval is read when listening starts. */
    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    /** The style last set, or a default one (type 4) if none was set. */
    public MyLocationStyle getMyLocationStyle() {
        if (myLocationStyle == null) {
            myLocationStyle = new MyLocationStyle();
        }
        return myLocationStyle;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    /** The latest my-location fix, or null before the first one. */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** All markers added to this map (a copy). */
    public List<Marker> getMapScreenMarkers() {
        // Unlike the SDK method, which lists only markers in the visible area, this returns every
        // added marker wherever the camera is.
        return new ArrayList<>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        if (update != null) {
            cameraPosition = update.applyTo(cameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Stand-in internal, called by {@link Marker#showInfoWindow()}: asks the adapter for the
     * marker's view (getInfoWindow, then getInfoContents) and shows it on the MapView in place of
     * any earlier info window. No adapter or a null view leaves no info window shown.
     */
    public void showInfoWindowOf(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        mapView.setInfoWindowView(view);
    }

    void onViewResumed() {
        if (myLocationEnabled) {
            startListening();
        }
    }

    void onViewPaused() {
        stopListening();
    }

    private void startListening() {
        if (listening || !myLocationEnabled || !mapView.isResumed()) {
            return;
        }
        LocationManager lm = locationManager();
        if (lm == null) {
            return;
        }
        long interval = getMyLocationStyle().getInterval();
        if (interval <= 0) {
            interval = DEFAULT_INTERVAL;
        }
        try {
            // Only the GPS provider is asked, so indoors there may be no fix; the SDK's
            // my-location layer also uses network positioning.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, platformListener,
                    Looper.getMainLooper());
            listening = true;
        } catch (SecurityException e) {
            // No location permission: the map simply has no my-location.
        } catch (IllegalArgumentException e) {
            // No GPS provider on this device.
        }
    }

    private void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        LocationManager lm = locationManager();
        if (lm != null) {
            lm.removeUpdates(platformListener);
        }
    }

    private LocationManager locationManager() {
        Context context = mapView.getContext().getApplicationContext();
        if (context == null) {
            context = mapView.getContext();
        }
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
