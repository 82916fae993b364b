// Stand-in for the AMap map SDK class com.amap.api.maps.model.MarkerOptions. The SDK is not served by any
// Maven registry, so this was written from this app's callers only.
package com.amap.api.maps.model;

/** Builder for a {@link Marker}; each method returns this. */
public class MarkerOptions {

    /**
     * Only position and title are read; the SDK applies all fields.
     */
    LatLng position;
    String title;
    boolean draggable;
    BitmapDescriptor icon;
    boolean flat;
    int infoWindowOffsetX;
    int infoWindowOffsetY;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions setInfoWindowOffset(int offsetX, int offsetY) {
        this.infoWindowOffsetX = offsetX;
        this.infoWindowOffsetY = offsetY;
        return this;
    }
}
