// Stand-in for the AMap map SDK class com.amap.api.maps.model.Marker. The SDK is not served by any Maven
// registry, so this was written from this app's callers only.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** A marker placed on an {@link AMap} by {@link AMap#addMarker(MarkerOptions)}. */
public class Marker {

    private final AMap map;
    private final MarkerOptions options;
    private LatLng position;
    private String title;

    /**
     * Stand-in internal: markers are made by {@link AMap#addMarker(MarkerOptions)}, not by app code.
     */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options != null ? options : new MarkerOptions();
        this.position = this.options.position;
        this.title = this.options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shows this marker's info window: the map's InfoWindowAdapter is asked for getInfoWindow(this),
     * then getInfoContents(this) if that gave null, and the view is shown on the MapView in place of
     * any earlier info window. A null view (or no adapter) shows nothing.
     */
    public void showInfoWindow() {
        if (map != null) {
            map.showInfoWindowOf(this);
        }
    }
}
