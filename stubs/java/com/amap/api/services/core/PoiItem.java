// Stand-in for the AMap search SDK class com.amap.api.services.core.PoiItem. The SDK is not served by any
// Maven registry, so this was written from this app's callers only.
package com.amap.api.services.core;

/** One point of interest found by a POI search. Immutable. */
public class PoiItem {

    private final String title;
    private final String snippet;
    private final String cityName;
    private final String adName;
    private final LatLonPoint latLonPoint;

    /**
     * @param title    name of the place
     * @param snippet  street address
     * @param cityName city, e.g. "北京市"
     * @param adName   district, e.g. "东城区"
     * @param point    position
     */
    public PoiItem(String title, String snippet, String cityName, String adName, LatLonPoint point) {
        // This constructor differs from the SDK's, which takes id, point, title and snippet.
        this.title = title;
        this.snippet = snippet;
        this.cityName = cityName;
        this.adName = adName;
        this.latLonPoint = point;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getCityName() {
        return cityName;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
