// Stand-in for the AMap map SDK class com.amap.api.maps.AMapOptions. The SDK is not served by any Maven
// registry, so this was written from this app's callers only.
package com.amap.api.maps;

/** Map option constants. Only the one the app uses is present. */
public class AMapOptions {

    /** Logo position: bottom right, for {@link UiSettings#setLogoPosition(int)}. */
    public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;
}
