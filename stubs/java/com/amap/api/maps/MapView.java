// Stand-in for the AMap map SDK class com.amap.api.maps.MapView. The SDK is not served by any Maven
// registry, so this was written from this app's callers only.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The map view. It draws no tiles; it owns one {@link AMap} and shows the current marker info
 * window as a centred child view. The host must forward its lifecycle (onCreate, onResume,
 * onPause, onDestroy, onSaveInstanceState).
 */
public class MapView extends FrameLayout {

    private AMap map;
    private boolean resumed;
    private View infoWindowView;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Returns this view's map; the same object on every call. */
    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    /** Starts my-location updates if they are enabled. */
    public void onResume() {
        resumed = true;
        getMap().onViewResumed();
    }

    /** Stops my-location updates. */
    public void onPause() {
        resumed = false;
        if (map != null) {
            map.onViewPaused();
        }
    }

    /** Stops my-location updates and removes the info window. */
    public void onDestroy() {
        resumed = false;
        if (map != null) {
            map.onViewPaused();
        }
        setInfoWindowView(null);
    }

    /** The stand-in keeps no state worth saving. */
    public void onSaveInstanceState(Bundle outState) {
    }

    boolean isResumed() {
        return resumed;
    }

    /** Replaces the shown info window with view (null: none). */
    void setInfoWindowView(View view) {
        if (infoWindowView != null && infoWindowView != view) {
            removeView(infoWindowView);
        }
        infoWindowView = view;
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == this) {
            return;
        }
        if (parent != null) {
            parent.removeView(view);
        }
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
