// Stand-in for the AMap map SDK class com.amap.api.maps.UiSettings. The SDK is not served by any Maven
// registry, so this was written from this app's callers only.
package com.amap.api.maps;

/** On-map controls of an {@link AMap}. The stand-in draws no controls; it only stores the values. */
public class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean scaleControlsEnabled;
    private int logoPosition;
    private int logoBottomMargin;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        this.scaleControlsEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        this.logoPosition = position;
    }

    public void setLogoBottomMargin(int margin) {
        this.logoBottomMargin = margin;
    }
}
